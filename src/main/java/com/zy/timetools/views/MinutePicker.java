/*
 * Minute picker over 0 to 59 with the minute label; both methods pass straight through to
 * CustomPicker's setSelectedValue and setOnSelectedListener.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetools.R;

/**
 * 分钟选择器：0–59
 */
public class MinutePicker extends CustomPicker {

    public MinutePicker(Context context) {
        this(context, null);
    }

    public MinutePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRange(0, 59, context.getString(R.string.picker_minute));
    }

    public void setSelectedMinute(int minute) {
        setSelectedValue(minute);
    }

    public void setOnMinuteSelectedListener(OnSelectedListener listener) {
        setOnSelectedListener(listener);
    }
}
