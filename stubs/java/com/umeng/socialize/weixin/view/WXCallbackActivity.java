/*
 * Stand-in for the share/sign-in SDK com.umeng.socialize (Umeng share), written from the app's
 * caller (wxapi.WXEntryActivity). WeChat would open this screen to report a share or sign-in;
 * with no WeChat SDK there is nothing to report, so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
