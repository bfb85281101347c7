/*
 * Builds the personal page: the user name and avatar are refreshed from DataMgr each time the page
 * becomes visible, and every button registered in initAllViews routes to one onClick that opens
 * customer service, sharing, app rating, the sort dialog or the widget screen. Sharing asks for a
 * target in a dialog and sends a fixed web link through the social share library; sorting stores
 * the chosen type and has DjsMg reload its data.
 */
package com.zy.timetools.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.activitys.KfActivity;
import com.zy.timetools.activitys.WidgetActivity;
import com.zy.timetools.dialogs.ChoiceSortDialog;
import com.zy.timetools.dialogs.ShareChoiceDialog;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.ViewUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    ImageView userAvatarIv;
    TextView userNameTv;
    FrameLayout adFl;
    TextView vipTimeTv;

    @Override
    protected int setContentViewId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void eventBusCall(MessageEvent messageEvent) {
        switch (messageEvent.getCode()) {
            case 1:
                break;

            default:
                break;
        }
    }

    /**
     * Pads single-digit values with a leading zero, so 7 becomes "07" while 12 stays "12".
     */
    private String getTenString(int time) {
        if (time < 10) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }

    @Override
    protected void initAllViews() {
        userAvatarIv = rootView.findViewById(R.id.user_avatar);
        userNameTv = rootView.findViewById(R.id.user_name);
        vipTimeTv = rootView.findViewById(R.id.vipTimeTv);

        userAvatarIv.setOnClickListener(this);
        userNameTv.setOnClickListener(this);
        rootView.findViewById(R.id.login).setOnClickListener(this);
        // The login entry gets a listener but is hidden here.
        rootView.findViewById(R.id.login).setVisibility(View.GONE);
        rootView.findViewById(R.id.kf).setOnClickListener(this);
        rootView.findViewById(R.id.good_comment).setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.vip).setOnClickListener(this);
        rootView.findViewById(R.id.sort).setOnClickListener(this);
        rootView.findViewById(R.id.widget).setOnClickListener(this);
    }

    @Override
    protected void onVisible() {
        // Nothing changes when no user info is loaded, so the layout's own name and avatar stay;
        // the avatar gets 2dp rounded corners.
        if (DataMgr.getInstance().getUserInfoBean() != null) {
            userNameTv.setText(DataMgr.getInstance().getUserInfoBean().getUsername());
            Glide.with(getContext()).load(DataMgr.getInstance().getUserInfoBean().getHead_img_url()).apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(2)))).into(userAvatarIv);
        }
    }

    @Override
    protected void onHide() {

    }

    @Override
    public void onClick(View view) {
        // Returns early on clicks that ViewUtils reports as repeats, so a fast double tap does not
        // run an action twice.
        if (ViewUtils.isRepeatClick()) return;
        switch (view.getId()) {
            case R.id.kf:
                startActivity(new Intent(getSoftReferenceContext(), KfActivity.class));
                break;
            case R.id.share:
                shareAction();
                break;
            case R.id.good_comment:
                AppUtils.goodPf(getReferenceActivity());
                break;
            case R.id.sort:
                ChoiceSortDialog sortDialog = new ChoiceSortDialog();
                // The dialog starts on the stored SORT_TYPE, or 1 when nothing is stored; a pick
                // is saved and then DjsMg.reGetData reloads the entries.
                sortDialog.setType(SharedPreferencesUtil.getInt("SORT_TYPE", 1));
                sortDialog.resultDate(result -> {
                    SharedPreferencesUtil.putInt("SORT_TYPE", result);
                    DjsMg.reGetData();
                });
                sortDialog.show(getFragmentManager());
                break;
            case R.id.widget:
                startActivity(new Intent(getSoftReferenceContext(), WidgetActivity.class));
                break;
            default:
                break;
        }
    }

    private void shareAction() {
        ShareChoiceDialog dialog = new ShareChoiceDialog(false);
        dialog.resultDate(result -> {
            // Results 1 to 4 pick WEIXIN, WEIXIN_CIRCLE, QQ and QZONE; any other value keeps the
            // WEIXIN default.
            SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
            switch (result) {
                case 1:
                    share_media = SHARE_MEDIA.WEIXIN;
                    break;
                case 2:
                    share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case 3:
                    share_media = SHARE_MEDIA.QQ;
                    break;
                case 4:
                    share_media = SHARE_MEDIA.QZONE;
                    break;
            }
            UMWeb web = new UMWeb("https://h5coml.vivo.com.cn/h5coml/appdetail_h5/browser_v2/index.html?appId=YOUR_APP_ID&resource=301&source=7");
            web.setTitle("好用倒数日-不忘记每个重要的日子");//标题
            web.setDescription("我在这个APP记录了我们的纪念日，你快来看看吧~");//描述
            // Shares the link with the app name as text and no result callback, so the outcome is
            // not reported back here.
            new ShareAction(getReferenceActivity())
                    .setPlatform(share_media)//传入平台
                    .withText(AppUtils.getAppName())//分享文字
                    .withMedia(web)//分享内容
                    .setCallback(null)//回调监听器
                    .share();
        });
        dialog.show(getFragmentManager());
    }

}
