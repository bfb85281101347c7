/*
 * Stand-in for the swipe-menu list library com.zy.mylibrary (a SwipeMenuListView), written from
 * the app's callers (DsrFragment, ClockFragment, BacklogFragment, BacklogRvAdapter): wraps the
 * app's adapter and puts each of its rows into a SwipeMenuLayout with a menu from the creator.
 * In the to-do list (setBacklog) a row that begins with a date header, as the adapter reports
 * through addTittleIndex, gets its menu below that header, setBacklogOffset pixels down.
 */
package com.zy.mylibrary;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.HashSet;
import java.util.Set;

public class SwipeMenuAdapter implements WrapperListAdapter {
    private final Context mContext;
    private final ListAdapter mAdapter;
    private final SwipeMenuListView mListView;
    private final Set<Integer> mTittleIndex = new HashSet<>();
    private boolean mBacklog;
    private int mBacklogOffset;

    SwipeMenuAdapter(Context context, ListAdapter adapter, SwipeMenuListView listView) {
        mContext = context;
        mAdapter = adapter;
        mListView = listView;
    }

    public void setBacklog(boolean backlog) {
        mBacklog = backlog;
    }

    public void setBacklogOffset(int backlogOffset) {
        mBacklogOffset = backlogOffset;
    }

    public void addTittleIndex(int position) {
        mTittleIndex.add(position);
    }

    public void clearTittleIndex() {
        mTittleIndex.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
        } else {
            SwipeMenu menu = new SwipeMenu();
            mListView.createMenu(menu);
            layout = new SwipeMenuLayout(mContext, menu, mListView);
        }
        // A recycled row may have been left open for another item.
        mListView.onRowRebound(layout);
        layout.mPosition = position;
        layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
        layout.setMenuTopOffset(mBacklog && mTittleIndex.contains(position) ? mBacklogOffset : 0);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
