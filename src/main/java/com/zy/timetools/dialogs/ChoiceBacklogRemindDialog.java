/*
 * Shows a bottom-anchored, full-width dialog holding a BacklogRemindPicker and keeps the picked id
 * in type. The id is reported through ResultDateBack only when the finish button is pressed; the
 * cancel button and an outside touch close it with no callback. setType may be called before or
 * after onCreateDialog: it stores the value either way, and also moves the picker once the view
 * exists.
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
import com.zy.timetools.views.BacklogRemindPicker;

/**
 * 待办提醒方式选择。type 0 为不提醒，1~4 与 BacklogRemindPicker 的 id 相同（不做加减一）。
 */
public class ChoiceBacklogRemindDialog extends BaseDialogFragment {

    private ResultDateBack mDateBack;
    private BacklogRemindPicker mRemindPicker;
    /**
     * Current selection, written by setType and by the picker listener and read when finish is
     * pressed; package-private, starting at 0 (no reminder).
     */
    int type = 0;

    public ChoiceBacklogRemindDialog() {
    }

    public void resultDate(ResultDateBack dateBack) {
        this.mDateBack = dateBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choice_backlog_remind, null);
        mDialog.setContentView(contentView);
        // An outside touch closes the dialog with no callback, the same as the cancel button, so
        // the caller keeps its previous remind type.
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
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> mDialog.dismiss());
        contentView.findViewById(R.id.finish).setOnClickListener(v -> {
            // Dismiss comes first. remindType fires even if the user never touched the picker, and
            // then it reports the initial value.
            mDialog.dismiss();
            if (mDateBack != null) {
                mDateBack.remindType(type);
            }
        });
        mRemindPicker = contentView.findViewById(R.id.backlog_remind_picker);
        // Applies a value stored by an earlier setType call, because mRemindPicker was still null
        // when that call ran.
        mRemindPicker.setSelectedId(type);
        // Each pick only updates type; nothing reaches the caller until finish.
        mRemindPicker.setOnSelectedListener(id -> type = id);
    }

    /**
     * 设置初始类型，可在视图创建前调用
     */
    public void setType(int type) {
        this.type = type;
        LogUtil.d("设置初始提醒类型：" + type);
        // Null before onCreateDialog has run; in that case the stored type is applied later in
        // initView.
        if (mRemindPicker != null) {
            mRemindPicker.setSelectedId(type);
        }
    }

    public interface ResultDateBack {
        void remindType(int type);
    }
}
