/*
 * Stand-in for the ad SDK com.bytedance.sdk.openadsdk (Pangle / CSJ), written from the app's
 * callers in csjAd/. Got from TTAdSdk.getAdManager().
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    /** The real SDK asks for phone-state and location here; the stand-in needs none. */
    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
