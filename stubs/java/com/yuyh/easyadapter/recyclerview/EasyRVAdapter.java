/*
 * Stand-in for the adapter library com.yuyh.easyadapter (EasyAdapter), written from the app's
 * callers (BgmRvAdapter, TimerRvAdapter, ClockMarkRvAdapter and their screens): a RecyclerView
 * adapter over a list of items, one layout per view type, each row bound in onBindData(), with an
 * item click listener.
 */
package com.yuyh.easyadapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class EasyRVAdapter<T> extends RecyclerView.Adapter<EasyRVHolder> {
    protected Context mContext;
    protected List<T> mList;
    protected int[] layoutIds;
    private OnItemClickListener<T> mOnItemClickListener;

    public EasyRVAdapter(Context context, List<T> list, int... layoutIds) {
        this.mContext = context;
        this.mList = list;
        this.layoutIds = layoutIds;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public T getData(int position) {
        return mList.get(position);
    }

    /** Which of the layout ids a row takes; the first unless a subclass says otherwise. */
    public int getLayoutIndex(int position, T item) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutIndex(position, mList.get(position));
    }

    @Override
    public EasyRVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(layoutIds[viewType], parent, false);
        return new EasyRVHolder(view);
    }

    @Override
    public void onBindViewHolder(EasyRVHolder holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            // The holder's place now, which may have moved since it was bound.
            int pos = holder.getBindingAdapterPosition();
            if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, pos, mList.get(pos));
            }
        });
        onBindData(holder, position, mList.get(position));
    }

    protected abstract void onBindData(EasyRVHolder holder, int position, T item);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }
}
