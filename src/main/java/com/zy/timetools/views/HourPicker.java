/*
 * Hour picker over 0 to 23 with the hour label; its two methods only forward to CustomPicker's
 * setSelectedValue and setOnSelectedListener under hour-specific names.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetools.R;

/**
 * 小时选择器：0–23
 */
public class HourPicker extends CustomPicker {

    public HourPicker(Context context) {
        this(context, null);
    }

    public HourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRange(0, 23, context.getString(R.string.picker_hour));
    }

    public void setSelectedHour(int hour) {
        setSelectedValue(hour);
    }

    public void setOnHourSelectedListener(OnSelectedListener listener) {
        setOnSelectedListener(listener);
    }
}
