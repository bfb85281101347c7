/*
 * Runs three kinds of ads from the ad SDK through one lazily created singleton: reward videos,
 * full-screen interstitial videos and native express ads. Reward and interstitial ads follow the
 * same cycle. A show call opens the loading dialog and arms a 5000 ms timeout, then either plays a
 * cached ad or starts a load that plays the ad when it arrives. Closing the ad, a play error, the
 * timeout, or dismissing the dialog before playback all lead to a reset method, which notifies the
 * caller's listener and preloads the next ad. Failed loads move to the next id and retry up to
 * three times in a row. Native ads are loaded three at a time into a shared static list, and
 * getNativeAd takes them from its front.
 */
package com.zy.timetools.csjAd;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zy.timetools.Constants;
import com.zy.timetools.MainApplication;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.GoogleInfoBean;
import com.zy.timetools.interfaces.FullVideoListener;
import com.zy.timetools.interfaces.RewardVideoListener;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CSJAdUtils {
    /**
     * Used as the postDelayed delay in both show methods. If onAdShow has not arrived 5000 ms
     * after a show call, the matching reset runs, so a reward listener then gets getAward with
     * whatever hadGetReward holds, normally false.
     */
    public static final int LoadingMaxTime = 5000;//广告加载时间 ，超时要不广告机会
    public static final boolean PreloadAd = true;//是否预加载广告
    /**
     * The single loading dialog shared by reward and interstitial shows; showDialog dismisses any
     * previous one before creating a new one.
     */
    private static Dialog mDialog;
    private static CSJAdUtils sCSJAdUtils = null;
    /**
     * getInstance fills every id list with exactly one element, so each index-rotation step in the
     * load methods wraps straight back to 0.
     */
    private static GoogleInfoBean.DataBean mAdInfo = new GoogleInfoBean.DataBean();

    public static String Ad_Id = "YOUR_CSJ_APP_ID"; //app应用id 可以在后台查看
    private static String Splash_Id = "YOUR_SPLASH_AD_ID";//开屏广告id
    private static String Full_Video_Id = "YOUR_FULL_VIDEO_AD_ID";//插屏广告id
    private static String Award_Video_Id = "YOUR_REWARD_VIDEO_AD_ID";//激励视频广告id
    private static String Banner_Id = "YOUR_BANNER_AD_ID";//Banner广告id
    private static String Banner_Id2 = "YOUR_BANNER_AD_ID_2";//Banner广告id
    private static String Native_Id = "YOUR_NATIVE_AD_ID";//原生广告id
    /**
     * Static, unlike the reward and interstitial in-flight flags, which are instance fields.
     */
    private static boolean loadingNativeAd = false;

    private TTFullScreenVideoAd mInterstitialAd;
    private boolean showRewardAd = false;//是否展示激励广告
    private boolean showingRewardAd = false;//激励广告是否正在播放
    private boolean loadingRewardAd = false;//激励广告是否正在加载
    private TTRewardVideoAd mRewardedAd = null;//激励广告
    private RewardVideoListener mRewardVideoListener = null;//激励广告监听器
    /**
     * Set from onRewardVerify, passed to the listener in resetRewardAd, then cleared there and
     * again at the next show call.
     */
    boolean hadGetReward = false;//是否获得奖励
    /**
     * Only ever holds the show timeout; removeCallbacksAndMessages(null) cancels it once the ad
     * starts or the attempt is reset.
     */
    private Handler mRewardHandle = new Handler();
    /**
     * Index into the reward id list, advanced on each load error and put back to 0 by
     * resetRewardAd.
     */
    private int rewardAdIndex = 0;
    private int rewardAdRetry = 0;//激励广告连续失败重试次数

    private Handler mInterstitialHandle = new Handler();
    private boolean showInterstitialAd = false;//是否展示插屏广告
    private boolean showingInterstitialAd = false;//插屏广告是否正在播放
    private boolean loadingInterstitialAd = false;//插屏广告是否正在加载
    private FullVideoListener mFullVideoListener = null;//插屏广告监听器
    private int interstitialAdIndex = 0;
    private int interstitialAdRetry = 0;//插屏广告连续失败重试次数

    /**
     * Ads loaded minus ads handed out, so it normally matches the size of sUnifiedNativeAdList.
     */
    private int nativeCacheNumber = 0;//原生广告当前缓存个数
    private int nativeAdIndex = 0;
    private int nativeAdRetry = 0;//原生广告连续失败重试次数
    /**
     * Stays null until the first successful native load creates it.
     */
    public static List<TTNativeExpressAd> sUnifiedNativeAdList;


    /**
     * The first call builds the instance, whose Handler fields bind to the looper of the calling
     * thread, and fills mAdInfo with the id lists.
     */
    synchronized public static CSJAdUtils getInstance() {
        if (sCSJAdUtils == null) {
            sCSJAdUtils = new CSJAdUtils();

            mAdInfo.setBanner_id(Collections.singletonList(Banner_Id));
            mAdInfo.setInterstitial_id(Collections.singletonList(Full_Video_Id));
            mAdInfo.setReward_id(Collections.singletonList(Award_Video_Id));
            mAdInfo.setNative_id(Collections.singletonList(Native_Id));
        }
        return sCSJAdUtils;
    }


    //加载激励广告
    public void loadRewardVideo(Activity pActivity) {
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        if (loadingRewardAd) {
            // A second call while a load is pending just returns. If a show was requested in the
            // meantime, the pending load still plays the ad, because onRewardVideoAdLoad checks
            // showRewardAd.
            LogUtil.d("广告：激励 不能加载");
            return;
        }
        LogUtil.d("广告：激励 开始加载 " + rewardAdIndex + " " + mAdInfo.getReward_id().get(rewardAdIndex));
        loadingRewardAd = true;
        // Cleared so that showRewardVideos takes the load path until the new ad arrives.
        mRewardedAd = null;
        TTAdManager mTTAdManager = TTAdManagerHolder.get();
        mTTAdManager.requestPermissionIfNecessary(pActivity);
        TTAdNative mTTAdNative = mTTAdManager.createAdNative(pActivity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mAdInfo.getReward_id().get(rewardAdIndex)) //广告位id
                .setAdCount(1) //请求广告数量为1到3条
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(1080, 1920)//这个参数设置即可，不影响模板广告的size
                .setRewardName("图") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setOrientation(1)//必填参数，期望视频的播放方向：竖屏
                .build();
        //step5:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // loadingRewardAd must be cleared before the retry, or the guard at the top would
            // reject it. The retry starts at once with the next id, up to 3 times in a row until
            // a load succeeds. With one id in the list, the index wraps to 0 and the same id is
            // retried.
            @Override
            public void onError(int code, String message) {
                loadingRewardAd = false;
                rewardAdIndex++;
                if (rewardAdIndex >= mAdInfo.getReward_id().size()) {
                    rewardAdIndex = 0;
                }
                // rewardAdRetry is only reset on a successful load. After three failed retries it
                // stays at 3, so a later call, such as the preload in resetRewardAd, makes one
                // attempt and does not retry on failure.
                if (rewardAdRetry < 3) {
                    rewardAdRetry++;
                    loadRewardVideo(pActivity);
                }
            }

            @Override
            public void onRewardVideoCached() {
                LogUtil.d("onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogUtil.d("onRewardVideoAdLoad");
                // Kept here even when no show is pending, so the next showRewardVideos call can
                // play it at once.
                mRewardedAd = ad;
                loadingRewardAd = false;
                rewardAdRetry = 0;
                LogUtil.d("广告：激励 加载成功");
                // True only between showRewardVideos and resetRewardAd; otherwise the ad stays
                // cached with no interaction listener.
                if (showRewardAd) {
                    mRewardedAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            LogUtil.d("广告：激励 开始播放");
                            // Cancels the timeout and marks playback so that neither the timeout
                            // nor a dialog dismissal resets the attempt mid-video.
                            rewardAdShowing();
                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onAdClose() {
                            LogUtil.d("广告：激励 关闭");
                            // Nulled before reset so that resetRewardAd sees no cached ad and
                            // preloads the next one.
                            mRewardedAd = null;
                            resetRewardAd(pActivity);
                        }

                        @Override
                        public void onVideoComplete() {
                            LogUtil.d("广告：激励 播放完成" );
                        }

                        @Override
                        public void onVideoError() {
                            LogUtil.d("广告：激励 播放失败" );
                            mRewardedAd = null;
                            resetRewardAd(pActivity);
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                                   int errorCode, String errorMsg) {
                            LogUtil.d("广告：激励 获得奖励" );
                            // If this fires more than once, the last value wins; it is reported to
                            // the listener only when the ad closes or fails.
                            hadGetReward = rewardVerify;
                        }

                        @Override
                        public void onSkippedVideo() {
                            LogUtil.d("广告：激励 跳过" );
                        }
                    });
                    mRewardedAd.showRewardVideoAd(pActivity);
                }

            }
        });
    }

    //显示激励插屏
    public void showRewardVideos(Activity pActivity, RewardVideoListener pListener) {
        //step8:在获取到广告后展示
        showDialog(pActivity);
        mRewardVideoListener = pListener;
        // Setting this lets a load that is already in flight play the ad as soon as it arrives.
        showRewardAd = true;
        showingRewardAd = false;
        // Cleared so that a reward from an earlier ad cannot leak into this attempt.
        hadGetReward = false;
        // Timeout fallback: if the ad has not started within LoadingMaxTime, the attempt ends and
        // the listener is told.
        mRewardHandle.postDelayed(() -> resetRewardAd(pActivity), LoadingMaxTime);
        // A preloaded ad has no interaction listener yet, because the load path attaches one only
        // while showRewardAd is true, so it is attached here before playing.
        if (mRewardedAd != null) {
            LogUtil.d("广告：激励 已加载 直接播放");
            mRewardedAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {

                    LogUtil.d("广告：激励 开始播放");
                    rewardAdShowing();
                }

                @Override
                public void onAdVideoBarClick() {

                }

                @Override
                public void onAdClose() {
                    LogUtil.d("广告：激励 关闭");
                    mRewardedAd = null;
                    resetRewardAd(pActivity);
                }

                @Override
                public void onVideoComplete() {
                    LogUtil.d("广告：激励 播放完成" );
                }

                @Override
                public void onVideoError() {
                  LogUtil.d("广告：激励 播放失败" );
                    mRewardedAd = null;
                    resetRewardAd(pActivity);
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                           int errorCode, String errorMsg) {

                    LogUtil.d("广告：激励 获得奖励" );
                    hadGetReward = rewardVerify;
                }

                @Override
                public void onSkippedVideo() {
                    LogUtil.d("广告：激励 跳过" );
                }
            });
            mRewardedAd.showRewardVideoAd(pActivity);
        } else {
            // No cached ad, so start a load. If one is already running, the guard returns and that
            // load plays the ad instead.
            loadRewardVideo(pActivity);
        }
    }

    /**
     * Once showingRewardAd is true, the dialog's dismiss listener no longer resets the reward
     * attempt.
     */
    private void rewardAdShowing() {
        LogUtil.d("广告：激励 显示");
        showingRewardAd = true;
        mRewardHandle.removeCallbacksAndMessages(null);
    }

    /**
     * Ends a reward show attempt whatever caused it. The listener is called at most once per
     * attempt because it is nulled right after.
     */
    private void resetRewardAd(Activity activity) {
        LogUtil.d("广告：激励 重置");
        if (mRewardVideoListener != null) {
            mRewardVideoListener.getAward(hadGetReward);
            mRewardVideoListener = null;
        }
        hadGetReward = false;
        // The next load starts again from the first reward id.
        rewardAdIndex = 0;
        // The flags are cleared before hideDialog because dismissing the dialog fires its
        // OnDismissListener, which would call this method again while showRewardAd is true and
        // showingRewardAd is false.
        showRewardAd = false;
        showingRewardAd = false;
        mRewardHandle.removeCallbacksAndMessages(null);
        hideDialog();
        // Preloads only when no ad is cached. When one is still cached, for example after the
        // timeout fired before a cached ad started, nothing loads and the branches below only log
        // which condition matched first.
        if (mRewardedAd == null) {
            LogUtil.d("广告：激励 预加载");
            loadRewardVideo(activity);
        } else if (Constants.IsVip) {
            LogUtil.d("广告：激励 IsVip 不做预加载");
        } else if (mAdInfo == null) {
            LogUtil.d("广告：激励 DataMgr.getInstance().getGoogleInfoBean() == null 不做预加载");
        } else if (mRewardedAd != null) {
            LogUtil.d("广告：激励 mRewardedAd != null 不做预加载");
        }
    }

    //加载插屏广告
    public void loadInterstitialAd(Activity pActivity) {
        // Same single-load guard as the reward path; a pending load plays the ad on arrival if
        // showInterstitialAd was set meanwhile.
        if (loadingInterstitialAd) {
            LogUtil.d("广告：插屏 不能加载");
            return;
        }
        LogUtil.d("广告：插屏 开始加载：" +  interstitialAdIndex + " " + mAdInfo.getInterstitial_id().get(interstitialAdIndex));
        loadingInterstitialAd = true;
        mInterstitialAd = null;
        TTAdManager mTTAdManager = TTAdManagerHolder.get();
        mTTAdManager.requestPermissionIfNecessary(pActivity);
        TTAdNative mTTAdNative = mTTAdManager.createAdNative(pActivity);
        // The requested view size is the whole screen in dp, taken from DpiUtils.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mAdInfo.getInterstitial_id().get(interstitialAdIndex))
                .setExpressViewAcceptedSize(DpiUtils.getDPWidth(), DpiUtils.getDPHeight()) //期望模板广告view的size,单位dp
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.d("广告：插屏 加载失败");
                // Cleared before retrying so the in-flight guard accepts the next attempt. It
                // retries up to 3 times in a row until a load succeeds.
                loadingInterstitialAd = false;
                interstitialAdIndex++;
                if (interstitialAdIndex >= mAdInfo.getInterstitial_id().size()) {
                    interstitialAdIndex = 0;
                }
                // Same retry rule as the reward path: interstitialAdRetry resets only on success,
                // so after three failed retries later loads get one try each.
                if (interstitialAdRetry < 3) {
                    interstitialAdRetry++;
                    loadInterstitialAd(pActivity);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogUtil.d("广告：插屏 加载完成");
                loadingInterstitialAd = false;
                interstitialAdRetry = 0;
                mInterstitialAd = ad;
                // Only plays immediately if a show is pending; otherwise the ad stays cached for
                // showInterstitialAd.
                if (showInterstitialAd) {
                    mInterstitialAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            LogUtil.d("广告：插屏 开始播放");
                            interstitialAdShowing();

                        }

                        @Override
                        public void onAdVideoBarClick() {
                        }

                        @Override
                        public void onAdClose() {
                            LogUtil.d("广告：插屏 关闭");
                            // Nulled before reset so the reset preloads a fresh ad.
                            mInterstitialAd = null;
                            resetInterstitialAd(pActivity);
                        }

                        @Override
                        public void onVideoComplete() {
                            LogUtil.d("广告：插屏 播放完成");
                        }

                        @Override
                        public void onSkippedVideo() {
                            LogUtil.d("广告：插屏 跳过");
                        }
                    });
                    mInterstitialAd.showFullScreenVideoAd(pActivity);
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    //显示插屏
    public void showInterstitialAd(Activity pActivity, FullVideoListener pListener, boolean showDialog) {
        // The listener is stored before the mAdInfo check so that even the early-return path calls
        // its end().
        mFullVideoListener = pListener;
        showInterstitialAd = true;
        // Without the dialog, only the timeout or the ad's own close callback can end the attempt.
        if (showDialog) {
            showDialog(pActivity);
        }
        if (mAdInfo == null) {
            resetInterstitialAd(pActivity);
            return;
        }
        // If onAdShow has not arrived within LoadingMaxTime, the attempt is reset and the
        // listener's end() is called.
        mInterstitialHandle.postDelayed(() -> resetInterstitialAd(pActivity), LoadingMaxTime);
        if (mInterstitialAd != null) {
            LogUtil.d("广告：插屏 有缓存 已加载 直接播放");
            // As with the reward path, a preloaded ad gets its interaction listener only now.
            mInterstitialAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    LogUtil.d("广告：插屏 开始播放");
                    interstitialAdShowing();

                }

                @Override
                public void onAdVideoBarClick() {
                }

                @Override
                public void onAdClose() {
                    LogUtil.d("广告：插屏 关闭");
                    mInterstitialAd = null;
                    resetInterstitialAd(pActivity);
                }

                @Override
                public void onVideoComplete() {
                    LogUtil.d("广告：插屏 播放完成");
                }

                @Override
                public void onSkippedVideo() {
                    LogUtil.d("广告：插屏 跳过");
                }
            });
            mInterstitialAd.showFullScreenVideoAd(pActivity);
        } else {
            loadInterstitialAd(pActivity);
        }
    }

    /**
     * Unlike the reward path, the caller is notified on start through show(), as well as at the
     * end.
     */
    private void interstitialAdShowing() {
        LogUtil.d("广告：插屏 显示");
        showingInterstitialAd = true;
        mInterstitialHandle.removeCallbacksAndMessages(null);
        if (mFullVideoListener != null) {
            mFullVideoListener.show();
        }
    }

    /**
     * Calls end() once per show attempt, whether the ad played, failed to load in time or the
     * dialog was dismissed, then clears the flags before dismissing the dialog.
     */
    private void resetInterstitialAd(Activity activity) {
        LogUtil.d("广告：插屏 重置");
        if (mFullVideoListener != null) {
            mFullVideoListener.end();
            mFullVideoListener = null;
        }
        interstitialAdIndex = 0;
        showInterstitialAd = false;
        showingInterstitialAd = false;
        mInterstitialHandle.removeCallbacksAndMessages(null);
        hideDialog();
        // Preloads only when nothing is cached; the other branches only log.
        if (mInterstitialAd == null) {
            LogUtil.d("广告：插屏 预加载");
            loadInterstitialAd(activity);
        } else if (Constants.IsVip) {
            LogUtil.d("广告：插屏 IsVip 不做预加载");
        } else if (mAdInfo == null) {
            LogUtil.d("广告：插屏 DataMgr.getInstance().getGoogleInfoBean() == null 不做预加载");
        } else if (mInterstitialAd != null) {
            LogUtil.d("广告：插屏 mInterstitialAd != null 不做预加载");
        }

    }

    /**
     * Hands out the oldest cached ad. A refill starts when the list becomes empty, since
     * nativeCacheNumber drops by one for each ad handed out.
     */
    synchronized public TTNativeExpressAd getNativeAd() {
        // Returns null before the first successful load or when every cached ad has been handed
        // out.
        if (sUnifiedNativeAdList == null || sUnifiedNativeAdList.isEmpty())
            return null;
        TTNativeExpressAd ad = sUnifiedNativeAdList.get(0);
        sUnifiedNativeAdList.remove(0);
        nativeCacheNumber--;
        // Example: a load of 3 ads sets nativeCacheNumber to 3; after the third call the list is
        // empty and the count is 0, so a new load of 3 starts.
        if (sUnifiedNativeAdList.isEmpty() && nativeCacheNumber < 3) {
            loadNativeAd();
        }
        return ad;
    }

    //加载原生广告
    public void loadNativeAd() {

        // Static guard shared by every caller; a load already running makes this call a no-op.
        if (loadingNativeAd) {
            LogUtil.d("广告：原生 加载中，不能重复加载");
            return;
        }

        loadingNativeAd = true;

        LogUtil.d("广告：原生 开始加载 "  + nativeAdIndex + " " +mAdInfo.getNative_id().get(nativeAdIndex));

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mAdInfo.getNative_id().get(nativeAdIndex))
                .setSupportDeepLink(true)
                .setAdCount(3)//一次最多只能请求3条广告
                .setExpressViewAcceptedSize(DpiUtils.getDPWidth() - 30, 0) //期望模板广告view的size,单位dp
                .build();
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        // Uses the application context rather than an Activity, so getNativeAd can start a refill
        // without one.
        ttAdManager.requestPermissionIfNecessary(MainApplication.getContext());
        TTAdNative mTTAdNative = ttAdManager.createAdNative(MainApplication.getContext());

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Cleared before retrying with the next id, otherwise the guard would reject the
                // retry. It retries up to 3 times in a row until a load succeeds.
                loadingNativeAd = false;
                LogUtil.d("广告：原生 加载失败 code:" + code + " msg:" + message);
                // Each failure is also reported as an analytics event before the retry.
                EventUtils.sendEvent("native_ad_load_fail");
                nativeAdIndex++;
                if (nativeAdIndex >= mAdInfo.getNative_id().size()) {
                    nativeAdIndex = 0;
                }
                if (nativeAdRetry < 3) {
                    nativeAdRetry++;
                    loadNativeAd();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                loadingNativeAd = false;
                nativeAdRetry = 0;
                // Counts the ads now cached. getNativeAd takes one off for each ad it hands out.
                nativeCacheNumber = nativeCacheNumber + list.size();
                LogUtil.d("广告：原生 加载完成 " + nativeCacheNumber);
                if (sUnifiedNativeAdList == null) {
                    sUnifiedNativeAdList = new ArrayList<>();
                }
                // New ads are appended, so getNativeAd hands out the oldest first.
                sUnifiedNativeAdList.addAll(list);
                // Posted on the default EventBus after the list has grown, so subscribers can ask
                // for ads again.
                EventBus.getDefault().post(new MessageEvent(503));
                // The next load starts again from the first native id.
                nativeAdIndex = 0;
            }
        });
    }

    /**
     * Replaces any earlier dialog instead of stacking a second one.
     */
    private void showDialog(Activity activity) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.loading_dialog);
        // Not cancelable, so the back key cannot close it; it is closed by hideDialog or by
        // replacing it.
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 广告还未播放时对话框被关闭，则重置对应的广告状态
        mDialog.setOnDismissListener(dialogInterface -> {
            // The reward flags are checked first, so if both kinds are pending and neither is
            // playing, only the reward attempt is reset.
            if (showRewardAd && !showingRewardAd) {
                resetRewardAd(activity);
            } else if (showInterstitialAd && !showingInterstitialAd) {
                resetInterstitialAd(activity);
            }

        });
        mDialog.show();
    }

    /**
     * Nulls the field, so repeated calls and a later showDialog do not touch a dialog that was
     * already dismissed.
     */
    private void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

}
