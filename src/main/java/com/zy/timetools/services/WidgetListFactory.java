/*
 * Implements the RemoteViewsFactory callbacks for the list widgets so that subclasses supply only
 * the data and the content of one row. onDataSetChanged copies loadList, and getCount and
 * getViewAt read only that copy. The rows therefore stay consistent until the next refresh, even
 * if the source list changes in between.
 */
package com.zy.timetools.services;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表小组件数据源的公共部分：每次刷新取一份新的快照，一种行布局，行号即位置。
 * 子类只给出数据（loadList）和一行的内容与点击（bindRow）。
 */
abstract class WidgetListFactory<T> implements RemoteViewsService.RemoteViewsFactory {
    protected final Context mContext;
    private final int mLayoutId;
    private List<T> mList = new ArrayList<>();

    WidgetListFactory(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    protected abstract List<T> loadList();

    protected abstract void bindRow(RemoteViews views, T item, int position);

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Copying into a new ArrayList keeps later changes to the returned list from shifting rows
        // between refreshes. loadList must not return null, because the copy constructor throws on
        // null.
        mList = new ArrayList<>(loadList());
    }

    @Override
    public void onDestroy() {
        // Empties the snapshot, so getCount returns 0 afterwards.
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), mLayoutId);
        // A position outside the snapshot returns the inflated layout unfilled instead of
        // throwing.
        if (position >= 0 && position < mList.size()) {
            bindRow(views, mList.get(position), position);
        }
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions and hasStableIds is true, so an id names a row slot, not a
        // particular item.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
