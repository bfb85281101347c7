/*
 * Stand-in for the adapter library com.yuyh.easyadapter (EasyAdapter), written from the app's
 * callers (adapters/AdEasyLvAdapter and the list adapters built on it): holds one list row's view
 * and finds its child views by id.
 */
package com.yuyh.easyadapter.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EasyLVHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final int mLayoutId;

    private EasyLVHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mLayoutId = layoutId;
        mConvertView.setTag(this);
    }

    /**
     * The holder of convertView when it was made from layoutId, else a new row from that layout:
     * a list that mixes layouts may hand in a recycled row of another layout. The holder finds
     * views by id only, so position and imageLoader take no part.
     */
    public static EasyLVHolder get(Context context, int position, View convertView, ViewGroup parent,
                                   int layoutId, Object imageLoader) {
        EasyLVHolder holder = null;
        if (convertView != null && convertView.getTag() instanceof EasyLVHolder) {
            holder = (EasyLVHolder) convertView.getTag();
        }
        if (holder == null || holder.mLayoutId != layoutId) {
            holder = new EasyLVHolder(context, parent, layoutId);
        }
        return holder;
    }

    /** The row's view, made from layoutId by get(). */
    public View getConvertView(int layoutId) {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }
}
