/*
 * Interleaves native express ads into an EasyLVAdapter list. adIndexList holds the list positions
 * that show an ad, and mNativeAdList holds the ads, paired with those slots by index. The
 * constructor and refreshData both go through addAdItem. It posts a Handler task that waits for a
 * non-empty data list, picks one slot, reuses a spare ad or asks CSJAdUtils for a new one, and
 * then calls notifyDataSetChanged. getCount, getView and getRealPosition map each list position
 * either to an ad slot, handed to bindAdViewData, or to a data index, handed to bindViewData.
 */
package com.zy.timetools.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;
import com.zy.timetools.csjAd.CSJAdUtils;
import com.zy.timetools.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AdEasyLvAdapter<T> extends EasyLVAdapter<T> {

    /**
     * Ads in the order they were obtained; entry i is shown at adIndexList entry i. refreshData
     * keeps this list, so later slots reuse ads already loaded.
     */
    protected List<TTNativeExpressAd> mNativeAdList = new ArrayList<>();
    //是否是广告位 是广告位的index
    protected List<Integer> adIndexList = new ArrayList<>();
    private int adOffIndex = 0;//广告偏移出现位置 至少是从第几个出现
    private Handler lHandler;

    public AdEasyLvAdapter(Context context, List<T> data, int adOffIndex, int... layoutResIds) {
        super(context, data, layoutResIds);
        setAdOffIndex(adOffIndex);
    }

    public void setAdOffIndex(int adOffIndex) {
        // Math.abs turns -2 into 2. Each call schedules one more slot through addAdItem without
        // clearing existing slots.
        this.adOffIndex = Math.abs(adOffIndex);

        addAdItem();
    }

    /**
     * Puts the ad's view into a row's frame. A rebound or reused row drops its old ad view, and the
     * ad view leaves any row it is in.
     */
    protected void addAdView(ViewGroup adLayout, TTNativeExpressAd ad, ViewGroup.LayoutParams params) {
        adLayout.removeAllViews();
        View adView = ad.getExpressAdView();
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adLayout.addView(adView, params);
    }

    @Override
    public int getCount() {
        // With no data there are no rows at all, so an ad slot never shows on its own.
        if (mList == null || mList.isEmpty()) {
            return 0;
        } else {
            // Example: 5 data items and one slot at 3 give 6 rows.
            return mList.size() + adIndexList.size();
        }
    }

    @Override
    public void convert(EasyLVHolder holder, int position, T item) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EasyLVHolder holder;
        int layoutId;
        int real_position;
        if (checkIsAdItem(position)) {
            LogUtil.d(getClass().getSimpleName() + " " + position + " 是广告位");
            TTNativeExpressAd data = getAdItemData(position);
            // Ad rows ask for a layout with -1 and a null item, so getLayoutId must accept these.
            layoutId = getLayoutId(-1, null);
            holder = EasyLVHolder.get(mContext, position, convertView, parent, layoutId, getImageLoader());
            bindAdViewData(holder, position, data);
        } else {
            LogUtil.d(getClass().getSimpleName() + " " + position + " 不是广告位");
            real_position = getRealPosition(position);
            T data = getRealItemData(position);
            layoutId = getLayoutId(real_position, data);
            // Data rows give the holder the data index rather than the list position.
            holder = EasyLVHolder.get(mContext, real_position, convertView, parent, layoutId, getImageLoader());
            bindViewData(holder, position, real_position, data);
        }
        return holder.getConvertView(layoutId);
    }

    public void refreshData() {
        // Dropping the slots keeps the ads, so addAdItem finds more ads than slots and reuses the
        // first ad at a freshly chosen position.
        if (!adIndexList.isEmpty()) {
            adIndexList.clear();
        }

        addAdItem();

        notifyDataSetChanged();
    }

    public abstract void bindViewData(EasyLVHolder holder, int position, int real_position, T bean);

    public abstract void bindAdViewData(EasyLVHolder holder, int position, TTNativeExpressAd data);

    /**
     * Returns null for an empty list and for ad rows, where getRealPosition gives -1.
     */
    public T getRealItemData(int position) {
        if (mList == null || mList.isEmpty()) {
            return null;
        }
        int real_position = getRealPosition(position);
        if (real_position == -1) {
            return null;
        } else {
            return mList.get(real_position);
        }
    }

    private void addAdItem() {
        // Cancels the task of an earlier call so retries don't stack; the new Handler runs on the
        // calling thread's looper.
        if (lHandler != null) {
            lHandler.removeCallbacksAndMessages(null);
        }
        lHandler = new Handler();
        Runnable addAdRunnable = new Runnable() {
            @Override
            public void run() {
                // The screen is gone: the wait ends, so it no longer holds the adapter and its
                // context.
                if (mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
                    return;
                }
                // An empty list is checked again every second until data arrives.
                if (mList.size() == 0) {
                    lHandler.postDelayed(this, 1_000L);
                } else {
                    //角标索引
                    int index = (int) (Math.random() * mList.size());
                    // Math.random gives a value in [0,1), so the index is 0..size-1; it is then
                    // raised to adOffIndex. Example: 5 items, random 0.1 gives 0, raised to 1 with
                    // adOffIndex 1.
                    index = Math.min(mList.size() - 1, index);
                    index = Math.max(adOffIndex, index);
                    // More ads than slots means an ad is left over from cleared slots, so only a
                    // position is added.
                    if (mNativeAdList.size() > adIndexList.size()) {
                        adIndexList.add(index);
                    } else {
                        TTNativeExpressAd adItem = CSJAdUtils.getInstance().getNativeAd();
                        // If no ad is ready, nothing is added; with no slots yet the check below
                        // retries in a second, otherwise the task just ends.
                        if (adItem != null) {
                            mNativeAdList.add(adItem);
                            adIndexList.add(index);
                        }
                    }

                    if (adIndexList.isEmpty()) {
                        lHandler.postDelayed(this, 1_000L);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            }
        };
        lHandler.post(addAdRunnable);
    }

    protected boolean checkIsAdItem(int position) {
        if (adIndexList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < adIndexList.size(); i++) {
            if (adIndexList.get(i) == position) {
                return true;
            }
        }
        return false;
    }

    protected TTNativeExpressAd getAdItemData(int position) {

        if (adIndexList.isEmpty()) {
            return null;
        }
        for (int i = 0; i < adIndexList.size(); i++) {
            if (adIndexList.get(i) == position) {
                // A slot with no paired ad yields null, and bindAdViewData receives that null.
                if (mNativeAdList == null || mNativeAdList.isEmpty() || i >= mNativeAdList.size()) {
                    return null;
                }
                return mNativeAdList.get(i);
            }
        }
        return null;
    }

    /**
     * Shifts a data row back by the number of ad slots before it, taking adIndexList as ascending:
     * the first slot above the position gives that count as i. Example: slot at 3, position 2
     * gives 2; position 5 finds no slot above and gives 5 − 1 = 4.
     */
    public int getRealPosition(int old_position) {
        int real_position = old_position;
        if (checkIsAdItem(old_position)) {
            return -1;
        }
        if (adIndexList != null && !adIndexList.isEmpty()) {

            boolean isFind = false;
            for (int i = 0; i < adIndexList.size(); i++) {
                if (old_position < adIndexList.get(i)) {
                    real_position = old_position - i;
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                real_position = old_position - adIndexList.size();
            }
        }
        // The result is kept within 0..mList.size().
        real_position = Math.max(0, real_position);
        if (mList != null) {
            real_position = Math.min(mList.size(), real_position);
        }
        return real_position;
    }
}
