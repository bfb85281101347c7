/*
 * A TextSwitcher whose factory builds single-line marquee TextViews and whose animations slide
 * text up by its own height. setTextList shows the first entry without animation. startAutoScroll
 * posts mScrollRunnable, which shows the next entry cyclically and reposts itself. isAutoScroll
 * remembers the request, so rotation resumes when the view is attached again after being detached.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zy.timetools.R;

import java.util.List;

/**
 * 自动滚动的提示文字：setTextList 的多条文字每隔 3 秒向上轮播一条；单条文字过长时横向跑马灯滚动。
 */
public class AutoScrollTextSwitcher extends TextSwitcher {

    private static final long INTERVAL = 3000;

    private List<String> mTextList;
    private int mIndex = 0;
    private boolean isAutoScroll = false;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The index wraps around. For example, with 3 texts, index 2 goes to 0.
            mIndex = (mIndex + 1) % mTextList.size();
            setText(mTextList.get(mIndex));
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollTextSwitcher(Context context) {
        this(context, null);
    }

    public AutoScrollTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(() -> {
            TextView textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 repeats the marquee forever.
            textView.setMarqueeRepeatLimit(-1);
            // A TextView only runs its marquee while it is selected or focused.
            textView.setSelected(true);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(13);
            textView.setTextColor(ContextCompat.getColor(context, R.color.grey_1A1A1A));
            return textView;
        });
        // New text enters from one height below and the old text leaves one height upward.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    /** 设置轮播的文字，先显示第一条 */
    public void setTextList(List<String> textList) {
        mTextList = textList;
        mIndex = 0;
        if (textList != null && !textList.isEmpty()) {
            // setCurrentText skips the animation. An empty or null list leaves the shown text
            // unchanged.
            setCurrentText(textList.get(0));
        }
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing the runnable first keeps repeated calls from stacking several rotation loops.
        removeCallbacks(mScrollRunnable);
        // With zero or one text there is nothing to rotate, so nothing is posted.
        if (mTextList != null && mTextList.size() > 1) {
            postDelayed(mScrollRunnable, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This restarts the rotation that was removed when the view was detached.
        if (isAutoScroll) startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending rotations are dropped so the runnable does not keep reposting while off screen.
        removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }
}
