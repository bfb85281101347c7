/*
 * Shows one countdown entry full screen: a background image, the title with a today/still/past
 * suffix, the date line and the absolute day count, with the title font shrunk until it fits one
 * line. setDjsInfo stores the entry before the views exist, initAllViews binds the views and draws
 * it, and refreshData swaps the entry and redraws, so it needs the views already bound.
 * getShareBitmap renders the content area for sharing, and resetImg swaps only the background.
 */
package com.zy.timetools.fragments;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.util.ViewUtils;

public class DetailFragment extends BaseFragment {
    private TextView tittleTv;
    private TextView timeTv;
    private TextView daysTv;
    private RelativeLayout daysRl;
    private ImageView bgIv;
    private RelativeLayout contentRl;

    DjsInfo mDjsInfo;

    /**
     * When the entry has no background, takes the first image of DataMgr's detail background list
     * if that list has any; the default is written into the passed DjsInfo object itself.
     */
    public void setDjsInfo(DjsInfo info) {
        mDjsInfo = info;
        if (TextUtils.isEmpty(mDjsInfo.detail_bg_id)){
            if (!DataMgr.getInstance().getDetailBGBeanList().isEmpty()){
                mDjsInfo.detail_bg_id = DataMgr.getInstance().getDetailBGBeanList().get(0).getImg();
            }
        }
    }

    public void refreshData(DjsInfo info){
        mDjsInfo = info;
        if (TextUtils.isEmpty(mDjsInfo.detail_bg_id)){
            if (!DataMgr.getInstance().getDetailBGBeanList().isEmpty()){
                mDjsInfo.detail_bg_id = DataMgr.getInstance().getDetailBGBeanList().get(0).getImg();
            }
        }
        initView();
    }

    @Override
    protected int setContentViewId() {
        return R.layout.detail_vp_layout;
    }

    @Override
    public void eventBusCall(MessageEvent messageEvent) {

    }

    @Override
    protected void initAllViews() {
        contentRl = rootView.findViewById(R.id.content_rl);
        tittleTv = rootView.findViewById(R.id.detail_tittle_tv);
        timeTv = rootView.findViewById(R.id.detail_time_tv);
        daysTv = rootView.findViewById(R.id.detail_days_tv);
        daysRl = rootView.findViewById(R.id.days_rl);
        bgIv = rootView.findViewById(R.id.bg_iv);
        ImageView appLogo = contentRl.findViewById(R.id.app_logo);
        Glide.with(getSoftReferenceContext()).load(AppUtils.getAppIcon(getSoftReferenceContext())).apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10)))).into(appLogo);
        initView();
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onHide() {

    }

    private void initView() {
        if (mDjsInfo != null) {
            // Skips drawing when the fragment has no activity, since the Glide request below is
            // bound to that activity.
            if (getReferenceActivity()==null)return;
            Glide.with(getReferenceActivity()).load(mDjsInfo.detail_bg_id).placeholder(R.color.detail_bg_color).thumbnail(0.1f).into(bgIv);

            String tips_is_today = getContext().getString(R.string.is_today);
            String tips_is_still = getContext().getString(R.string.is_still);
            String tips_had_past = getContext().getString(R.string.had_past);
            String the_target_date = getContext().getString(R.string.the_target_date) + " ";
            String the_starting_date = getContext().getString(R.string.the_starting_date) + " ";

            // The sign picks the wording: 0 is today, positive is still ahead, negative is already
            // past; only the magnitude is shown, so -5 and 5 both display 5.
            int dayToSomeDay = TimeUtils.getDayNumberToSomeDay(mDjsInfo.choice_date);
            daysTv.setText(String.valueOf(Math.abs(dayToSomeDay)));
            // Set visible on every draw because an earlier draw for a same-day entry may have
            // hidden it.
            daysRl.setVisibility(View.VISIBLE);
            String tittleTips = null;
            String timeTips;
            if (dayToSomeDay == 0) {
                tittleTips = mDjsInfo.title + tips_is_today;
                timeTips = the_target_date + TimeUtils.getDsrDateString(getContext(), mDjsInfo.choice_date[0], mDjsInfo.choice_date[1], mDjsInfo.choice_date[2]);
                // INVISIBLE rather than GONE keeps the box's space, so the layout does not shift
                // on the day itself.
                daysRl.setVisibility(View.INVISIBLE);
            } else if (dayToSomeDay > 0) {
                tittleTips = mDjsInfo.title + tips_is_still;
                timeTips = the_target_date + TimeUtils.getDsrDateString(getContext(), mDjsInfo.choice_date[0], mDjsInfo.choice_date[1], mDjsInfo.choice_date[2]);
            } else {
                tittleTips = mDjsInfo.title + tips_had_past;
                timeTips = the_starting_date + TimeUtils.getDsrDateString(getContext(), mDjsInfo.choice_date[0], mDjsInfo.choice_date[1], mDjsInfo.choice_date[2]);
            }
            //如果文本太长按控件宽度缩小字体
            String finalTittleTips = tittleTips;
            // Posted so it runs after layout, when getWidth is measured and the text set below is
            // already in place; it restarts at 30sp and drops 1sp per pass until the text is no
            // wider than the view and fits on one line.
            tittleTv.post(() -> {
                float textSize = 30;
                tittleTv.setTextSize(textSize);
                boolean again = true;
                while (again) {
                    if (tittleTv.getPaint().measureText(finalTittleTips) > tittleTv.getWidth() || tittleTv.getLineCount() > 1) {
                        textSize--;
                        tittleTv.setTextSize(textSize);
                    } else {
                        again = false;
                    }
                }
            });
            tittleTv.setText(tittleTips);
            timeTv.setText(timeTips);
        }
    }

    /**
     * Makes the app banner visible only for the capture and hides it again, so the banner appears
     * in the shared image but not on screen; returns null before the views are bound.
     */
    public Bitmap getShareBitmap() {
        if (contentRl != null) {
            contentRl.findViewById(R.id.app_rl).setVisibility(View.VISIBLE);
            Bitmap myDrawingCache = ViewUtils.getBitmapByView(contentRl, contentRl.getWidth(), contentRl.getHeight());
            contentRl.findViewById(R.id.app_rl).setVisibility(View.INVISIBLE);
            return myDrawingCache;
        } else {
            return null;
        }
    }

    /**
     * Replaces the stored background URL and reloads it with Glide tied to this fragment; mDjsInfo
     * must already be set.
     */
    public void resetImg(String url) {
        mDjsInfo.detail_bg_id = url;
        Glide.with(this).load(mDjsInfo.detail_bg_id).placeholder(R.color.detail_bg_color).thumbnail(0.1f).into(bgIv);
    }

}
