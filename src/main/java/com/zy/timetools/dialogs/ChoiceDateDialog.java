/*
 * Shows a bottom-anchored, full-width dialog with year, month and day pickers, and hands the
 * chosen date to a ResultDateBack when Finish is tapped. The fields year, month and date are the
 * one shared state. setDate or onCreate seed them, initView pushes them into the pickers, each
 * picker listener writes back into them, and the Finish handler reads them. setDate may run before
 * the pickers exist, so it only touches a picker that is already non-null. Every year or month
 * change sets a new last day on the day picker through setDateNum.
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
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.views.DatePicker;
import com.zy.timetools.views.MonthPicker;
import com.zy.timetools.views.YearPicker;

public class ChoiceDateDialog extends BaseDialogFragment {
    private YearPicker lYearPicker;
    private MonthPicker lMonthPicker;
    private DatePicker lDatePicker;

    private ResultDateBack mDateBack;

    public ChoiceDateDialog() {
    }

    public void resultDate(ResultDateBack dateBack) {
        this.mDateBack = dateBack;
    }

    /**
     * Current selection, with month and day 1-based. A year of 0 means nothing was set yet, and
     * onCreate then replaces all three with the values from TimeUtils.getNumberToadyDate.
     */
    int year, month, date;

    /**
     * Expects at least three elements, in the order year, month, day. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setDate(int[] inputDate) {
        year = inputDate[0];
        month = inputDate[1];
        date = inputDate[2];
        if (lYearPicker != null) {
            lYearPicker.setSelectedYear(year);
        }
        if (lMonthPicker != null) {
            lMonthPicker.setSelectedMonth(month);
        }
        if (lDatePicker != null) {
            lDatePicker.setSelectedDate(date);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (year == 0) {
            int[] todayDate = TimeUtils.getNumberToadyDate();
            year = todayDate[0];
            month = todayDate[1];
            date = todayDate[2];
            LogUtil.d("今天日期：" + year + "-" + month + "-" + date);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choice_date, null);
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

        contentView.findViewById(R.id.cancel).setOnClickListener(view -> mDialog.dismiss());
        // Dismisses first, then reports the fields as they stand. If no callback is registered,
        // the choice is dropped.
        contentView.findViewById(R.id.finish).setOnClickListener(view -> {
            mDialog.dismiss();
            if (mDateBack != null) {
                mDateBack.date(year, month, date);
            }
        });
        lYearPicker = contentView.findViewById(R.id.year_picker);
        lYearPicker.setSelectedYear(year);
        // The year changes the day count only in February, but the last day is recomputed on every
        // year change.
        lYearPicker.setOnSelectedListener(year -> {
            this.year = year;
            setDateNum(year, month);
        });
        lMonthPicker = contentView.findViewById(R.id.month_picker);
        lMonthPicker.setSelectedMonth(month);
        lMonthPicker.setOnSelectedListener(month -> {
            this.month = month;
            setDateNum(year, month);
        });
        lDatePicker = contentView.findViewById(R.id.date_picker);
        lDatePicker.setSelectedDate(date);
        lDatePicker.setOnSelectedListener(date -> {
            LogUtil.d("日：" + date);
            this.date = date;

        });
        // Must follow the lDatePicker assignment, because setDateNum calls that picker directly.
        setDateNum(year, month);
    }

    /**
     * Sets the last selectable day: 30 for months 4, 6, 9 and 11, 28 or 29 for month 2, and 31 for
     * every other month.
     */
    private void setDateNum(int year, int month) {
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            lDatePicker.setMaxDate(30);
        } else if (month == 2) {
            // && binds tighter than ||. So 2024 gives 29, 1900 (divisible by 100 but not by 400)
            // gives 28, and 2000 gives 29.
            if (((year % 4) == 0) && ((year % 100) != 0)
                    || (year % 400) == 0) {
                lDatePicker.setMaxDate(29);
            } else {
                lDatePicker.setMaxDate(28);
            }
        } else {
            lDatePicker.setMaxDate(31);
        }
    }

    public interface ResultDateBack {
        void date(int year, int month, int date);
    }
}
