/*
 * Holds app-wide values: fixed strings for request signing, ad slots and broadcast actions, one
 * shared OkHttpClient with 10-second connect, read and write timeouts, and mutable static fields
 * that other classes read and overwrite while the app runs. LANGUAGE, for example, starts as "zh"
 * and is replaced in MainApplication.onCreate.
 */
package com.zy.timetools;

import com.zy.timetools.beans.DetailBgBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 全局常量与运行期状态
 */
public class Constants {

    //接口版本和平台，参与签名
    public static final String API_Version = "1.0";
    public static final String Platform = "android";

    //所有网络请求共用的 OkHttpClient
    public static okhttp3.OkHttpClient OkHttpClient = new okhttp3.OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    //广告位id（旧版 AdUtils 使用）
    public static final String Full_Video_Id = "YOUR_FULL_VIDEO_AD_ID";
    public static final String Award_Video_Id = "YOUR_REWARD_VIDEO_AD_ID";

    //广播 action
    public static final String ALARM_ACTION = "com.zy.timetools.ALARM_ACTION";
    /**
     * Both actions begin with the package name, which keeps them apart from actions that other
     * apps broadcast.
     */
    public static final String MAIN_ACTION = "com.zy.timetools.MAIN_ACTION";

    //是否是vip，只有购买成功后才置为 true
    public static boolean IsVip = false;
    //系统语言，MainApplication 启动时读取，语言切换时由 LanguageReceiver 更新
    public static String LANGUAGE = "zh";
    //是否第一次进入app
    public static boolean FirstInApp = false;
    //打开app次数
    public static int PlayTimes = 0;
    //已添加的倒计时事件数
    public static int Add_Event_Number = 0;
    //本次启动开始番茄钟的次数
    public static int StartTomatoTimes = 0;
    //详情背景列表（旧版 EditActivity 使用）
    public static List<DetailBgBean.DataBean> DetailBGBean = new ArrayList<>();
}
