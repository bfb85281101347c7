/*
 * Sort-order picker with two texts; setSelectedId passes the id as a list index, so ids follow the
 * order of the two entries given to setTexts.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetools.R;

/**
 * 排序方式选择器：id 0 按添加时间，1 按日期远近（SORT_TYPE = id + 1）
 */
public class SortPicker extends CustomPicker {

    public SortPicker(Context context) {
        this(context, null);
    }

    public SortPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTexts(R.string.picker_sort_add, R.string.picker_sort_date);
    }

    public void setSelectedId(int id) {
        setCurrentIndex(id);
    }
}
