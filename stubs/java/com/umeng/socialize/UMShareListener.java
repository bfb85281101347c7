/*
 * Stand-in for the share/sign-in SDK com.umeng.socialize (Umeng share), written from the app's
 * callers (ShareAction.setCallback): hears when a share is handed on, or that it could not be.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);
}
