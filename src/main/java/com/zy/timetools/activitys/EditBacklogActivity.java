/*
 * Edits one BacklogBean received as the "bean" extra; setRootView reads it before
 * doSomethingOnCreate uses it. The date, time and reminder pickers write straight into the bean in
 * memory and update the matching labels. Save copies the title into the bean and hands it to
 * BacklogMgr.refreshBean, while delete hands it to BacklogMgr.deleteBean; both then leave the
 * screen. Any real change of date or time clears the bean's ring flag.
 */
package com.zy.timetools.activitys;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.dialogs.ChoiceBacklogRemindDialog;
import com.zy.timetools.dialogs.ChoiceDateDialog;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.viewHold.CustomBarViewHold;
import com.zy.timetools.views.BacklogRemindPicker;

public class EditBacklogActivity extends BaseActivity {
    private BacklogBean mBean;
    private EditText tittleEt;
    private TextView dateTv;
    private TextView timeTv;
    private TextView remindTv;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit_backlog);
        setStatusViewColor(R.color.title_bar_color);

        // Null when the extra is missing; doSomethingOnCreate checks for that.
        mBean = (BacklogBean) getIntent().getSerializableExtra("bean");
    }

    @Override
    public void doSomethingOnCreate() {
        // Without a bean there is nothing to edit, so the screen closes before any view is bound.
        if (mBean == null) {
            onBackPressed();
            return;
        }

        View titleBar = rootView.findViewById(R.id.title_bar_layout);
        titleBar.setBackgroundResource(R.color.title_bar_color);
        CustomBarViewHold customBarViewHold = new CustomBarViewHold(titleBar);
        customBarViewHold.titleTv.setText(mContext.getString(R.string.to_do));
        customBarViewHold.leftIv.setVisibility(View.VISIBLE);
        customBarViewHold.leftIv.setOnClickListener(v -> onBackPressed());
        customBarViewHold.rightTv.setText(mContext.getString(R.string.save));
        customBarViewHold.rightTv.setPadding(DpiUtils.dipTopx(5), DpiUtils.dipTopx(2), DpiUtils.dipTopx(5), DpiUtils.dipTopx(2));
        customBarViewHold.rightTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        customBarViewHold.rightTv.setBackgroundResource(R.drawable.shape_c12_green);
        customBarViewHold.rightTv.setVisibility(View.VISIBLE);
        // An empty title is rejected with a toast. Only the name is copied here, because the
        // pickers have already written date, time and reminder into mBean.
        customBarViewHold.rightTv.setOnClickListener(v -> {
            if (TextUtils.isEmpty(tittleEt.getText())) {
                ToastUtils.showToast(mContext.getString(R.string.tittle_is_empty));
                return;
            }
            mBean.setName(tittleEt.getText().toString());
            BacklogMgr.getInstance().refreshBean(mBean);
            onBackPressed();
        });
        // Deletes right away, with no confirmation, and closes the screen.
        rootView.findViewById(R.id.delete).setOnClickListener(v -> {
            BacklogMgr.getInstance().deleteBean(mBean);
            onBackPressed();
        });

        tittleEt = rootView.findViewById(R.id.tittle_et);
        dateTv = rootView.findViewById(R.id.date_tv);
        timeTv = rootView.findViewById(R.id.time_tv);
        remindTv = rootView.findViewById(R.id.remind_tv);

        tittleEt.setText(mBean.getName());
        dateTv.setText(TimeUtils.getToDoDateString(mContext, mBean.getYear(), mBean.getMonth(), mBean.getDate()));
        String timeStr = mContext.getString(R.string.nothing);
        if (mBean.hadSetTime()) {
            // Pads hour and minute to two digits: 9 and 5 give "09:05".
            timeStr = (mBean.getHour() < 10 ? "0" + mBean.getHour() : String.valueOf(mBean.getHour())) + ":" + (mBean.getMin() < 10 ? "0" + mBean.getMin() : String.valueOf(mBean.getMin()));
        }
        timeTv.setText(timeStr);
        String remindStr = mContext.getString(R.string.nothing);
        // Types 1 to 4 get their own label; any other value, 0 included, shows "nothing".
        switch (mBean.getRemind_type()) {
            case 1:
                remindStr = mContext.getString(R.string.remind_type_1);
                break;
            case 2:
                remindStr = mContext.getString(R.string.remind_type_2);
                break;
            case 3:
                remindStr = mContext.getString(R.string.remind_type_3);
                break;
            case 4:
                remindStr = mContext.getString(R.string.remind_type_4);
                break;
        }
        remindTv.setText(remindStr);

        rootView.findViewById(R.id.date_ll).setOnClickListener(v -> {
            // API 24 and later use the platform date picker; older versions use ChoiceDateDialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DatePickerDialog picker = new DatePickerDialog(this);
                // Opens on the item's date, so confirming it untouched keeps the date and ring.
                picker.updateDate(mBean.getYear(), mBean.getMonth() - 1, mBean.getDate());
                picker.setOnDateSetListener((view, year, month, dayOfMonth) -> {
                    // The platform month is 0-based, so 1 is added before comparing and storing:
                    // picking March gives 2, stored as 3. Only a changed date clears the ring
                    // flag.
                    if (year != mBean.getYear() || month+1 != mBean.getMonth() || dayOfMonth != mBean.getDate()) {
                        mBean.setRing(false);
                    }
                    mBean.setYear(year);
                    mBean.setMonth(month + 1);
                    mBean.setDate(dayOfMonth);
                    dateTv.setText(TimeUtils.getToDoDateString(mContext, year, month + 1, dayOfMonth));
                });
                picker.show();
            } else {
                ChoiceDateDialog choiceDateDialog = new ChoiceDateDialog();
                choiceDateDialog.show(getSupportFragmentManager());
                // ChoiceDateDialog takes and returns the stored 1-based month, so its result is
                // compared and stored unchanged.
                choiceDateDialog.setDate(new int[]{mBean.getYear(), mBean.getMonth(), mBean.getDate()});
                choiceDateDialog.resultDate((year, month, day) -> {
                    if (year != mBean.getYear() || month != mBean.getMonth() || day != mBean.getDate()) {
                        mBean.setRing(false);
                    }
                    mBean.setYear(year);
                    mBean.setMonth(month);
                    mBean.setDate(day);
                    dateTv.setText(TimeUtils.getToDoDateString(mContext, year, month, day));
                });
            }


        });
        rootView.findViewById(R.id.time_ll).setOnClickListener(v -> {
            new TimePickerDialog(mContext
                    , (view, hourOfDay, minute) -> {
                // 24-hour picker opened on the stored time; the ring flag is cleared only if the
                // hour or minute differs.
                if (hourOfDay != mBean.getHour() || minute != mBean.getMin()) {
                    mBean.setRing(false);
                }
                mBean.setHour(hourOfDay);
                mBean.setMin(minute);
                timeTv.setText((hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay)) + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)));
            }, mBean.getHour(), mBean.getMin(), true).show();
        });

        rootView.findViewById(R.id.remind_ll).setOnClickListener(v -> {
            ChoiceBacklogRemindDialog choiceBacklogRemindDialog = new ChoiceBacklogRemindDialog();
            choiceBacklogRemindDialog.setType(mBean.getRemind_type());
            choiceBacklogRemindDialog.show(getSupportFragmentManager());
            choiceBacklogRemindDialog.resultDate(type -> {
                mBean.setRemind_type(type);
                // The label comes from BacklogRemindPicker.remind_types indexed by the chosen
                // type, so the type must lie within that array.
                remindTv.setText(mContext.getString(BacklogRemindPicker.remind_types[type]));
                if (type != 0) {
                    // Any non-zero reminder type triggers AppUtils.checkAlertWindow.
                    AppUtils.checkAlertWindow(mActivity);
                }
            });
        });
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void eventBusCall(MessageEvent event) {

    }
}
