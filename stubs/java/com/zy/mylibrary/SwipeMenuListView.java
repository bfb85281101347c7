/*
 * Stand-in for the swipe-menu list library com.zy.mylibrary (a SwipeMenuListView), written from
 * the app's callers (DsrFragment, ClockFragment, BacklogFragment, BacklogRvAdapter): a ListView
 * whose rows swipe left to show a menu made by the SwipeMenuCreator. A tap on a menu button
 * reaches the OnMenuItemClickListener with the row's position, its menu and the button's index;
 * the menu then closes unless the listener returns true. One menu is open at a time: a touch
 * anywhere else closes it. In the countdown list (setTypeDrs(true)) the first row, the pinned
 * countdown's card, has no menu.
 */
package com.zy.mylibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    /** The row being touched, or whose menu is open; -1 for none. */
    public int mTouchPosition = -1;
    /** Set by setAdapter. */
    public SwipeMenuAdapter mSwipeMenuAdapter;

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private boolean mTypeDrs;

    private SwipeMenuLayout mTouchView;
    private SwipeMenuLayout mOpenView;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mSwiping;
    private boolean mScrolling;
    private boolean mSwallow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setTypeDrs(boolean typeDrs) {
        mTypeDrs = typeDrs;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mSwipeMenuAdapter = new SwipeMenuAdapter(getContext(), adapter, this);
        super.setAdapter(mSwipeMenuAdapter);
    }

    public void smoothCloseMenu() {
        if (mOpenView != null) {
            mOpenView.smoothClose();
            mOpenView = null;
        }
        mTouchPosition = -1;
    }

    void createMenu(SwipeMenu menu) {
        if (mMenuCreator != null) {
            mMenuCreator.create(menu);
        }
    }

    void onRowRebound(SwipeMenuLayout layout) {
        if (layout == mOpenView) {
            mOpenView = null;
            mTouchPosition = -1;
        }
        if (layout == mTouchView) {
            mTouchView = null;
            mSwiping = false;
        }
    }

    void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(layout.mPosition, menu, index);
        if (!keepOpen && layout == mOpenView) {
            smoothCloseMenu();
        }
    }

    private boolean canSwipe(SwipeMenuLayout layout) {
        return layout != null && layout.getMenuWidth() > 0 && !(mTypeDrs && layout.mPosition == 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mScrolling = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                mTouchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // A touch outside the open menu only closes it.
                if (mOpenView != null && (mOpenView != mTouchView
                        || mDownX - mOpenView.getLeft() < mOpenView.getWidth() + mOpenView.getOffset())) {
                    smoothCloseMenu();
                    mSwallow = true;
                    return true;
                }
                mTouchPosition = position;
                mStartOffset = mTouchView == null ? 0 : mTouchView.getOffset();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mSwallow) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mSwiping && !mScrolling) {
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
                        mScrolling = true;
                    } else if (Math.abs(dx) > mTouchSlop && canSwipe(mTouchView)) {
                        mSwiping = true;
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        // The list and the row forget the press: no click, no scroll.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mSwiping) {
                    mTouchView.setOffset(mStartOffset + dx);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mSwallow) {
                    mSwallow = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    // Open when swiped past half the menu's width, else back to closed.
                    if (mTouchView.getOffset() < -mTouchView.getMenuWidth() / 2f) {
                        mTouchView.smoothOpen();
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.smoothClose();
                        mOpenView = null;
                        mTouchPosition = -1;
                    }
                    return true;
                }
                if (mOpenView == null) {
                    mTouchPosition = -1;
                }
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
