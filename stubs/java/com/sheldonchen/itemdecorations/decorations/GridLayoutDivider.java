/*
 * Stand-in for the item-decoration library com.sheldonchen.itemdecorations (GridLayoutDivider),
 * written from the app's callers (TimerActivity, EditTimerActivity): a RecyclerView decoration
 * for a grid that leaves gaps between the cells, and at the left and right sides, and paints them
 * in one colour. Columns keep equal widths. The bottom edge gets a gap unless it is turned off;
 * the top edge gets none.
 */
package com.sheldonchen.itemdecorations.decorations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridLayoutDivider extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mThickness;
    private final int mSideThickness;
    private final boolean mDrawBottomEdge;
    private final Rect mBounds = new Rect();

    private GridLayoutDivider(Builder builder) {
        mPaint.setColor(builder.color);
        mThickness = builder.thickness;
        mSideThickness = builder.sideThickness;
        mDrawBottomEdge = builder.drawBottomEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        boolean lastRow = position == state.getItemCount() - 1;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
            spanCount = glm.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            lastRow = lookup.getSpanGroupIndex(position, spanCount)
                    == lookup.getSpanGroupIndex(state.getItemCount() - 1, spanCount);
        }
        // Each column gives up the same share of the row's gaps, so all columns stay as wide.
        float share = (2f * mSideThickness + (spanCount - 1) * mThickness) / spanCount;
        outRect.left = Math.round(leftOffset(spanIndex, share));
        outRect.right = Math.round(share - leftOffset(spanIndex + spanSize - 1, share));
        outRect.top = 0;
        outRect.bottom = lastRow && !mDrawBottomEdge ? 0 : mThickness;
    }

    /** The left gap of a column: the side gap, then each gap between columns less one share. */
    private float leftOffset(int column, float share) {
        return mSideThickness + column * (mThickness - share);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            lm.getDecoratedBoundsWithMargins(child, mBounds);
            float tx = child.getTranslationX();
            float ty = child.getTranslationY();
            float left = child.getLeft() + tx;
            float right = child.getRight() + tx;
            float top = child.getTop() + ty;
            float bottom = child.getBottom() + ty;
            c.drawRect(mBounds.left + tx, mBounds.top + ty, left, mBounds.bottom + ty, mPaint);
            c.drawRect(right, mBounds.top + ty, mBounds.right + tx, mBounds.bottom + ty, mPaint);
            c.drawRect(left, mBounds.top + ty, right, top, mPaint);
            c.drawRect(left, bottom, right, mBounds.bottom + ty, mPaint);
        }
    }

    public static class Builder {
        private int color;
        private int thickness;
        private int sideThickness;
        private boolean drawBottomEdge = true;

        public Builder setDividerColor(int color) {
            this.color = color;
            return this;
        }

        /** The gap between cells, across and down, in pixels. */
        public Builder setDividerThickness(int thickness) {
            this.thickness = thickness;
            return this;
        }

        /** The gap at the grid's left and right sides, in pixels. */
        public Builder setSideDividerThickness(int sideThickness) {
            this.sideThickness = sideThickness;
            return this;
        }

        public Builder drawBottomEdgeDivider(boolean draw) {
            this.drawBottomEdge = draw;
            return this;
        }

        public void apply(RecyclerView recyclerView) {
            recyclerView.addItemDecoration(new GridLayoutDivider(this));
        }
    }
}
