/*
 * Loads and shows reward and full-screen video ads from the ByteDance ad SDK when asked. Each call
 * builds a fresh request and shows the ad on the given Activity as soon as its material loads.
 * Results go out as EventBus posts instead of return values. The reward path posts RewardVideoCall
 * when playback completes. The full-screen path posts FullVideoCall when the ad closes or fails to
 * load. The reward ad is held in a static field from load until close, while the full-screen ad
 * stays local to its callback.
 */
package com.zy.timetools.csjAd;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zy.timetools.Constants;
import com.zy.timetools.MainApplication;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class AdUtils {
    /**
     * Assigned in onRewardVideoAdLoad and cleared in onAdClose. A second showRewardVideo call that
     * loads before the first ad closes replaces the reference with the newer ad.
     */
    private static TTRewardVideoAd sRewardVideoAd;
    private static TTFullScreenVideoAd sFullScreenVideoAd;

    public static void showRewardVideo(Activity pActivity) {

        // The permission request runs against the calling Activity on every call, before any ad is
        // requested.
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //申请部分权限
        ttAdManager.requestPermissionIfNecessary(pActivity);

        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = ttAdManager.createAdNative(MainApplication.getContext());

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder().setCodeId(Constants.Award_Video_Id).setAdCount(1)
                .setSupportDeepLink(true).setExpressViewAcceptedSize(500, 500).setImageAcceptedSize(1080, 1920).setRewardName("图")   //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setOrientation(1)//期望视频播放的方向：竖屏
                .build();


        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // A failed load is only logged, so no RewardVideoCall event is posted on this path.
            @Override
            public void onError(int code, String message) {
                LogUtil.d("onError");
            }

            // The ad is already shown from onRewardVideoAdLoad, so this callback does not gate
            // display and only logs.
            @Override
            public void onRewardVideoCached() {
                //广告缓存成功回调
                LogUtil.d("onRewardVideoCached");
            }

            //广告物料加载成功回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad is stored before the listener is attached and before the show call, so
                // the static field refers to it for the whole playback.
                LogUtil.d("onRewardVideoAdLoad");
                sRewardVideoAd = ad;
                // The listener is set before showRewardVideoAd below, so it is in place when
                // playback starts.
                sRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        //广告展示回调
                        LogUtil.d("onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        //广告的下载bar点击回调
                        LogUtil.d("onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        //广告完全关闭回调
                        LogUtil.d("onAdClose");
                        // Dropping the reference here ends the window in which sRewardVideoAd is
                        // non-null.
                        sRewardVideoAd = null;
                    }

                    @Override
                    public void onVideoComplete() {
                        //视频播放完成回调
                        LogUtil.d("onVideoComplete");
                        // The reward event depends only on playback finishing. onRewardVerify
                        // below only logs, so its rewardVerify flag and error code are never
                        // checked before the reward is granted.
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventCode.RewardVideoCall));
                    }

                    @Override
                    public void onVideoError() {
                        LogUtil.d("onVideoError");
                        //视频播放失败回调
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                        LogUtil.d("onRewardVerify");
                    }

                    // Skipping is only logged, so it posts nothing itself.
                    @Override
                    public void onSkippedVideo() {
                        LogUtil.d("onSkippedVideo");
                    }

                });
                //在获取到广告后展示
                sRewardVideoAd.showRewardVideoAd(pActivity);
            }
        });
    }

    /**
     * Same flow as showRewardVideo, but the ad is kept only in local scope. The result is reported
     * on close, or on a load error, rather than on completion.
     */
    public static void showFullVideo(Activity pActivity) {

        // The setup matches showRewardVideo, but the slot below sets only the code id and sizes,
        // with no ad count, deep link, reward or orientation.
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //申请部分权限
        ttAdManager.requestPermissionIfNecessary(pActivity);

        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative ttAdNative = ttAdManager.createAdNative(MainApplication.getContext());

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.Full_Video_Id)
                .setExpressViewAcceptedSize(500, 500).setImageAcceptedSize(1080, 1920)
                .build();


        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            // A load error ends the ad step as a close does, so FullVideoCall is posted here too.
            @Override
            public void onError(int code, String message) {
                EventBus.getDefault().post(new MessageEvent(MessageEvent.EventCode.FullVideoCall));
            }

            // The ad is shown right away on pActivity, and nothing outside this callback and its
            // listener references it.
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {

                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtil.d("onAdClose");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtil.d("onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        LogUtil.d("onAdClose");

                        // Completion and skipping only log, so this close event is the single
                        // success signal whether the video finished, was skipped or was closed
                        // early.
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventCode.FullVideoCall));
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtil.d("onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtil.d("onSkippedVideo");
                    }
                });
                //加载完成后展示广告
                ad.showFullScreenVideoAd(pActivity);
            }

            // Nothing waits for caching, because display is already triggered in
            // onFullScreenVideoAdLoad.
            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

}
