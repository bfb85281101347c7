/*
 * Stand-in for the swipe-menu list library com.zy.mylibrary (a SwipeMenuListView), written from
 * the app's callers (DsrFragment, ClockFragment, BacklogFragment): one row of the list, the
 * adapter's own row view with the menu buttons beside it, off the right edge. Swiping moves both
 * left together, so the menu slides in as the row slides out.
 */
package com.zy.mylibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class SwipeMenuLayout extends FrameLayout {
    private final LinearLayout mMenuView;
    private int mMenuWidth;
    private View mContentView;
    private ValueAnimator mAnimator;
    int mPosition;

    SwipeMenuLayout(Context context, SwipeMenu menu, SwipeMenuListView listView) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            final int index = i;
            button.setOnClickListener(v -> listView.onMenuItemClick(this, menu, index));
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
        addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.TOP));
        setOffset(0);
    }

    View getContentView() {
        return mContentView;
    }

    /** Puts the adapter's row view in, closed; the menu stays behind it in the drawing order. */
    void setContentView(View content) {
        if (content != mContentView) {
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = content;
            addView(content);
        }
        setOffset(0);
    }

    /** Keeps the menu clear of a header at the top of the row. */
    void setMenuTopOffset(int offset) {
        LayoutParams lp = (LayoutParams) mMenuView.getLayoutParams();
        if (lp.topMargin != offset) {
            lp.topMargin = offset;
            mMenuView.setLayoutParams(lp);
        }
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    /** 0 when closed, -getMenuWidth() when open. */
    float getOffset() {
        return mContentView == null ? 0 : mContentView.getTranslationX();
    }

    void setOffset(float offset) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        moveTo(offset);
    }

    private void moveTo(float offset) {
        offset = Math.max(-mMenuWidth, Math.min(0, offset));
        if (mContentView != null) {
            mContentView.setTranslationX(offset);
        }
        mMenuView.setTranslationX(mMenuWidth + offset);
        // Out of the measuring while closed, so a closed row is exactly the adapter's row.
        int visibility = offset < 0 ? VISIBLE : GONE;
        if (mMenuView.getVisibility() != visibility) {
            mMenuView.setVisibility(visibility);
        }
    }

    void smoothOpen() {
        smoothTo(-mMenuWidth);
    }

    void smoothClose() {
        smoothTo(0);
    }

    private void smoothTo(float offset) {
        setOffset(getOffset());
        mAnimator = ValueAnimator.ofFloat(getOffset(), offset);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(a -> moveTo((float) a.getAnimatedValue()));
        mAnimator.start();
    }
}
