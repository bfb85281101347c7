/*
 * Shows a bottom-anchored dialog with one wheel of minute values from 5 to 180. Each new wheel
 * position goes to OnSelectDataChanged as soon as the wheel moves. Both buttons only dismiss, so
 * the listener is the only way a choice leaves the dialog. mIntegers and mStrings are built
 * together in onCreateDialog, and the picker indexes both in step.
 */
package com.zy.timetools.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.zy.timetools.R;
import com.zy.timetools.fragments.BaseDialogFragment;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.views.CustomPicker;

import java.util.ArrayList;
import java.util.List;

public class ChoiceMinTimeDialog extends BaseDialogFragment {

    private CustomPicker mCustomPicker;
    private List<Integer> mIntegers;
    private List<String> mStrings;
    private OnSelectDataChanged mOnSelectDataChanged;
    /**
     * Read only in initView, so it must be set before the dialog is created to change the starting
     * position.
     */
    private int  selectMin = 1;

    public void setOnSelectDataChanged(OnSelectDataChanged onSelectDataChanged) {
        this.mOnSelectDataChanged = onSelectDataChanged;
    }

    public void setSelectMin(int selectMin) {
        this.selectMin = selectMin;
    }

    public ChoiceMinTimeDialog() {
        //构造函数
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choice_min, null);
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);
        mIntegers = new ArrayList<>();
        mStrings = new ArrayList<>();
        // Builds 176 entries, where index 0 is 5 minutes and index 175 is 180.
        for (int i = 5; i < 181; i++) {
            mIntegers.add(i);
            mStrings.add(String.format(getString(R.string.min), i));
        }

        initView();
        return mDialog;
    }


    private void initView() {
        contentView.findViewById(R.id.cancel).setOnClickListener(view -> mDialog.dismiss());
        contentView.findViewById(R.id.finish).setOnClickListener(view -> mDialog.dismiss());

        mCustomPicker = contentView.findViewById(R.id.min_picker);
        mCustomPicker.setList(mStrings);
        // indexOf returns -1 when selectMin lies outside 5 to 180, and that includes the default
        // of 1.
        mCustomPicker.setCurrentIndex(mIntegers.indexOf(selectMin));
        mCustomPicker.setOnSelectedListener((selected, data) -> {
            if (mOnSelectDataChanged != null) {
                // For example, index 10 is reported with the value 15.
                mOnSelectDataChanged.change(selected, mIntegers.get(selected));
            }
        });
    }
    /**
     * The dialog stores this as a raw type and always passes an Integer as data.
     */
    public interface OnSelectDataChanged<T> {
        void change(int position, T data);
    }
}
