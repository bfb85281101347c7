/*
 * A foreground service that runs a once-per-second tick on a Handler. Each tick posts
 * SERVICE_SECOND over EventBus and calls DjsMg.checkAllDjsAlert. It then rebuilds every placed
 * MyAppWidget from the DjsInfo saved under "TOP_INFO", showing the days to or since that date plus
 * a picture or a colored initial badge. A second runnable, reposted every 10 ms, starts
 * CancelNotificationService through AppUtils whenever AppUtils.isServiceWork reports it is not
 * running. onStartCommand supplies mContext and the persisted render count. Widget updates are
 * skipped while mContext is null. onDestroy cancels both loops and asks AppUtils to start the
 * service again.
 */
package com.zy.timetools.services;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zy.timetools.MainApplication;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.activitys.MainActivity;
import com.zy.timetools.activitys.MyAppWidget;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.dialogs.ChoicePicDialog;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.DjsMg;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.NotificationUtil;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.TimeUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class WidgetService extends Service {

    /**
     * Set only in onStartCommand. updateWidget treats null as not ready and skips the widget
     * refresh but still reschedules the tick.
     */
    private Context mContext;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service. It
     * carries both loops: message 0 runs updateWidget, which re-arms itself, and a posted runnable
     * watches the other service.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateWidget();//更新桌面小组件
        }
    };
    /**
     * Counts widget renders and is saved under "times" on each render in initView.
     */
    private int times = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = MainApplication.getContext();

        // Reloaded on every start command with -2 as the fallback passed in, so a recreated
        // service continues the saved count.
        times = SharedPreferencesUtil.getInt("times", -2);

        // START_STICKY asks the system to recreate the service after it is killed. The intent,
        // which may then be null, is never read here.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service is promoted to foreground with notification id 1002 before either loop
        // begins.
        startForeground(1002, NotificationUtil.createDefaultNotification().build());

        // The first tick runs as soon as the queue reaches it, and updateWidget then re-arms
        // itself every 1000 ms.
        mHandler.sendEmptyMessage(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!AppUtils.isServiceWork(WidgetService.this, CancelNotificationService.class.getName())) {
                    LogUtil.d("监测 CancelNotificationService 未运行 自动启动");
                    AppUtils.startListenService(WidgetService.this);

                }
                // Reposting every 10 ms runs the check about 100 times a second until onDestroy
                // clears the Handler.
                mHandler.postDelayed(this, 10);
            }
        });
    }

    private void updateWidget() {
        // These run before any context or widget check, so subscribers and alert checks get a tick
        // every second even when no widget is placed.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventCode.SERVICE_SECOND));
        DjsMg.checkAllDjsAlert();

        if (mContext == null) {
            LogUtil.d("跳过执行下一次");
        } else {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), MyAppWidget.class.getName()));

            if (appWidgetIds == null || appWidgetIds.length == 0) {
                LogUtil.d("跳过执行下一次");
            } else {

                LogUtil.d("刷新的widget ids=" + Arrays.toString(appWidgetIds));

                // Each id gets a fresh RemoteViews, and every widget shows the same content
                // because initView reads only the shared TOP_INFO.
                for (int appWidgetId : appWidgetIds) {
                    RemoteViews view = new RemoteViews(getPackageName(), R.layout.widget_layout);
                    initView(MainApplication.getContext(), view);
                    appWidgetManager.updateAppWidget(appWidgetId, view);
                }
            }

        }

        // Rescheduled on every path, including both skip branches, so the loop continues until
        // onDestroy removes pending messages.
        mHandler.sendEmptyMessageDelayed(0, 1000);

    }

    /**
     * Fills convertView in place from the saved top countdown. If none is saved, it only logs and
     * the widget is pushed with the bare layout.
     */
    private void initView(Context context, RemoteViews convertView) {
        DjsInfo topInfo = SharedPreferencesUtil.getObject("TOP_INFO", DjsInfo.class);
        if (topInfo != null && convertView != null) {
            // Increments once per widget per tick. With two widgets placed, the saved count rises
            // by 2 each second.
            times++;
            SharedPreferencesUtil.putInt("times", times);
            Intent jumpIntent = new Intent(context, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one PendingIntent
            // that opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, jumpIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            convertView.setOnClickPendingIntent(R.id.root_ll, pendingIntent);
            //设置倒数日
            convertView.setViewVisibility(R.id.day_num_tv, View.VISIBLE);
            convertView.setViewVisibility(R.id.day, View.VISIBLE);

            // The sign picks the branch below and only the magnitude is displayed. For example, -5
            // shows 5 with the had_past wording and the starting-date label.
            int dayNum = TimeUtils.getDayNumberToSomeDay(topInfo.choice_date);
            convertView.setTextViewText(R.id.day_num_tv, String.valueOf(Math.abs(dayNum)));

            // The leading spaces separate the status word from the title, and the trailing spaces
            // below separate each label from the date.
            String is_today_str = " " + context.getString(R.string.is_today);
            String is_still_str = " " + context.getString(R.string.is_still);
            String had_past_str = " " + context.getString(R.string.had_past);

            String the_target_date_str = context.getString(R.string.the_target_date) + " ";
            String the_starting_date_str = context.getString(R.string.the_starting_date) + " ";

            String title = "";
            String time;
            // For a day count of zero, the number and day views are hidden, leaving only the title
            // and the target date. Titles longer than 16 chars drop to 14sp.
            if (dayNum == 0) {

                if (topInfo.title.length() > 16) {
                    convertView.setTextViewTextSize(R.id.title_tv, TypedValue.COMPLEX_UNIT_SP, 14);
                }

                title = topInfo.title + is_today_str;
                time = the_target_date_str + topInfo.choice_date[0] + "." + topInfo.choice_date[1] + "." + topInfo.choice_date[2];

                convertView.setViewVisibility(R.id.day_num_tv, View.GONE);
                convertView.setViewVisibility(R.id.day, View.GONE);
            } else if (dayNum > 0) {

                // 二进制长度超过8位的字符按两个字符宽度计算
                int chineseCount = 0;
                char[] arr = topInfo.title.toCharArray();
                for (char c : arr) {
                    // The binary string exceeds 8 digits only for chars at or above 256. For
                    // example, 'A' (65) gives 7 digits and is not counted, while a CJK char such
                    // as U+4E2D (20013) gives 15 digits and counts.
                    String str = Integer.toBinaryString(c);
                    if (str.length() > 8) {
                        chineseCount++;
                    }
                }
                // Counted chars weigh double. For example, a 7-char CJK title weighs 14, which is
                // over 12, so it shrinks to 14sp, while 12 ASCII chars weigh 12 and keep the
                // layout size. Each tick starts from a new RemoteViews, so the smaller size
                // applies only while this holds.
                if (chineseCount + topInfo.title.length() > 12) {
                    convertView.setTextViewTextSize(R.id.title_tv, TypedValue.COMPLEX_UNIT_SP, 14);
                }
                title = topInfo.title + is_still_str;
                time = the_target_date_str + topInfo.choice_date[0] + "." + topInfo.choice_date[1] + "." + topInfo.choice_date[2];

            } else {
                // Uses the same weighted-length rule as the future branch, but with the had_past
                // wording and the starting-date label.
                int chineseCount = 0;
                char[] arr = topInfo.title.toCharArray();
                for (char c : arr) {
                    String str = Integer.toBinaryString(c);
                    if (str.length() > 8) {
                        chineseCount++;
                    }
                }
                if (chineseCount + topInfo.title.length() > 12) {
                    convertView.setTextViewTextSize(R.id.title_tv, TypedValue.COMPLEX_UNIT_SP, 14);
                }
                title = topInfo.title + had_past_str;
                time = the_starting_date_str + topInfo.choice_date[0] + "." + topInfo.choice_date[1] + "." + topInfo.choice_date[2];
            }
            convertView.setTextViewText(R.id.title_tv, title);
            convertView.setTextViewText(R.id.date_tv, time);

            // An empty path selects a built-in picture or a badge, and a non-empty path is loaded
            // as the picture.
            if (TextUtils.isEmpty(topInfo.path)) {

                // mipmap_id indexes ChoicePicDialog.head_id, and any value of -1 or below selects
                // the drawn badge.
                if (topInfo.mipmap_id > -1) {
                    convertView.setViewVisibility(R.id.head_iv, View.VISIBLE);
                    convertView.setViewVisibility(R.id.head_tv, View.INVISIBLE);

                    // The bitmap is set on convertView from Glide's callback rather than inline,
                    // with corners rounded by 10dp.
                    Glide.with(context).asBitmap()
                            .load(ChoicePicDialog.head_id[topInfo.mipmap_id])
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10))))
                            .into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    convertView.setImageViewBitmap(R.id.head_iv, resource);
                                }
                            });
                } else {
                    convertView.setViewVisibility(R.id.txt_bg, View.VISIBLE);
                    convertView.setViewVisibility(R.id.head_iv, View.INVISIBLE);
                    convertView.setViewVisibility(R.id.head_tv, View.VISIBLE);
                    // Builds a 43dp square bitmap filled with a 10dp-radius rounded rectangle in
                    // defaultColor, shown behind the title's first letter.
                    Bitmap badgeBitmap = Bitmap.createBitmap(
                            // 设置位图的宽度
                            DpiUtils.dipTopx(43),
                            // 设置位图的高度
                            DpiUtils.dipTopx(43),
                            Bitmap.Config.ARGB_8888
                    );
                    Canvas canvas = new Canvas(badgeBitmap);

                    Paint paint = new Paint();
                    // Color.parseColor throws IllegalArgumentException if defaultColor is not a
                    // color string it can parse, such as "#RRGGBB".
                    paint.setColor(Color.parseColor(topInfo.defaultColor));

                    paint.setStrokeWidth(DpiUtils.dipTopx(10));
                    paint.setStyle(Paint.Style.FILL);

                    paint.setAntiAlias(true); //抗锯齿

                    RectF rect = new RectF(0, 0, DpiUtils.dipTopx(43), DpiUtils.dipTopx(43));
                    canvas.drawRoundRect(rect, DpiUtils.dipTopx(10), DpiUtils.dipTopx(10), paint);

                    convertView.setViewVisibility(R.id.txt_bg, View.VISIBLE);
                    convertView.setImageViewBitmap(R.id.txt_bg, badgeBitmap);
                    // Shows the first char upper-cased. substring(0, 1) throws on an empty title.
                    convertView.setTextViewText(R.id.head_tv, topInfo.title.substring(0, 1).toUpperCase());
                }

            } else {
                // A stored path is loaded through Glide the same way as a built-in picture, with
                // the same 10dp rounding.
                convertView.setViewVisibility(R.id.head_iv, View.VISIBLE);
                convertView.setViewVisibility(R.id.head_tv, View.INVISIBLE);
                Glide.with(context).asBitmap()
                        .load(topInfo.path)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10))))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                convertView.setImageViewBitmap(R.id.head_iv, resource);

                            }
                        });
            }

        } else {
            LogUtil.d("initView  topInfo==null:" + (topInfo == null) + "  convertView == null:" + (convertView == null));
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.d("保活：WidgetService 被skill 需要自启动");
        // Ends both loops of this instance; the started service runs its own from onCreate.
        mHandler.removeCallbacksAndMessages(null);
        // Passing true also removes the foreground notification.
        stopForeground(true);
        // Requests a fresh start of this service, so destroying it leads to a restart through
        // AppUtils.
        AppUtils.startService(this);
    }
}
