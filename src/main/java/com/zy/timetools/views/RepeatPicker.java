/*
 * Repeat-type picker showing four fixed texts; the selected id is an index into them, so the order
 * of the setTexts arguments fixes which id means which repeat rule.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetools.R;

/**
 * 倒数日重复方式选择器：id 0–3 对应 repeatType 1–4
 */
public class RepeatPicker extends CustomPicker {

    public RepeatPicker(Context context) {
        this(context, null);
    }

    public RepeatPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTexts(R.string.no_repeat, R.string.repeat_every_week, R.string.repeat_every_month, R.string.repeat_every_year);
    }

    public void setSelectedId(int id) {
        setCurrentIndex(id);
    }
}
