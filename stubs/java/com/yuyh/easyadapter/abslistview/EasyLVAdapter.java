/*
 * Stand-in for the adapter library com.yuyh.easyadapter (EasyAdapter), written from the app's
 * callers (adapters/AdEasyLvAdapter and the list adapters built on it): a ListView adapter over a
 * list of items, one layout per view type, each row bound in convert().
 */
package com.yuyh.easyadapter.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class EasyLVAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mList;
    protected int[] layoutIds;

    public EasyLVAdapter(Context context, List<T> list, int... layoutIds) {
        this.mContext = context;
        this.mList = list;
        this.layoutIds = layoutIds;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Which of the layout ids a row takes; the first unless a subclass says otherwise. */
    public int getLayoutIndex(int position, T item) {
        return 0;
    }

    public int getLayoutId(int position, T item) {
        return layoutIds[getLayoutIndex(position, item)];
    }

    /** The rows keep no image loader of their own. */
    protected Object getImageLoader() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int layoutId = getLayoutId(position, item);
        EasyLVHolder holder = EasyLVHolder.get(mContext, position, convertView, parent, layoutId, getImageLoader());
        convert(holder, position, item);
        return holder.getConvertView(layoutId);
    }

    public abstract void convert(EasyLVHolder holder, int position, T item);
}
