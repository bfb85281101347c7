/*
 * Month picker over 1 to 12; setSelectedMonth hands the month number unchanged to
 * setSelectedValue, so January is 1, not 0.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetools.R;

/**
 * 月份选择器：1–12 月
 */
public class MonthPicker extends CustomPicker {

    public MonthPicker(Context context) {
        this(context, null);
    }

    public MonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRange(1, 12, context.getString(R.string.picker_month));
    }

    public void setSelectedMonth(int month) {
        setSelectedValue(month);
    }
}
