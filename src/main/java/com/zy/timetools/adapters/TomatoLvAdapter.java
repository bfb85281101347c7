/*
 * Binds a list of tomato-clock beans into rows, each showing either a clock card or an ad slot
 * inside the same item layout. For a clock row it fills the background, title,
 * minutes-and-completions tip and a clockwise progress ring, and tapping the ring area opens
 * TomatoActivity with that bean. For an ad row it hides the card, shows the ad container, adds the
 * express ad view and renders it. Both rows share one layout, so each bind method sets both
 * container visibilities. This stops a reused view from keeping the other mode's state.
 */
package com.zy.timetools.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;
import com.zy.timetools.R;
import com.zy.timetools.activitys.TomatoActivity;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.manager.TomatoMgr;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.views.RoundProgressView;

import java.util.List;

/** 番茄钟 adapter  */
public class TomatoLvAdapter extends AdEasyLvAdapter<TomatoClockBean> {

    /**
     * Holds references to the row's views. It is rebuilt on every bind and is not cached in the
     * holder.
     */
    class ViewHolder {
        public FrameLayout item_root_view;
        public FrameLayout ad_layout;
        public RelativeLayout item_layout;
        public ImageView head_iv;
        public RoundProgressView round_pv;
        public RelativeLayout pro_rl;
        public TextView tittle_tv;
        public TextView time_tv;
    }

    private Context mContext;

    public TomatoLvAdapter(Context context, List<TomatoClockBean> list) {
        super(context, list, 0);
        mContext = context;
    }

    @Override
    public int getLayoutId(int position, TomatoClockBean tomatoClockBean) {
        // Every position uses the same layout, so clock and ad rows differ only in which child
        // container is visible.
        return R.layout.item_tomato_clock;
    }

    @Override
    public void bindViewData(final EasyLVHolder holder, int position, int real_position, final TomatoClockBean bean) {
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.item_root_view = holder.getView(R.id.item_root_view);
        viewHolder.head_iv = holder.getView(R.id.head_iv);
        viewHolder.tittle_tv = holder.getView(R.id.tittle_tv);
        viewHolder.item_layout = holder.getView(R.id.item_layout);
        viewHolder.pro_rl = holder.getView(R.id.pro_rl);
        viewHolder.time_tv = holder.getView(R.id.time_tv);
        viewHolder.round_pv = holder.getView(R.id.round_pv);
        viewHolder.ad_layout = holder.getView(R.id.ad_layout);

        // Visibility is reset here because this reused view may have shown an ad on its previous
        // bind.
        viewHolder.item_layout.setVisibility(View.VISIBLE);
        viewHolder.ad_layout.setVisibility(View.GONE);
        //背景图
        int bgResId = TomatoMgr.BG_SOURCE_IDS.get(bean.getBg_source_id());
        viewHolder.head_iv.setBackground(ContextCompat.getDrawable(mContext, bgResId));
        //标题
        viewHolder.tittle_tv.setText(bean.getName());
        //提示时间
        String timeTips = String.format(mContext.getString(R.string.item_tomato_tips), (bean.getTime() / (60*1000)), bean.getFinish_times());
        viewHolder.time_tv.setText(timeTips);
        //进度条
        viewHolder.round_pv.setClockwise(true);
        // With max 1, the ring shows the used fraction 1 - remaining. Remaining 0.25 fills 0.75 of
        // the ring, and a fresh bean with remaining 1 shows an empty ring.
        viewHolder.round_pv.setMaxPro(1);
        viewHolder.round_pv.setCurrentPro(1-bean.getRemaining());
        viewHolder.pro_rl.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, TomatoActivity.class);
            // The bean travels as a Serializable extra under the key "bean".
            intent.putExtra("bean", bean);
            mContext.startActivity(intent);
            EventUtils.sendEvent("click_tomato_start");
        });
    }

    @Override
    public void bindAdViewData(EasyLVHolder holder, int position, TTNativeExpressAd mTTAd) {
        // A null ad returns at once, so the row keeps whatever visibility and content its previous
        // bind left.
        if(mTTAd==null) return;
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.item_root_view = holder.getView(R.id.item_root_view);
        viewHolder.item_layout = holder.getView(R.id.item_layout);
        viewHolder.ad_layout = holder.getView(R.id.ad_layout);

        viewHolder.item_layout.setVisibility(View.GONE);
        viewHolder.ad_layout.setVisibility(View.VISIBLE);
        // The ad fills the container's width and takes its height from its own content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addAdView(viewHolder.ad_layout, mTTAd, params);

        // The listener only logs. It is attached before render() so the render callbacks below
        // reach it.
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("tomato ad", "native onAdClicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("tomato ad", "native onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("tomato ad", "native onRenderFail "+code+" | "+msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("tomato ad", "native onRenderSuccess "+width+" | "+height);
            }
        });
        // Rendering finishes through onRenderSuccess or onRenderFail on the listener set above.
        mTTAd.render();
    }
}
