/*
 * Posts notifications, each on a channel of its own keyed by the notification id, and for alert
 * notifications also slides a floating overlay window in at the top of the screen. A tap on the
 * overlay stops the ring and vibration, slides the overlay out, opens MainActivity with the
 * notification's URI and removes the notification and its channel. sView and sWindowManager are
 * shared static state: only one overlay can exist at a time, and sView returns to null only after
 * the hide animation finishes. Channel ids follow one scheme, so createNotification and
 * cancelNotification must keep building them the same way.
 */
package com.zy.timetools.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.hjq.permissions.XXPermissions;
import com.zy.timetools.MainApplication;
import com.zy.timetools.R;
import com.zy.timetools.activitys.MainActivity;

public class NotificationUtil {

    public static void sendNotification(String title, String content, int id, boolean isAlert, String uriStr) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(MainApplication.getContext());
        // 创建通知
        Notification notification = createNotification(title, content, id, isAlert, uriStr).build();
        // 通知在点击后自动删除
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 发送通知
        notificationManagerCompat.notify(id, notification);
    }

    public static NotificationCompat.Builder createNotification(String title, String content, int id, boolean isAlert, String uriStr) {
        LogUtil.i(" 发送通知消息：" + content + " - " + id);
        Intent intent;
        intent = new Intent(MainApplication.getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uriStr));
        // Request code 0 is used for every id. With FLAG_UPDATE_CURRENT, an existing PendingIntent
        // whose intent matches, with the same component and the same data URI, is reused and its
        // extras replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // With package p and id 5, the channel is p_alarm_5; cancelNotification rebuilds this
        // exact string to delete it.
        String channelId = MainApplication.getContext().getPackageName() + "_alarm_" + id;
        String channelName = MainApplication.getContext().getPackageName() + "_alarm_notification_" + id;

        int important = NotificationManager.IMPORTANCE_LOW;
        if (isAlert) {
            important = NotificationManager.IMPORTANCE_HIGH;
            xfNotification(intent, id, title, content);
        }
        // 创建通知渠道
        NotificationUtil.createNotificationChannel(channelId, channelName, important);

        return new NotificationCompat.Builder(MainApplication.getContext(), channelId)
                .setContentTitle(title) // 通知标题
                .setContentText(content) // 通知内容
                .setContentIntent(pendingIntent) // 通知点击跳转
                .setSmallIcon(R.mipmap.logo_red_64) // 设置图标 只能纯白色
                .setPriority(isAlert ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true);
    }

    // 创建通知渠道
    public static void createNotificationChannel(String id, String name, int important) {
        // 只在Android O之上需要渠道 8.0应该是26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(id, name, important);

            //重点 如果由于重要等级通知，需要把声音 闪灯 震动关闭掉
            if (important == NotificationManager.IMPORTANCE_MIN) {
                //关闭闪灯
                notificationChannel.enableLights(false);
                //关闭震动
                notificationChannel.enableVibration(false);
                //关闭声音
                notificationChannel.setSound(null, null);
            }else {
                // The pattern waits 100 ms, vibrates for 200 ms and then pauses 300 ms.
                notificationChannel.setVibrationPattern(new long[]{100,200,300});
            }

            notificationManager.createNotificationChannel(notificationChannel);

        }
    }

    /**
     * A silent, minimum-priority builder on a fixed channel. Its id follows the same scheme, so id
     * 1002 passed to createNotification or cancelNotification refers to this channel.
     */
    public static NotificationCompat.Builder createDefaultNotification() {
        String channelId = MainApplication.getContext().getPackageName() + "_alarm_1002";
        String channelName = MainApplication.getContext().getPackageName() + "_alarm_notification_1002";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_NONE keeps notifications on this channel from being shown to the user.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);

            notificationChannel.enableLights(false);
            //关闭震动
            notificationChannel.enableVibration(false);
            //关闭声音
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        return new NotificationCompat.Builder(MainApplication.getContext(), channelId)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setAutoCancel(true);
    }

    public static void cancelNotification(int id) {
        String channelId = MainApplication.getContext().getPackageName() + "_alarm_" + id;
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(MainApplication.getContext());
        // Deleting the channel also removes any notifications still posted on it. Below Android 8
        // there are no channels, so the notification is cancelled by its id too.
        notificationManagerCompat.deleteNotificationChannel(channelId);
        notificationManagerCompat.cancel(id);
    }

    // 悬浮窗
    private static View sView;
    private static WindowManager sWindowManager;

    public static void xfNotification(Intent intent, int id, String title, String content) {

        if (!XXPermissions.isGranted(MainApplication.getContext(), "android.permission.SYSTEM_ALERT_WINDOW")) {
            LogUtil.d("未获得悬浮窗权限");
            return;
        }
        // A new alert that arrives while an overlay is showing or hiding gets no overlay of its
        // own, only its system notification.
        if (sView != null) {
            return;
        }
        if (sWindowManager == null) {
            sWindowManager = (WindowManager) MainApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL passes touches outside the overlay to the windows below, NOT_FOCUSABLE
        // leaves key input with the app in front, and SHOW_WHEN_LOCKED lets the overlay appear
        // over the lock screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        layoutParams.width = DpiUtils.getWidth() - DpiUtils.dipTopx(30);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP|Gravity.CENTER;
        sView = View.inflate(MainApplication.getContext(), R.layout.notification_window, null);
        sWindowManager.addView(sView, layoutParams);

        TextView titleTv = sView.findViewById(R.id.title);
        TextView contentTv = sView.findViewById(R.id.content);
        ImageView logo = sView.findViewById(R.id.logo);
        titleTv.setText(title);
        contentTv.setText(content);
        logo.setImageDrawable(AppUtils.getAppIcon(MainApplication.getContext()));

        // 首先隐藏
        sView.setVisibility(View.INVISIBLE);
        sView.post(() -> showFloatAnim(sView));

        sView.setEnabled(true);
        // Any touch event, including the first down, runs this. Returning true consumes the event.
        sView.setOnTouchListener((view, event) -> {
            // 停止闹钟铃声、震动
            SystemUtils.stopVibrate();
            SystemUtils.stopRing();
            hideFloatView();
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
            // which createNotification sets on this intent.
            MainApplication.getContext().startActivity(intent);
            cancelNotification(id);
            return true;
        });
    }

    //显示动画
    private static void showFloatAnim(View mentionView) {
        if (mentionView == null) return;

        // Slides from one view-height above its place down to 0 over 600 ms, so it enters from the
        // top edge.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(sView, "translationY",
                new float[]{-mentionView.getHeight(), 0});
        objectAnimator.setDuration(600);
        objectAnimator.start();
        sView.setVisibility(View.VISIBLE);
    }

    //隐藏动画
    private static void hideFloatAnim(View mentionView) {
        if (mentionView == null) return;

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(sView,
                "translationY", new float[]{0, -mentionView.getHeight()});
        objectAnimator.setDuration(600);
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The window is removed and sView is cleared only after the slide-out ends, which
                // lets the next alert show a new overlay.
                sWindowManager.removeView(sView);
                sView = null;
            }
        });
    }

    public static void hideFloatView() {
        if (sWindowManager != null && sView != null) {
            // Disabling the view stops its touch listener from running, so touches during the 600
            // ms slide-out do not repeat the tap actions.
            sView.setEnabled(false);
            hideFloatAnim(sView);
        }
    }
}
