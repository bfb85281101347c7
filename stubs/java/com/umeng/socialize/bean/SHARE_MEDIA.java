/*
 * Stand-in for the share/sign-in SDK com.umeng.socialize (Umeng share), written from the app's
 * callers (DetailActivity, MineFragment): the platforms the app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
