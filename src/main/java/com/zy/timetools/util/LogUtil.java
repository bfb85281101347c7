/*
 * Writes app logs under one tag. d and i print only while DEBUG is true, and e always prints.
 * String.valueOf turns a null message into "null".
 */
package com.zy.timetools.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
    private static final String TAG = "TimeTools";
    public static boolean DEBUG = true;

    public static void d(String msg) {
        if (DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (DEBUG) Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
