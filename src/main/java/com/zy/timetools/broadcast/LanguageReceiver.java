/*
 * Starts the app service through AppUtils on every broadcast. When the system locale changes, it
 * also refreshes the cached language in Constants.LANGUAGE and logs it.
 */
package com.zy.timetools.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zy.timetools.Constants;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.SystemUtils;

import java.util.Objects;

public class LanguageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The service start comes before the action check, so every received action triggers it.
        AppUtils.startService(context);
        // Objects.equals handles a null action without throwing and simply skips the update.
        if (Objects.equals(intent.getAction(), Intent.ACTION_LOCALE_CHANGED)) {
            Constants.LANGUAGE = SystemUtils.getSystemLanguage();
            LogUtil.d("系统语言：" + Constants.LANGUAGE);
        }
    }
}
