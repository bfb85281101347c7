/*
 * Keep-alive receiver that starts the app service through AppUtils and logs the action on every
 * broadcast. It then logs boot, shutdown, screen-on, screen-off and unlock events by name.
 * Screen-on also starts the service a second time, while the other listed actions only log.
 */
package com.zy.timetools.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.LogUtil;

public class MyWidgetReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.startService(context);
        LogUtil.d("保活： onReceive  :" + intent.getAction());

        // Actions not listed here match no case and get only the service start and log above.
        switch (intent.getAction()) {
            case Intent.ACTION_BOOT_COMPLETED:
                Log.d("保活", "手机开机了");
                break;
            case Intent.ACTION_SHUTDOWN:
                Log.d("保活", "手机关机了");
                break;
            case Intent.ACTION_SCREEN_ON:
                Log.d("保活", "亮屏");
                AppUtils.startService(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                Log.d("保活", "息屏");
                break;
            case Intent.ACTION_USER_PRESENT:
                Log.d("保活", "手机解锁");
                break;
        }
    }
}
