/*
 * Year picker spanning 1900 to 2100; setSelectedYear forwards the full four-digit year to
 * setSelectedValue, in the same units passed to setRange.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetools.R;

/**
 * 年份选择器：1900–2100 年
 */
public class YearPicker extends CustomPicker {

    public YearPicker(Context context) {
        this(context, null);
    }

    public YearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRange(1900, 2100, context.getString(R.string.picker_year));
    }

    public void setSelectedYear(int year) {
        setSelectedValue(year);
    }
}
