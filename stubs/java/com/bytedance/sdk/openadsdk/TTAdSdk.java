/*
 * Stand-in for the ad SDK com.bytedance.sdk.openadsdk (Pangle / CSJ), written from the app's
 * callers in csjAd/. Ads are not rebuilt here: the SDK is a plain stand-in that accepts every
 * request and fills none.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/** Entry point: takes the start-up config and hands out the one ad manager. */
public final class TTAdSdk {
    private static final TTAdManager sAdManager = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        Log.d("TTAdSdk", "ad stand-in started for " + config.appName + " (" + config.appId + "), no ads are served");
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
