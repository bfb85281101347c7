/*
 * Collects static helpers that the rest of the app calls directly. The only shared state is the
 * flag that limits receiver registration to once per process. Most helpers wrap a system call in a
 * version check or a try block. The market and QQ intents catch ActivityNotFoundException and show
 * a toast, the service start uses startForegroundService on O and later, and the settings helpers
 * fall back to the app details screen on older versions.
 */
package com.zy.timetools.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zy.timetools.MainApplication;
import com.zy.timetools.R;
import com.zy.timetools.broadcast.MyWidgetReceive;
import com.zy.timetools.broadcast.NetworkStateReceiver;
import com.zy.timetools.dialogs.PermissionDialog;
import com.zy.timetools.services.WidgetRefreshService;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 应用级工具：服务与广播、应用信息、跳转系统设置/应用市场/QQ、状态栏
 */
public class AppUtils {
    //安装未知来源应用的权限请求码
    public static final int lINSTALL_PACKAGES_REQUEST_CODE = 10086;
    /**
     * Set once per process and never reset in this class, so the receivers stay registered for the
     * life of the process.
     */
    private static boolean sReceiverRegistered = false;

    /**
     * 启动小组件刷新服务。Android O 起以前台服务启动（服务在 onCreate 中 startForeground）。
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, WidgetRefreshService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so callers cannot tell whether the service
            // actually started.
            LogUtil.e("启动服务失败：" + e);
        }
    }

    /**
     * 动态注册只能动态接收的广播：亮屏/息屏/解锁（MyWidgetReceive）和网络变化（NetworkStateReceiver）。
     * Registered once, on the application context, so it outlives the activity that asks.
     */
    public static void registerReceiver(Context context) {
        if (sReceiverRegistered) return;
        // The flag is set before registering, so a second call returns early even if registration
        // below throws.
        sReceiverRegistered = true;
        Context appContext = context.getApplicationContext();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on, screen off and unlock go to one receiver; connectivity changes go to the
        // other.
        appContext.registerReceiver(new MyWidgetReceive(), screenFilter);
        appContext.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * @return 该服务是否正在运行
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        // Checks at most 200 running services. On Android O and later, this call returns only the
        // calling app's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(200);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            // serviceName must be the fully qualified class name, for example
            // WidgetRefreshService.class.getName().
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    public static PackageInfo getAppInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked lookup failure into an unchecked one, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppName() {
        Context context = MainApplication.getContext();
        // Uses the application context, so no Context parameter is needed.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 手机唯一标识：ANDROID_ID；没有时用首次生成并保存的 UUID
     */
    public static String getImei() {
        String id = Settings.Secure.getString(MainApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to the stored id.
        if (id == null || id.isEmpty()) {
            id = SharedPreferencesUtil.getString("PHONE_ID", null);
            if (id == null) {
                // Generated only once: a random UUID with its dashes removed, 32 hex characters,
                // saved under PHONE_ID so later calls return the same value.
                id = UUID.randomUUID().toString().replace("-", "");
                SharedPreferencesUtil.putString("PHONE_ID", id);
            }
        }
        return id;
    }

    /**
     * 文字长度：中文（及其他非 ASCII 字符）算 1，ASCII 字符算 0.5
     */
    public static double getLength(String str) {
        double length = 0;
        if (str == null) return 0;
        for (int i = 0; i < str.length(); i++) {
            // Counts UTF-16 chars, so "ab中" gives 0.5 + 0.5 + 1 = 2.0, and a character outside the
            // BMP is two chars and counts as 2.
            length += str.charAt(i) < 128 ? 0.5 : 1;
        }
        return length;
    }

    //去应用市场评分
    public static void goodPf(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a non-activity context open the store page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context.getString(R.string.no_market));
        }
    }

    //打开QQ与客服聊天
    public static void startQQ(Context context, String qq) {
        // Same pattern as goodPf: the catch shows no_qq when no installed app handles the mqqwpa
        // scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context.getString(R.string.no_qq));
        }
    }

    //隐藏状态栏和虚拟按键（全屏沉浸）
    public static void hideStatusBar(Activity activity) {
        // IMMERSIVE_STICKY keeps the bars hidden, and a swipe shows them only briefly; the LAYOUT
        // flags lay content out under the bars so it does not jump when they appear.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 状态栏文字颜色
     *
     * @param dark true 深色文字（浅色背景），false 浅色文字（深色背景）
     */
    public static void setStatusBarMode(Activity activity, boolean dark) {
        // Below M there is no light-status-bar flag, so nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Starts from the current flags so only the light-status-bar bit changes, and the
            // flags set by hideStatusBar are kept.
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    //是否有悬浮窗权限
    public static boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        // Below M there is no runtime overlay check here, so it reports true.
        return true;
    }

    /**
     * 没有悬浮窗权限时，且用户没有选择不再提示（ALLOW_SHOW_ALERT_WINDOW），弹出去设置的对话框
     */
    public static void checkAlertWindow(Activity activity) {
        // ALLOW_SHOW_ALERT_WINDOW defaults to true, so the dialog keeps appearing until that
        // preference is set to false.
        if (checkFloatPermission(activity) || !SharedPreferencesUtil.getBoolean("ALLOW_SHOW_ALERT_WINDOW", true)) {
            return;
        }
        // Other activities get no dialog, because it needs a support FragmentManager.
        if (activity instanceof FragmentActivity) {
            new PermissionDialog(2, activity.getString(R.string.floating_window_tittle),
                    activity.getString(R.string.floating_window_content))
                    .show(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    //打开本应用的通知设置
    public static void gotoNotificationSetting(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // On O and later, the app's own notification screen is opened by package name; older
            // versions get the app details screen.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    //打开本应用的悬浮窗权限设置
    public static void gotoAlertWindowSetting(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ACTION_MANAGE_OVERLAY_PERMISSION exists from M on; before that, the app details
            // screen is opened instead.
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    /**
     * 安装下载好的新版本 apk（应用外部文件目录下的 update.apk），文件不存在时提示
     */
    public static void installAPKAction(Activity activity) {
        File apk = getUpdateApkFile(activity);
        // A missing file shows a toast and returns, so no installer is launched.
        if (!apk.exists()) {
            ToastUtils.showToast(activity.getString(R.string.update_apk_missing));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private static File getUpdateApkFile(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used then.
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), "update.apk");
    }
}
