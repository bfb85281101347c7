/*
 * Adds nothing to WXCallbackActivity; all behavior comes from that inherited class.
 */
package com.zy.timetools.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
