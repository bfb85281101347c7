/*
 * Returns the status bar height from the platform dimen resource. When that resource is absent, it
 * uses 24dp rounded to pixels, for example 72px at density 3.
 */
package com.zy.timetools.util;

import android.content.Context;

public class StatusBarCompat {

    /**
     * @return 状态栏高度 px，系统没有给出时按 24dp
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
