/*
 * Collects a new to-do item in a bottom sheet and hands it to BacklogMgr. mBean starts on today's
 * date with no time and remind type 0. Each picker writes its choice straight into mBean and
 * relabels its row. Finish copies the name in and passes that same bean object to
 * BacklogMgr.addNewBean before dismissing. Cancel or an outside tap closes the sheet without
 * saving.
 */
package com.zy.timetools.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zy.timetools.R;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.fragments.BaseDialogFragment;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.views.BacklogRemindPicker;

/**
 * 新建待办：名称、日期（默认今天）、时间（默认不设置）、提醒方式；名称为空不保存。
 */
public class AddNewBacklogDialog extends BaseDialogFragment {

    private final BacklogBean mBean = new BacklogBean();
    private EditText nameEt;
    private TextView dateTv;
    private TextView timeTv;
    private TextView remindTv;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_new_backlog, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity plus the full screen width from DpiUtils lays the dialog along the bottom
        // edge.
        params.gravity = Gravity.BOTTOM;
        params.width = DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);
        initView();
        return mDialog;
    }

    private void initView() {
        // Today's date goes into mBean before any label is built, so the date label and the date
        // picker both start from it.
        int[] todayDate = TimeUtils.getNumberToadyDate();
        mBean.setYear(todayDate[0]);
        mBean.setMonth(todayDate[1]);
        mBean.setDate(todayDate[2]);

        nameEt = contentView.findViewById(R.id.name_et);
        dateTv = contentView.findViewById(R.id.date_tv);
        timeTv = contentView.findViewById(R.id.time_tv);
        remindTv = contentView.findViewById(R.id.remind_tv);
        dateTv.setText(TimeUtils.getToDoDateString(getActivity(), mBean.getYear(), mBean.getMonth(), mBean.getDate()));
        // hour and min stay at -1 until a time is picked, which BacklogBean reads as no set time.
        timeTv.setText(getString(R.string.nothing));
        // remind_type indexes remind_types, so the default 0 shows the first entry; every value
        // passed in must stay within that array.
        remindTv.setText(getString(BacklogRemindPicker.remind_types[mBean.getRemind_type()]));

        contentView.findViewById(R.id.date_ll).setOnClickListener(v -> {
            // 系统日期选择器的月份从0开始
            new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
                mBean.setYear(year);
                // Turns the picker's 0-based month back into mBean's 1-based one: choosing the
                // first month gives 0, stored as 1.
                mBean.setMonth(month + 1);
                mBean.setDate(dayOfMonth);
                dateTv.setText(TimeUtils.getToDoDateString(getActivity(), year, month + 1, dayOfMonth));
            }, mBean.getYear(), mBean.getMonth() - 1, mBean.getDate()).show();
        });
        contentView.findViewById(R.id.time_ll).setOnClickListener(v -> {
            new TimePickerDialog(getActivity(), (view, hourOfDay, minute) -> {
                mBean.setHour(hourOfDay);
                mBean.setMin(minute);
                // Pads each part to two digits, so hour 7 and minute 5 show as 07:05.
                timeTv.setText((hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay)) + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)));
            }, mBean.getHour(), mBean.getMin(), true).show();
        });
        contentView.findViewById(R.id.remind_ll).setOnClickListener(v -> {
            ChoiceBacklogRemindDialog choiceBacklogRemindDialog = new ChoiceBacklogRemindDialog();
            choiceBacklogRemindDialog.setType(mBean.getRemind_type());
            choiceBacklogRemindDialog.show(getParentFragmentManager());
            choiceBacklogRemindDialog.resultDate(type -> {
                // The chosen index replaces remind_type and relabels the row from the same array.
                mBean.setRemind_type(type);
                remindTv.setText(getString(BacklogRemindPicker.remind_types[type]));
            });
        });

        contentView.findViewById(R.id.cancel).setOnClickListener(v -> mDialog.dismiss());
        contentView.findViewById(R.id.finish).setOnClickListener(v -> {
            // TextUtils.isEmpty only rejects zero-length text, so a name made of spaces is
            // accepted.
            if (TextUtils.isEmpty(nameEt.getText())) {
                ToastUtils.showToast(getString(R.string.tittle_is_empty));
                return;
            }
            mBean.setName(nameEt.getText().toString());
            // With no time picked, the bean is saved with hour and min at -1, so it falls due at
            // 23:59:59 of its day.
            BacklogMgr.getInstance().addNewBean(mBean);
            mDialog.dismiss();
        });
    }
}
