/*
 * Second picker over 0 to 59; unlike the hour and minute pickers it has no setter for the selected
 * value, only a listener setter forwarded to CustomPicker.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetools.R;

/**
 * 秒选择器：0–59
 */
public class SecondPicker extends CustomPicker {

    public SecondPicker(Context context) {
        this(context, null);
    }

    public SecondPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRange(0, 59, context.getString(R.string.picker_second));
    }

    public void setOnSecondSelectedListener(OnSelectedListener listener) {
        setOnSelectedListener(listener);
    }
}
