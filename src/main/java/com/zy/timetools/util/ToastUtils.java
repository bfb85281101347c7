package com.zy.timetools.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zy.timetools.MainApplication;

/**
 * Toasts from any thread: network callbacks call these off the main thread, so the toast is posted
 * to the main looper.
 */
public class ToastUtils {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration) {
        if (msg == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MainApplication.getContext(), msg, duration).show();
        } else {
            sHandler.post(() -> Toast.makeText(MainApplication.getContext(), msg, duration).show());
        }
    }
}
