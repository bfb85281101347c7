/*
 * Day-of-month picker built on CustomPicker; the range starts at 1 to 31, and setMaxDate narrows
 * or widens it as the month or year changes.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetools.R;

/**
 * 日选择器：1 日到当月天数（由 setMaxDate 设置，默认 31）
 */
public class DatePicker extends CustomPicker {

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRange(1, 31, context.getString(R.string.picker_date));
    }

    public void setSelectedDate(int date) {
        setSelectedValue(date);
    }

    /**
     * 换月或换年后设置当月天数；已选的日超出时改为最后一天，并回调监听，
     * 例如选中 1 月 31 日后换到 2024 年 2 月，日变为 29。
     */
    public void setMaxDate(int maxDate) {
        // The old day is read before setRange so the check below still sees it; listeners are told
        // only when the new range cut it off, e.g. day 31 with maxDate 30.
        int date = getSelectedValue();
        setRange(1, maxDate, getContext().getString(R.string.picker_date));
        if (date > maxDate) {
            notifySelected();
        }
    }
}
