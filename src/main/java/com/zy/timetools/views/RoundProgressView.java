/*
 * Draws a ring gauge: each onDraw paints a background arc over the full angle, then a gradient arc
 * whose length follows the progress ratio. Every setter stores its value and calls invalidate, so
 * changes show on the next draw; setSize lets the view be drawn without a parent layout pass.
 */
package com.zy.timetools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zy.timetools.R;

/**
 * 圆环进度条：从顶部开始画，底环画满 maxAngle 度，进度环画 maxAngle * currentPro / maxPro 度，
 * 颜色从 startColor 渐变到 endColor。
 */
public class RoundProgressView extends View {

    /**
     * One paint serves both arcs, so onDraw resets its shader and colour before each use.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mStartColor;
    private int mEndColor;
    private int mBgColor;
    private float mStrokeWidth;
    private boolean isClockwise = false;
    private float mMaxAngle = 360;
    private float mMaxPro = 1;
    private float mCurrentPro = 0;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartColor = mEndColor = ContextCompat.getColor(context, R.color.green);
        mBgColor = ContextCompat.getColor(context, R.color.grey_eaeaea);
        // The default 4 dp stroke is turned into pixels, the unit Paint expects.
        mStrokeWidth = 4 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** 不在布局中使用时（如画成小部件的图片）直接给定大小，单位 px */
    public void setSize(int width, int height) {
        // Fixing the bounds here gives onDraw non-zero getWidth and getHeight.
        layout(0, 0, width, height);
    }

    public void setStartColor(int startColor) {
        mStartColor = startColor;
        invalidate();
    }

    public void setEndColor(int endColor) {
        mEndColor = endColor;
        invalidate();
    }

    /** 底环的颜色 */
    @Override
    public void setBackgroundColor(int color) {
        // Super is not called, so the View's own background is left as it was.
        mBgColor = color;
        invalidate();
    }

    /** 圆环宽度，单位 dp */
    public void setStrokeWidth(float strokeWidth) {
        // Stored in pixels: with density 2, a value of 4 becomes 8 px.
        mStrokeWidth = strokeWidth * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /** true 顺时针，false（默认）逆时针 */
    public void setClockwise(boolean clockwise) {
        isClockwise = clockwise;
        invalidate();
    }

    /** 整个圆环的角度，默认 360 */
    public void setMaxAngle(float maxAngle) {
        mMaxAngle = maxAngle;
        invalidate();
    }

    /** 进度最大值，默认 1 */
    public void setMaxPro(float maxPro) {
        mMaxPro = maxPro;
        invalidate();
    }

    public void setCurrentPro(float currentPro) {
        mCurrentPro = currentPro;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the ring inside the view, since a stroke is centred
        // on the arc's path.
        float half = mStrokeWidth / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        // drawArc sweeps clockwise for positive angles, so -1 draws the other way; the start angle
        // -90 puts both arcs at the top.
        float direction = isClockwise ? 1 : -1;
        mPaint.setStrokeWidth(mStrokeWidth);
        // Clears the gradient the previous draw left on the shared paint, so the background arc is
        // one plain colour.
        mPaint.setShader(null);
        mPaint.setColor(mBgColor);
        canvas.drawArc(mRect, -90, direction * mMaxAngle, false, mPaint);
        // The ratio is clamped to 0..1 and a non-positive max gives no arc: with maxAngle 360,
        // maxPro 1 and currentPro 0.25 the sweep is 90 degrees, and currentPro 2 still stops at
        // 360.
        float sweep = mMaxPro <= 0 ? 0 : mMaxAngle * Math.max(0, Math.min(mCurrentPro / mMaxPro, 1));
        if (sweep > 0) {
            // 渐变沿着画的方向从起点色到终点色
            SweepGradient gradient = isClockwise ? new SweepGradient(cx, cy, mStartColor, mEndColor)
                    : new SweepGradient(cx, cy, mEndColor, mStartColor);
            // SweepGradient starts at three o'clock and spans the whole circle, so rotating it by
            // -90 puts its start at the top; a 90 degree arc therefore reaches only a quarter of
            // the way to the end colour.
            Matrix matrix = new Matrix();
            matrix.setRotate(-90, cx, cy);
            gradient.setLocalMatrix(matrix);
            mPaint.setShader(gradient);
            canvas.drawArc(mRect, -90, direction * sweep, false, mPaint);
        }
    }
}
