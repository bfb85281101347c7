/*
 * Binds the countdown list, whose rows are one of four kinds: a large top row for the leading
 * entry, an optional tips row at position 1, ordinary countdown rows, and ad rows. getLayoutId
 * picks the layout for each row and bindViewData then fills it by the same position tests. Each
 * countdown row compares its target date with today and shows either "today", a days-remaining
 * count or a days-passed count. refreshItem redraws one visible row directly, without a full
 * rebind. The tips row's close button removes that row, shifts the stored ad positions and
 * broadcasts an event.
 */
package com.zy.timetools.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.dialogs.ChoicePicDialog;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.views.AutoScrollTextSwitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DjsListAdapter extends AdEasyLvAdapter<DjsInfo> {
    /**
     * Labels are read once in the constructor. Status suffixes get a leading space and date
     * prefixes a trailing space, so joining them to a title or a date gives spaced text with no
     * further formatting.
     */
    String the_target_date = "";
    String the_starting_date  = "";
    String isToday  = "";
    String isStill  = "";
    String hadPass  = "";
    String day  = "";
    String hour  = "";
    String min  = "";
    String sec  = "";
    public DjsListAdapter(Context context, ArrayList<DjsInfo> datas) {
        // The count passed to the base class depends on the SHOW_TIPS preference, which defaults
        // to true: 2 while the tips row is shown, otherwise 1. initTipsItem's close button sets
        // the preference to false, so later adapters are built with 1.
        super(context, datas, SharedPreferencesUtil.getBoolean("SHOW_TIPS", true) ? 2 : 1);
        isToday = " "+context.getString(R.string.is_today);
        isStill = " "+context.getString(R.string.is_still);
        hadPass = " "+context.getString(R.string.had_past);
        day = context.getString(R.string.day);
        hour = context.getString(R.string.hour);
        min = context.getString(R.string.minute);
        sec = context.getString(R.string.second);
        the_target_date = context.getString(R.string.the_target_date)+" ";
        the_starting_date = context.getString(R.string.the_starting_date)+" ";
    }

    /**
     * Redraws one on-screen row in place instead of rebinding the whole list. It does nothing when
     * the list is null or empty, and it stores dji at itemIndex.
     */
    public void refreshItem(ListView lView, int itemIndex, DjsInfo dji){
        if(mList == null || mList.isEmpty()){
            return;
        }
        // itemIndex must lie inside mList, or set throws IndexOutOfBoundsException. Storing the
        // item first means a later full rebind shows the same data as this partial redraw.
        mList.set(itemIndex, dji);
        // getChildAt indexes only the rows on screen, so the list position is shifted by the first
        // visible position. If the row is off screen, getChildAt returns null and only the stored
        // data changes.
        int itemIndexInViews = itemIndex - lView.getFirstVisiblePosition();
        if(!checkIsAdItem(itemIndex)){
            View itemV = lView.getChildAt(itemIndexInViews);
            if(itemV != null){
                // The top row reads its title and date from DjsMg.getTopInfo(), not from dji, so
                // it reflects whatever entry the manager holds as the top one.
                if(itemIndex == 0){
                    RelativeLayout top_rl = itemV.findViewById(R.id.top_rl);
                    if(top_rl == null){
                        return;
                    }
                    TextView title_tv = top_rl.findViewById(R.id.title_tv);
                    TextView time_tv = top_rl.findViewById(R.id.time_tv);
                    String text = "";
                    int dayNum = TimeUtils.getDayNumberToSomeDay(DjsMg.getTopInfo().choice_date);
                    // dayNum of 0 means the date is today, a positive value means the date is
                    // still ahead, and a negative value means it has passed.
                    if(dayNum == 0){
                        text = DjsMg.getTopInfo().title+isToday;
                    }else if(dayNum > 0){
                        text = DjsMg.getTopInfo().title+isStill;
                    }else {
                        text = DjsMg.getTopInfo().title+hadPass;
                    }
                    String finalText = text;
                    // Shrink the title until it fits on one line
                    title_tv.post(() -> {
                        boolean isCutStr = true;
                        float textSize = 24;
                        title_tv.setTextSize(24);
                        while (isCutStr){
                            if(title_tv.getPaint().measureText(finalText) > title_tv.getWidth()
                                    || title_tv.getLineCount() > 1){
                                title_tv.setTextSize(--textSize);
                            }else {
                                isCutStr = false;
                            }
                        }
                    });
                    title_tv.setText(text);
                    int[] allTimes = TimeUtils.getTimeToSomeDay(DjsMg.getTopInfo().choice_date);
                    // The signs are dropped because the title suffix already says whether the date
                    // is ahead or past. For example, {-2, 5, 30, 0} gives "2"+day+" 5"+hour+"
                    // 30"+min+" 0"+sec.
                    String timeStr = Math.abs(allTimes[0])+day+" " + Math.abs(allTimes[1])+hour+" " + Math.abs(allTimes[2])+min+" " + Math.abs(allTimes[3])+sec;
                    SpannableString timeSpStr = new SpannableString(timeStr);
                    // indexOf finds each unit label's first occurrence, and the spans below set
                    // those labels to 14dp bold so the digits stand out against them.
                    int dayI = timeStr.indexOf(day);
                    int hourI = timeStr.indexOf(hour);
                    int minI = timeStr.indexOf(min);
                    int secI = timeStr.indexOf(sec);
                    timeSpStr.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), dayI, dayI+day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeSpStr.setSpan(new StyleSpan(Typeface.BOLD), dayI, dayI+day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeSpStr.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), hourI, hourI+hour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeSpStr.setSpan(new StyleSpan(Typeface.BOLD), hourI, hourI+hour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeSpStr.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), minI, minI+min.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeSpStr.setSpan(new StyleSpan(Typeface.BOLD), minI, minI+min.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeSpStr.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), secI, secI+sec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeSpStr.setSpan(new StyleSpan(Typeface.BOLD), secI, secI+sec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    time_tv.setText(timeSpStr);
                }else {
                    // No holder is cached on these views, so the children are looked up again on
                    // every refresh.
                    ViewHolder holder = new ViewHolder();
                    holder.headIv = itemV.findViewById(R.id.head_iv);
                    holder.headTv = itemV.findViewById(R.id.head_tv);
                    holder.titleTv = itemV.findViewById(R.id.title_tv);
                    holder.dateTv = itemV.findViewById(R.id.date_tv);
                    holder.dayNumTv = itemV.findViewById(R.id.day_num_tv);
                    holder.dayTv = itemV.findViewById(R.id.day);
                    // Both counter views are made visible first, because a row that was "today" on
                    // an earlier bind was hidden. Without this reset, a date that moves off today
                    // would keep its counter hidden.
                    holder.dayNumTv.setVisibility(View.VISIBLE);
                    holder.dayTv.setVisibility(View.VISIBLE);
                    int dayNum = TimeUtils.getDayNumberToSomeDay(dji.choice_date);
                    holder.dayNumTv.setText(String.valueOf(Math.abs(dayNum)));
                    String text = "";
                    String date = "";
                    if(dayNum == 0){
                        text = dji.title+isToday;
                        date = the_target_date+ TimeUtils.getDsrDateString(mContext, dji.choice_date[0], dji.choice_date[1], dji.choice_date[2]);
                        // INVISIBLE rather than GONE keeps the counter's space, so the row layout
                        // does not shift on the target day.
                        holder.dayNumTv.setVisibility(View.INVISIBLE);
                        holder.dayTv.setVisibility(View.INVISIBLE);
                    }else if(dayNum > 0){
                        text = dji.title+isStill;
                        date = the_target_date+TimeUtils.getDsrDateString(mContext, dji.choice_date[0], dji.choice_date[1], dji.choice_date[2]);
                    }else {
                        text = dji.title+hadPass;
                        // A past date is labelled as a starting date, and future and present dates
                        // are labelled as target dates.
                        date = the_starting_date+TimeUtils.getDsrDateString(mContext, dji.choice_date[0], dji.choice_date[1], dji.choice_date[2]);
                    }
                    String finalText = text;
                    // Shrink the title until it fits on one line
                    holder.titleTv.post(() -> {
                        boolean isCutStr = true;
                        float textSize = 17;
                        holder.titleTv.setTextSize(17);
                        while (isCutStr){
                            if(holder.titleTv.getPaint().measureText(finalText) > holder.titleTv.getWidth()
                                    || holder.titleTv.getLineCount() > 1){
                                holder.titleTv.setTextSize(--textSize);
                            }else {
                                isCutStr = false;
                            }
                        }
                    });
                    holder.titleTv.setText(text);
                    holder.dateTv.setText(date);
                }
            }
        }
    }

    @Override
    public int getLayoutId(int real_position, DjsInfo djsInfo) {
        LogUtil.d("getLayoutId "+real_position+djsInfo);
        // A real_position of -1 marks an ad slot. Position 1 is the tips row only when its item is
        // null, so an ordinary entry at position 1 still gets the normal row layout.
        if(real_position == -1){
            return R.layout.list_djs_ad_item;
        }else {
            if(real_position == 0){
                return R.layout.list_djs_top_item;
            }else if(real_position == 1 && djsInfo == null){
                return R.layout.auto_scroll_layout;
            }else {
                return R.layout.list_djs_item;
            }
        }
    }

    @Override
    public void bindViewData(EasyLVHolder holder, int position, int real_position, DjsInfo djsInfo) {
        // These tests must stay in step with getLayoutId, so that each row is filled using the
        // layout it was inflated with.
        if(real_position == 0){
            initFirstItem(holder, djsInfo);
        }else if(real_position == 1 && djsInfo == null){
            initTipsItem(holder);
        }else {
            initOtherItem(holder, djsInfo);
        }
    }

    /**
     * Fills a standard countdown row with the same status text, date and counter logic as
     * refreshItem, and also sets its head image.
     */
    private void initOtherItem(EasyLVHolder holder, DjsInfo djsInfo) {
        ViewHolder vh = new ViewHolder();
        vh.djsRootLl = holder.getView(R.id.djsRootLl);
        vh.headIv = holder.getView(R.id.head_iv);
        vh.headTv = holder.getView(R.id.head_tv);
        vh.titleTv = holder.getView(R.id.title_tv);
        vh.dateTv = holder.getView(R.id.date_tv);
        vh.dayNumTv = holder.getView(R.id.day_num_tv);
        vh.dayTv = holder.getView(R.id.day);
        vh.adLl = holder.getView(R.id.adLl);
        vh.closeAd = holder.getView(R.id.closeAd);
        // The counter visibility is reset on every bind because recycled views can arrive with it
        // hidden from a "today" row.
        vh.dayNumTv.setVisibility(View.VISIBLE);
        vh.dayTv.setVisibility(View.VISIBLE);
        int dayNum = TimeUtils.getDayNumberToSomeDay(djsInfo.choice_date);
        vh.dayNumTv.setText(String.valueOf(Math.abs(dayNum)));
        String text = "";
        String date = "";
        if(dayNum == 0){
            text = djsInfo.title+isToday;
            date = the_target_date+TimeUtils.getDsrDateString(mContext, djsInfo.choice_date[0], djsInfo.choice_date[1], djsInfo.choice_date[2]);
            vh.dayNumTv.setVisibility(View.INVISIBLE);
            vh.dayTv.setVisibility(View.INVISIBLE);
        }else if(dayNum > 0){
            text = djsInfo.title+isStill;
            date = the_target_date+TimeUtils.getDsrDateString(mContext, djsInfo.choice_date[0], djsInfo.choice_date[1], djsInfo.choice_date[2]);
        }else {
            text = djsInfo.title+hadPass;
            date = the_starting_date+TimeUtils.getDsrDateString(mContext, djsInfo.choice_date[0], djsInfo.choice_date[1], djsInfo.choice_date[2]);
        }
        String finalText = text;
        // Shrink the title until it fits on one line
        vh.titleTv.post(() -> {
            boolean isCutStr = true;
            float textSize = 17;
            vh.titleTv.setTextSize(17);
            while (isCutStr){
                if(vh.titleTv.getPaint().measureText(finalText) > vh.titleTv.getWidth()
                        || vh.titleTv.getLineCount() > 1){
                    vh.titleTv.setTextSize(--textSize);
                }else {
                    isCutStr = false;
                }
            }
        });
        vh.titleTv.setText(text);
        vh.dateTv.setText(date);
        // With no image path, the row shows either a built-in picture or a letter tile. mipmap_id
        // is an index into ChoicePicDialog.head_id, and -1 or below selects the letter tile.
        if(TextUtils.isEmpty(djsInfo.path)){
            if(djsInfo.mipmap_id > -1){
                vh.headIv.setVisibility(View.VISIBLE);
                vh.headTv.setVisibility(View.INVISIBLE);
                Glide.with(mContext)
                        .load(ContextCompat.getDrawable(mContext, ChoicePicDialog.head_id[djsInfo.mipmap_id]))
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10))))
                        .into(vh.headIv);
            }else {
                // headIv and headTv overlap, and exactly one is made visible. INVISIBLE keeps both
                // in the layout so the row keeps its size.
                vh.headIv.setVisibility(View.INVISIBLE);
                vh.headTv.setVisibility(View.VISIBLE);
                GradientDrawable gd = new GradientDrawable();
                // defaultColor must be a string Color.parseColor accepts, or it throws
                // IllegalArgumentException. The title must be non-empty for substring(0, 1). For
                // example, "exam" gives the letter "E" on the colored tile.
                gd.setColor(Color.parseColor(djsInfo.defaultColor));
                gd.setCornerRadius(DpiUtils.dipTopx(10));
                vh.headTv.setBackground(gd);
                vh.headTv.setText(djsInfo.title.substring(0, 1).toUpperCase());
            }
        }else {
            vh.headIv.setVisibility(View.VISIBLE);
            vh.headTv.setVisibility(View.INVISIBLE);

            // A non-empty path is loaded with Glide, using the same 10dp rounded corners as the
            // built-in pictures.
            Glide.with(mContext)
                    .load(djsInfo.path)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10))))
                    .into(vh.headIv);
        }
    }

    /**
     * Shows two tip strings that the switcher cycles through on its own.
     */
    private void initTipsItem(EasyLVHolder holder) {
        String[] itemData = {mContext.getString(R.string.tips_11), mContext.getString(R.string.tips_12)};
        List<String> mListTips = Arrays.asList(itemData);
        AutoScrollTextSwitcher autoScrollTextSwitcher = holder.getView(R.id.auto_scroll_ts);
        autoScrollTextSwitcher.setTextList(mListTips);
        autoScrollTextSwitcher.startAutoScroll();
        holder.getView(R.id.close).setOnClickListener(v -> {
            // Persisting false keeps the tips row away when the adapter is rebuilt, through the
            // constructor's check.
            SharedPreferencesUtil.putBoolean("SHOW_TIPS", false);
            // Removing the row at position 1 moves every later row up by one. Every ad position
            // lies past it, so each moves one lower in place and keeps its ad.
            for (int i = 0; i < adIndexList.size(); i++) {
                adIndexList.set(i, adIndexList.get(i) - 1);
            }
            // Index 1 is removed only after the ad positions are shifted, and both happen before
            // notifyDataSetChanged, so the rebind sees consistent positions.
            mList.remove(1);
            notifyDataSetChanged();
            EventBus.getDefault().post(new MessageEvent(10));
        });
    }

    /**
     * Fills the large top row from the given item. It builds the same status title and the same
     * day, hour, minute and second string as refreshItem's top-row branch, and here the unit
     * labels are set to 14dp.
     */
    private void initFirstItem(EasyLVHolder holder, DjsInfo djsInfo) {
        RelativeLayout top_rl = holder.getView(R.id.top_rl);
        TextView title_tv = top_rl.findViewById(R.id.title_tv);
        TextView time_tv = top_rl.findViewById(R.id.time_tv);
        String text = "";
        int dayNum = TimeUtils.getDayNumberToSomeDay(djsInfo.choice_date);
        if(dayNum == 0){
            text = djsInfo.title+isToday;
        }else if(dayNum > 0){
            text = djsInfo.title+isStill;
        }else {
            text = djsInfo.title+hadPass;
        }
        String finalText = text;
        // Shrink the title until it fits on one line
        title_tv.post(() -> {
            boolean isCutStr = true;
            float textSize = 24;
            title_tv.setTextSize(24);
            while (isCutStr){
                if(title_tv.getPaint().measureText(finalText) > title_tv.getWidth()
                        || title_tv.getLineCount() > 1){
                    title_tv.setTextSize(--textSize);
                }else {
                    isCutStr = false;
                }
            }
        });
        title_tv.setText(text);
        int[] allTimes = TimeUtils.getTimeToSomeDay(djsInfo.choice_date);
        String timeStr = Math.abs(allTimes[0])+day+" " + Math.abs(allTimes[1])+hour+" " + Math.abs(allTimes[2])+min+" " + Math.abs(allTimes[3])+sec;
        SpannableString timeSpStr = new SpannableString(timeStr);
        int dayI = timeStr.indexOf(day);
        int hourI = timeStr.indexOf(hour);
        int minI = timeStr.indexOf(min);
        int secI = timeStr.indexOf(sec);
        timeSpStr.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), dayI, dayI+day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpStr.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), hourI, hourI+hour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpStr.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), minI, minI+min.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpStr.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), secI, secI+sec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        time_tv.setText(timeSpStr);
    }

    @Override
    public void bindAdViewData(EasyLVHolder holder, int position, TTNativeExpressAd ttNativeExpressAd) {
        // A null ad leaves the inflated ad layout unfilled.
        if (ttNativeExpressAd == null) {
            return;
        }
        FrameLayout mAdFrameLayout = holder.getView(R.id.adV);
        ViewHolder vh = new ViewHolder();
        vh.djsRootLl = holder.getView(R.id.djsRootLl);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The ad container is sized at 120dp tall and the full width of the row.
        params.height = DpiUtils.dipTopx(120);
        addAdView(mAdFrameLayout, ttNativeExpressAd, params);
        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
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
                Log.e("djs ad", "native onRenderFail " + code +" | "+msg);

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("djs ad", "native onRenderSuccess " + width + " | " + height);

            }
        });
        // render is called after the listener is set, so the listener gets the render success or
        // failure callback. Every callback only logs.
        ttNativeExpressAd.render();
    }

    private void getGoogleIconView(ViewGroup vp, int count){
        if(vp.getChildCount() > 0){
            for (int i = 0; i < vp.getChildCount(); i++) {
                View lView = vp.getChildAt(i);
                LogUtil.d("view id="+lView.getId());
                if(lView != null){
                    if(lView instanceof LinearLayout || lView instanceof FrameLayout){
                        LogUtil.d("lView instanceof ViewGroup");
                        getGoogleIconView((ViewGroup) lView, count+1);
                    }else if (lView instanceof TextView){
                        LogUtil.d("lView instanceof TextView");
                        TextView text = (TextView) lView;
                        text.getText().toString();
                        text.setText("111");
                    }else if(lView instanceof AppCompatImageView){
                        LogUtil.d("lView instanceof AppCompatImageView");
                        ((AppCompatImageView) lView).setImageDrawable(null);
                    }
                }
            }
        }
    }

    /**
     * Plain holder filled from a row's views on each bind or refresh. It is never stored on the
     * view.
     */
    public static class ViewHolder{
        public LinearLayout djsRootLl;
        public ImageView headIv;
        public TextView headTv;
        public TextView titleTv;
        public TextView dateTv;
        public TextView dayNumTv;
        public TextView dayTv;
        public LinearLayout adLl;
        public ImageView closeAd;
    }
}
