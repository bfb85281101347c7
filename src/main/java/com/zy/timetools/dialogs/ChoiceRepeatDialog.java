/*
 * Shows a bottom-anchored dialog with a RepeatPicker and, when Finish is tapped, hands the chosen
 * repeat type to ResultDateBack. type is stored 1-based while the picker works with 0-based ids,
 * so the value moves between them by plus or minus 1. setType may be called before the dialog is
 * built, because initView applies whatever type is stored at that point.
 */
package com.zy.timetools.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zy.timetools.R;
import com.zy.timetools.fragments.BaseDialogFragment;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.views.RepeatPicker;

public class ChoiceRepeatDialog extends BaseDialogFragment {

    private ResultDateBack mDateBack;
    private RepeatPicker mRepeatPicker;
    /**
     * Default 1, shown as picker id 0.
     */
    int type = 1;

    public ChoiceRepeatDialog() {
    }

    public void resultDate(ResultDateBack dateBack) {
        this.mDateBack = dateBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choice_repeat, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);

        initView();
        return mDialog;
    }

    private void initView() {
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without reporting, yet picker changes already stored in type are kept
                // for the next showing of this instance.
                mDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mDateBack != null) {     //必须判断不等于空
                    mDateBack.repeatType(type);
                }
            }
        });
        mRepeatPicker = contentView.findViewById(R.id.repeat_picker);
        // For example, type 2 maps to id 1.
        mRepeatPicker.setSelectedId(type - 1);
        mRepeatPicker.setOnSelectedListener(new RepeatPicker.OnSelectedListener() {
            @Override
            public void onSelected(int id) {
                // Id 0 becomes type 1.
                type = id + 1;
            }
        });

    }

    /**
     * 设置初始类型
     */
    public void setType(int type) {
        this.type = type;
        LogUtil.d("设置初始类型：" + type);
        // The picker exists only after onCreateDialog, so earlier calls just store the value for
        // initView.
        if (mRepeatPicker != null) {
            mRepeatPicker.setSelectedId(type - 1);
        }
    }

    /**
     * Receives the 1-based type.
     */
    public interface ResultDateBack {
        void repeatType(int type);
    }
}
