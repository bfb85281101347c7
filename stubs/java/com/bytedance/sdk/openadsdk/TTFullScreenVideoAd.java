/*
 * Stand-in for the ad SDK com.bytedance.sdk.openadsdk (Pangle / CSJ), written from the app's
 * callers in csjAd/. A loaded full screen (interstitial) video; the stand-in never loads one.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
