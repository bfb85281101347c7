/*
 * Converts dp to px and reports the screen size in px and dp, reading the application context's
 * display metrics again on every call.
 */
package com.zy.timetools.util;

import android.util.DisplayMetrics;

import com.zy.timetools.MainApplication;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class DpiUtils {

    private static DisplayMetrics metrics() {
        return MainApplication.getContext().getResources().getDisplayMetrics();
    }

    public static int dipTopx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 is 27.5, which becomes 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    //屏幕宽度 px
    public static int getWidth() {
        return metrics().widthPixels;
    }

    //屏幕高度 px
    public static int getHeight() {
        return metrics().heightPixels;
    }

    //屏幕宽度 dp
    public static int getDPWidth() {
        // The int cast truncates the dp value. For example, 1080px at density 2.75 is 392.7, which
        // gives 392.
        return (int) (metrics().widthPixels / metrics().density);
    }

    //屏幕高度 dp
    public static int getDPHeight() {
        return (int) (metrics().heightPixels / metrics().density);
    }
}
