/*
 * Fills the base wheel with the five remind_types labels in order, so a row's index equals its
 * remind type id and the OnSelectedListener reports that id.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetools.R;

/**
 * 待办提醒方式选择器：id 即 remind_type（0 不提醒，1 准时，2 提前5分钟，3 提前1小时，4 提前一天）
 */
public class BacklogRemindPicker extends CustomPicker {

    /** 按 remind_type 取文字的字符串 id */
    public static final int[] remind_types = {R.string.nothing, R.string.remind_type_1,
            R.string.remind_type_2, R.string.remind_type_3, R.string.remind_type_4};

    public BacklogRemindPicker(Context context) {
        this(context, null);
    }

    public BacklogRemindPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTexts(remind_types);
    }

    public void setSelectedId(int id) {
        // An id outside 0..4 is clamped to the nearest end, and no listener is called.
        setCurrentIndex(id);
    }
}
