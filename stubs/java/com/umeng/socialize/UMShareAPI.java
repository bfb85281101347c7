/*
 * Stand-in for the share/sign-in SDK com.umeng.socialize (Umeng share), written from the app's
 * callers (MainActivity, DetailActivity). Shares go through Android's own share sheet, which
 * returns no result to the app, so there is nothing to finish here.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI sInstance = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
