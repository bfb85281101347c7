package com.zy.timetools.util;

/**
 * Stand-in for the analytics SDK: the app reports named events here, and they are only logged.
 */
public class EventUtils {

    public static void sendEvent(String eventName) {
        LogUtil.d("统计事件：" + eventName);
    }
}
