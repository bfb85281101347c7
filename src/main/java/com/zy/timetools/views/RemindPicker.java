/*
 * Remind-type picker showing four fixed texts; the selection is an index into them, so the order
 * of the setTexts arguments fixes which id means which reminder.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetools.R;

/**
 * 倒数日提醒方式选择器：id 0–3 对应 remindType 1–4
 */
public class RemindPicker extends CustomPicker {

    public RemindPicker(Context context) {
        this(context, null);
    }

    public RemindPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTexts(R.string.no_remind, R.string.remind_every_day, R.string.remind_the_day, R.string.the_day_before);
    }

    public void setSelectedId(int id) {
        setCurrentIndex(id);
    }
}
