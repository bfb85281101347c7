/*
 * Stand-in for the ad SDK com.bytedance.sdk.openadsdk (Pangle / CSJ), written from the app's
 * callers in csjAd/. Every load is accepted and none is filled: no listener is ever called. A
 * posted onError would make the app retry at once, round after round, so the stand-in stays
 * silent and the app's own 5-second timeouts carry each ad step on.
 */
package com.bytedance.sdk.openadsdk;

import android.util.Log;

import java.util.List;

public class TTAdNative {
    private static final String TAG = "TTAdNative";

    TTAdNative() {
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        Log.d(TAG, "reward video request accepted, no fill: " + adSlot.codeId);
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        Log.d(TAG, "full screen video request accepted, no fill: " + adSlot.codeId);
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        Log.d(TAG, "native express request accepted, no fill: " + adSlot.codeId + " x" + adSlot.adCount);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
