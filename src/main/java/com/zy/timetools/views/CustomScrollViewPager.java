/*
 * A ViewPager whose finger swiping can be switched off at run time; while isScroll is false both
 * touch hooks return false before ViewPager sees the event, so pages change only from code.
 */
package com.zy.timetools.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可关闭手势滑动的 ViewPager：setScroll(false) 后只能通过 setCurrentItem 切换页面。
 */
public class CustomScrollViewPager extends ViewPager {

    private boolean isScroll = true;

    public CustomScrollViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch to the child page, and the && keeps super from seeing
        // the event, so no drag can start.
        return isScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScroll && super.onTouchEvent(ev);
    }
}
