/*
 * Initializes the ad SDK at most once and hands out its manager. MainApplication calls init at
 * startup, and get calls init itself with the application context if that has not happened. sInit
 * turns true only after TTAdSdk.init returns.
 */
package com.zy.timetools.csjAd;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zy.timetools.MainApplication;
import com.zy.timetools.util.AppUtils;

/**
 * 广告 SDK 的初始化与 TTAdManager 获取
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static TTAdManager get() {
        if (!sInit) {
            init(MainApplication.getContext());
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (sInit) return;
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(CSJAdUtils.Ad_Id)
                .appName(AppUtils.getAppName())
                .build());
        sInit = true;
    }
}
