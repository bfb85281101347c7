/*
 * Shows a bottom-anchored dialog with hour and minute pickers and reports the chosen time through
 * ResultTimeBack. The hour and min fields hold the current choice: setTime or onCreate seeds them,
 * initView pushes them into the pickers, and the picker listeners overwrite them as the user
 * scrolls. Only the finish button passes them to the callback; cancel and a tap outside discard
 * them. setTime may run before the view exists, in which case only the fields change and initView
 * applies them.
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
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.views.HourPicker;
import com.zy.timetools.views.MinutePicker;

public class ChoiceTimeDialog extends BaseDialogFragment {
    private HourPicker mHourPk;
    private MinutePicker mMinPk;

    private ResultTimeBack mTimeBack;
    /**
     * -1 marks the hour as not yet set; onCreate replaces it, and min along with it, with the
     * current time.
     */
    int hour = -1;
    int min;

    public interface ResultTimeBack {
        void time(int hour, int min);
    }

    public void resultTime(ChoiceTimeDialog.ResultTimeBack timeBack) {
        mTimeBack = timeBack;
    }

    public void setTime(int hour, int min) {
        this.hour = hour;
        this.min = min;
        // The pickers are null until initView runs, so an early call only stores the values.
        if (mHourPk != null) mHourPk.setSelectedHour(hour);
        if (mMinPk != null) mMinPk.setSelectedMinute(this.min);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An hour of -1 counts as unset: with no setTime before onCreate, hour and minute come
        // from elements 3 and 4 of the current date array. A set hour of 0 (midnight) is kept.
        if (hour == -1) {
            int[] time = TimeUtils.getNumberToadyDate();
            hour = time[3];
            min = time[4];
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choice_time, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        /*
         * lp.x与lp.y表示相对于原始位置的偏移. 当参数值包含Gravity.LEFT时,对话框出现在左边,所以lp.x就表示相对左边的偏移,负值忽略.
         * 当参数值包含Gravity.RIGHT时,对话框出现在右边,所以lp.x就表示相对右边的偏移,负值忽略. 当参数值包含Gravity.TOP时,对话框出现在上边,所以lp.y就表示相对上边的偏移,负值忽略.
         * 当参数值包含Gravity.BOTTOM时,对话框出现在下边,所以lp.y就表示相对下边的偏移,负值忽略.
         * 当参数值包含Gravity.CENTER_HORIZONTAL时
         * ,对话框水平居中,所以lp.x就表示在水平居中的位置移动lp.x像素,正值向右移动，负值向左移动.
         * 当参数值包含Gravity.CENTER_VERTICAL时,对话框垂直居中,所以lp.y就表示在垂直居中的位置移动lp.y像素,正值向右移动，负值向左移动.
         * gravity的默认值为Gravity.CENTER,即Gravity.CENTER_HORIZONTAL |
         * Gravity.CENTER_VERTICAL.
         * 本来就居中显示,如果调整lp.x与lp.y,可以决定对话框在显示的位置.
         */
        lp.gravity = Gravity.BOTTOM;
        lp.width = DpiUtils.getWidth();
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        // Runs after setContentView because initView finds the pickers in contentView.
        initView();
        return mDialog;
    }

    private void initView() {
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Reports whatever the listeners last stored, or the seeded values if the user
                // never scrolled.
                if (mTimeBack != null) mTimeBack.time(hour, min);
            }
        });
        mHourPk = contentView.findViewById(R.id.hour_picker);
        mHourPk.setSelectedHour(hour);
        // The lambda parameter hour hides the field, so the field is written through
        // ChoiceTimeDialog.this.
        mHourPk.setOnHourSelectedListener(hour -> ChoiceTimeDialog.this.hour = hour);
        mMinPk = contentView.findViewById(R.id.min_picker);
        mMinPk.setSelectedMinute(min);
        // Same pattern for minutes; min is assigned through the outer instance to keep it in the
        // dialog's state.
        mMinPk.setOnMinuteSelectedListener(minute -> ChoiceTimeDialog.this.min = minute);
    }
}
