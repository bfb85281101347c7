/*
 * A vertical wheel that draws its strings VISIBLE_COUNT rows tall and lets the user drag, fling or
 * tap to pick one. Touch events move mScrollY. On release, select fixes mCurrentIndex, notifies
 * the listener and starts a Scroller animation, which computeScroll plays back into mScrollY. tick
 * gives optional haptic feedback whenever a new row reaches the middle during a drag or animation.
 * Subclasses fill the list through setRange or setTexts, which also set mFirstValue so an index
 * maps to a value.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.zy.timetools.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器基类：竖直滚动的文字列表，松手后停在某一项，中间一项高亮，选中结果回调给监听。
 * 子类只负责设置数据；数值型子类的值 = 第一项的值 + 下标。
 */
public class CustomPicker extends View {

    /** 同时显示的行数，中间一行为选中项 */
    private static final int VISIBLE_COUNT = 5;

    private List<String> mList = new ArrayList<>();
    /**
     * This is the value of row 0: setRange sets it to from and setTexts to 0. getSelectedValue
     * adds it to the index.
     */
    private int mFirstValue = 0;
    private int mCurrentIndex = 0;
    /** 滚动距离：第 i 项在中间时为 i * mItemHeight */
    private float mScrollY = 0;
    /**
     * Starts at 40dp, then becomes the view height divided by VISIBLE_COUNT once the size is
     * known.
     */
    private float mItemHeight;
    /**
     * The previous move position, used to apply each drag step incrementally.
     */
    private float mLastY;
    /**
     * The down position, used on release to tell a tap from a drag.
     */
    private float mDownY;
    /**
     * The row that was last in the middle for tick, so feedback fires only on a change.
     */
    private int mLastTick = -1;
    private boolean mVibrate = false;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFling;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;
    private final float mSelectedTextSize;
    private OnItemSelectedListener mOnItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String data);
    }

    /** 子类回调选中的值（年、月、日、时、分、秒，或类型 id） */
    public interface OnSelectedListener {
        void onSelected(int value);
    }

    public CustomPicker(Context context) {
        this(context, null);
    }

    public CustomPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = 40 * density;
        mTextSize = 15 * getResources().getDisplayMetrics().scaledDensity;
        mSelectedTextSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFling = configuration.getScaledMinimumFlingVelocity();
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setList(List<String> list) {
        mList = list == null ? new ArrayList<>() : list;
        setCurrentIndex(mCurrentIndex);
    }

    /** 设置选中项，不回调监听；越界的下标取最近的一端 */
    public void setCurrentIndex(int index) {
        // An empty list still gives index 0, because min(index, -1) is raised back to 0 by max.
        mCurrentIndex = Math.max(0, Math.min(index, mList.size() - 1));
        mScroller.forceFinished(true);
        // The scroll jumps straight to the row. Setting mLastTick as well keeps the jump from
        // causing a haptic tick.
        mScrollY = mCurrentIndex * mItemHeight;
        mLastTick = mCurrentIndex;
        invalidate();
    }

    public void setOnSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        // This adapter turns a row position into a value. For example, after setRange(2000, 2030,
        // "%d"), position 5 reports 2005.
        mOnItemSelectedListener = listener == null ? null : (position, data) -> listener.onSelected(mFirstValue + position);
    }

    /** 滚过每一项时是否震动 */
    public void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }

    /** 数值型数据：from..to，按 format 显示 */
    protected void setRange(int from, int to, String format) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // For example, setRange(1, 12, "%02d") gives "01" to "12" with mFirstValue 1.
            list.add(String.format(format, i));
        }
        mFirstValue = from;
        setList(list);
    }

    /** 文字型数据：id 从 0 开始 */
    protected void setTexts(int... resIds) {
        List<String> list = new ArrayList<>();
        for (int id : resIds) {
            list.add(getContext().getString(id));
        }
        mFirstValue = 0;
        setList(list);
    }

    protected void setSelectedValue(int value) {
        // A value outside the range is clamped to the first or last row.
        setCurrentIndex(value - mFirstValue);
    }

    protected int getSelectedValue() {
        return mFirstValue + mCurrentIndex;
    }

    protected void notifySelected() {
        if (mOnItemSelectedListener != null && !mList.isEmpty()) {
            mOnItemSelectedListener.onItemSelected(mCurrentIndex, mList.get(mCurrentIndex));
        }
    }

    /** 停到 index 项：先回调结果，再播放滚过去的动画 */
    private void select(int index) {
        int old = mCurrentIndex;
        // The index is set before the animation runs, so getSelectedValue already reports the new
        // row while the wheel is still moving.
        mCurrentIndex = Math.max(0, Math.min(index, mList.size() - 1));
        int target = Math.round(mCurrentIndex * mItemHeight);
        // This animates over 200 ms from the current rounded scroll to the row's exact position.
        mScroller.startScroll(0, Math.round(mScrollY), 0, target - Math.round(mScrollY), 200);
        invalidate();
        // The listener is called only when the row actually changes. Snapping back to the same row
        // stays silent.
        if (old != mCurrentIndex) {
            notifySelected();
        }
    }

    private float maxScroll() {
        // For example, 12 rows of 40px allow scrolling up to 440px, which puts the last row in the
        // middle.
        return Math.max(0, mList.size() - 1) * mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is two rows wide and VISIBLE_COUNT rows tall, unless the parent fixes
        // the size.
        setMeasuredDimension(resolveSize(Math.round(mItemHeight * 2), widthMeasureSpec),
                resolveSize(Math.round(mItemHeight * VISIBLE_COUNT), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > 0) {
            // Rows fill the view exactly. For example, a height of 200px gives 40px rows, and the
            // index is applied again so the scroll matches.
            mItemHeight = h * 1f / VISIBLE_COUNT;
            setCurrentIndex(mCurrentIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for an empty list lets the touch pass to views behind.
        if (mList.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops any running snap animation where it is.
                mScroller.forceFinished(true);
                mLastY = mDownY = event.getY();
                // This keeps a scrolling parent from taking over the vertical drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up increases the scroll, which is clamped between the first
                // and last row.
                mScrollY = Math.max(0, Math.min(mScrollY + mLastY - event.getY(), maxScroll()));
                mLastY = event.getY();
                tick();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The velocity is measured in px per second. The tracker is recycled and set to
                // null so the next gesture obtains a fresh one.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                float end = mScrollY;
                // The tap offset is measured from the view centre. For example, with 40px rows,
                // height 200 and scroll 80, a tap at y=180 gives end 160, which is row 4.
                if (Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // 点击：选中被点的那一项
                    end = mScrollY + event.getY() - getHeight() / 2f;
                } else if (Math.abs(velocity) > mMinFling) {
                    // A Scroller fling only computes where a fling would stop, within
                    // 0..maxScroll. The velocity is negated because an upward finger movement
                    // scrolls forward.
                    mScroller.fling(0, Math.round(mScrollY), 0, Math.round(-velocity), 0, 0, 0, Math.round(maxScroll()));
                    end = mScroller.getFinalY();
                    // The fling itself is not played back. select then animates to the row nearest
                    // its end point.
                    mScroller.forceFinished(true);
                }
                // The end position is rounded to the nearest row. A slow release without a fling
                // snaps from where the finger stopped.
                select(Math.round(end / mItemHeight));
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While the snap animation runs, each frame copies the Scroller position into mScrollY and
        // requests another frame.
        if (mScroller.computeScrollOffset()) {
            mScrollY = mScroller.getCurrY();
            tick();
            postInvalidateOnAnimation();
        }
    }

    /** 滚过一项时震动一下 */
    private void tick() {
        // A row counts as reached when it is within half a row of the middle.
        int index = Math.round(mScrollY / mItemHeight);
        if (index != mLastTick) {
            mLastTick = index;
            if (mVibrate) performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.grey_eaeaea));
        // The two divider lines mark the selected row's band, each half a row from the centre.
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
        int middle = Math.round(mScrollY / mItemHeight);
        // One extra row is drawn on each side, so rows sliding in at the edges are drawn as well.
        for (int i = Math.max(0, middle - VISIBLE_COUNT / 2 - 1); i <= Math.min(mList.size() - 1, middle + VISIBLE_COUNT / 2 + 1); i++) {
            float y = centerY + i * mItemHeight - mScrollY;
            boolean selected = i == middle;
            mPaint.setTextSize(selected ? mSelectedTextSize : mTextSize);
            mPaint.setColor(ContextCompat.getColor(getContext(), selected ? R.color.black : R.color.grey_999999));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the text vertically on the row's y
            // position.
            canvas.drawText(mList.get(i), centerX, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }
}
