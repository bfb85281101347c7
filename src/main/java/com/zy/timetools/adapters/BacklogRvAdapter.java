/*
 * Shows to-do items in a SwipeMenuListView, with ad rows mixed in by AdEasyLvAdapter and one
 * layout whose item part or ad frame is shown per row. Items are grouped under date headers. A
 * header shows on an item whose date title differs from the previous item's, and that row's list
 * position is reported to the list view's swipe menu adapter. Every notifyDataSetChanged clears
 * those positions first, so the set is rebuilt as rows bind again. Tapping the round icon flips
 * the item's finished state and passes the item to BacklogMgr.
 */
package com.zy.timetools.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;
import com.zy.mylibrary.SwipeMenuListView;
import com.zy.timetools.R;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.TimeUtils;

import java.util.List;
import java.util.Objects;

public class BacklogRvAdapter extends AdEasyLvAdapter<BacklogBean> {

    /**
     * Used by notifyDataSetChanged and bindViewData to reach the swipe menu adapter's header
     * positions.
     */
    SwipeMenuListView mListView;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mListView.mSwipeMenuAdapter.clearTittleIndex();
    }

    public BacklogRvAdapter(Context mContext, List<BacklogBean> mItems, SwipeMenuListView lv) {
        // Offset 1 keeps the ad slot off the first row. The slot is added in a posted task, so
        // notifyDataSetChanged only runs after mListView is set below.
        super(mContext, mItems, 1);
        this.mListView = lv;
    }

    @Override
    public int getLayoutId(int position, BacklogBean item) {
        // Ads and items share this layout. The bind methods switch between its root_ll and
        // ad_layout parts, which also undoes whatever a recycled row showed before.
        return R.layout.item_backlog;
    }

    @Override
    public void bindViewData(EasyLVHolder holder, int position, int real_position, BacklogBean bean) {
        LogUtil.d("real_position=" + real_position);
        if (bean == null) {
            return;
        }
        LinearLayout rootLl;
        View adLayout;
        rootLl = holder.getView(R.id.root_ll);
        adLayout = holder.getView(R.id.ad_layout);
        rootLl.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.GONE);
        TextView itemTittleTv = holder.getView(R.id.item_tittle_tv);
        ImageView finishIv = holder.getView(R.id.backlog_finish_state_iv);
        TextView tittleTv = holder.getView(R.id.backlog_tittle_tv);
        TextView dateTv = holder.getView(R.id.backlog_date_tv);
        tittleTv.setText(bean.getName());
        if (bean.isFinish()) {
            finishIv.setImageResource(R.mipmap.icon_circle_select);
            tittleTv.setTextColor(ContextCompat.getColor(mContext, R.color.grey_bbbbbb));
        } else {
            finishIv.setImageResource(R.mipmap.icon_circle);
            tittleTv.setTextColor(ContextCompat.getColor(mContext, R.color.grey_1A1A1A));
        }
        // Set on every bind, so a reused view acts on the bean it now shows.
        finishIv.setOnClickListener(v -> {
            bean.setFinish(!bean.isFinish());
            BacklogMgr.getInstance().refreshBean(bean);
        });
        String tittle = getItemTittle(real_position, bean);
        if (TextUtils.isEmpty(tittle)) {
            itemTittleTv.setVisibility(View.GONE);
        } else {
            itemTittleTv.setVisibility(View.VISIBLE);
            itemTittleTv.setText(tittle);
            LogUtil.d("标题item:" + position);
            // Reports the list position, which counts ad rows, not the data index.
            mListView.mSwipeMenuAdapter.addTittleIndex(position);
        }
        dateTv.setText(TimeUtils.getToDoDateString(mContext, bean.getYear(), bean.getMonth(), bean.getDate()));
        // Finished wins over overdue: finished is grey, overdue is red, else grey 999, though the
        // next step hides the date in that last case.
        dateTv.setTextColor(ContextCompat.getColor(mContext, bean.isFinish() ? R.color.grey_bbbbbb : (bean.isHadOverTime() ? R.color.red : R.color.grey_999999)));
        if (bean.isHadOverTime() || bean.isFinish()) {
            dateTv.setVisibility(View.VISIBLE);
        } else {
            dateTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindAdViewData(EasyLVHolder holder, int position, TTNativeExpressAd data) {
        if (data == null) {
            return;
        }
        LinearLayout rootLl;
        FrameLayout adLayout;
        rootLl = holder.getView(R.id.root_ll);
        adLayout = holder.getView(R.id.ad_layout);
        rootLl.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Fixed 120 dp height; the width fills the frame.
        params.height = DpiUtils.dipTopx(120);
        addAdView(adLayout, data, params);
        data.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("djs ad", "native onAdClicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("djs ad", "native onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("djs ad", "native onRenderFail " + code + " | " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("djs ad", "native onRenderSuccess " + width + " | " + height);
            }
        });
        // The listener is attached before render, so the render result callbacks reach it.
        data.render();
    }

    /**
     * Compares with the previous data item, not the previous row, so an ad between two items
     * doesn't start a new group. Example: titles A, A, B give A, empty, B.
     */
    private String getItemTittle(int real_pos, BacklogBean bean) {
        if (real_pos == 0) {
            return bean.getDateTittle();
        } else {
            if (Objects.equals(mList.get(real_pos - 1).getDateTittle(), bean.getDateTittle())) {
                return "";
            } else {
                return bean.getDateTittle();
            }
        }
    }

}
