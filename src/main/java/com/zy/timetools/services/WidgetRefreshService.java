/*
 * Keeps every home-screen widget of the app current by rebuilding all of them about once a second
 * from a started service. onCreate may move the service to the foreground, then sends the first
 * message to mHandler. Each handled message runs updateWidget, which refreshes data through the
 * manager singletons and compares snapshots in checkTmtData and checkDsrData to set two refresh
 * flags. It then asks AppWidgetManager for the placed instances of eight widget providers, pushes
 * RemoteViews built by the matching init method, and queues the next pass. The check methods write
 * the flags, mDjsInfoArrayList and topInfo that the init methods read, so they must run before any
 * widget is built.
 */
package com.zy.timetools.services;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.zy.timetools.MainApplication;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.activitys.MainActivity;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.manager.TomatoMgr;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.NotificationUtil;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.util.ViewUtils;
import com.zy.timetools.views.RoundProgressView;
import com.zy.timetools.widgets.DsrWidget1x1;
import com.zy.timetools.widgets.DsrWidget2x2;
import com.zy.timetools.widgets.DsrWidget4x1;
import com.zy.timetools.widgets.DsrWidget4x2;
import com.zy.timetools.widgets.DsrWidget4x4;
import com.zy.timetools.widgets.TmtWidget2x2;
import com.zy.timetools.widgets.TmtWidget4x4;
import com.zy.timetools.widgets.ToDoWidget4x4;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * onBind returns null, so the service can only be started, not bound; it runs until onDestroy
 * clears the handler queue.
 */
public class WidgetRefreshService extends Service {
    /**
     * Application context taken from MainApplication. A null value makes updateWidget return
     * before it reschedules itself, so no further pass is queued.
     */
    private Context mContext;
    /**
     * A Handler built without a Looper uses the Looper of the thread that creates it, which is the
     * thread that constructs the service. Every message runs one full pass, whatever its what
     * value; only what 0 is ever sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateWidget();
        }
    };
    /**
     * Snapshot from the previous checkDsrData: the top entry first, then the rest. It is replaced
     * every pass, and initDsr4x1, 4x2 and 4x4 read it to choose between the empty text and the
     * list.
     */
    private List<DjsInfo> mDjsInfoArrayList = new ArrayList<>();
    /**
     * Scratch array, overwritten for each provider in turn within a pass.
     */
    private int[] widget_ids = null;
    private AppWidgetManager appWidgetManager = null;
    /**
     * Rebuilt for every widget id, so each updateAppWidget call carries a complete set of view
     * changes and does not reuse actions from an earlier id.
     */
    private RemoteViews mRemoteViews = null;
    /**
     * Starts true so the first pass tells every list widget to reload its rows.
     */
    private boolean needRefreshDsrList = true;
    private List<DjsInfo> copyDjsInfoList = null;
    /**
     * Entry shown by the 1x1 and 2x2 widgets; null selects their empty-state text.
     */
    private DjsInfo topInfo;


    /**
     * Set by checkTmtData; gates notifyAppWidgetViewDataChanged for the tomato list only, not for
     * the 2x2 tomato widget.
     */
    private boolean needRefreshTmtList = true;
    /**
     * Previous tomato list held in its own ArrayList, so the next pass compares against last
     * second's contents rather than against the list object the manager returned this time.
     */
    private List<TomatoClockBean> oldList = new ArrayList<>();
    private List<TomatoClockBean> copyList = new ArrayList<>();
    /**
     * Scratch references used only inside the comparison loop of checkTmtData.
     */
    private TomatoClockBean mClockBean1;
    private TomatoClockBean mClockBean2;

    /**
     * Scratch references used only inside the comparison loop of checkDsrData.
     */
    private DjsInfo oldDjsInfo;
    private DjsInfo newDjsInfo;


    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered; clients cannot bind to this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = MainApplication.getContext();
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs again and restarts the loop. The intent may be null on such a restart, and this
        // method does not read it.
        return START_STICKY;
    }

    /**
     * Static so other code can check whether the service is running without binding; set in
     * onCreate and cleared in onDestroy.
     */
    public static boolean serviceIsLive;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("启动服务:WidgetDsrService");
        // From API 26 on, the service calls startForeground with notification id 1002 and a
        // notification from NotificationUtil; on earlier versions it stays a plain background
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1002, NotificationUtil.createDefaultNotification().build());
        }
        serviceIsLive = true;
        // The first pass runs when the Looper delivers this message after onCreate returns; each
        // later pass is queued by updateWidget itself.
        mHandler.sendEmptyMessage(0);
    }



    /**
     * One refresh pass. It first makes sure data and context are ready, then runs the checks, then
     * updates each provider's instances, and finally queues the next pass 1000 ms later. An early
     * return skips that last step and ends the loop.
     */
    private void updateWidget() {
        // Falls back to the application context so a pass does not depend on onStartCommand having
        // run before the first message is handled.
        if(mContext == null){
            mContext = MainApplication.getContext();
        }
        if(mContext == null){
            return;
        }
        // Runs before any manager is read below, so the checks and init methods see whatever this
        // call prepares.
        DataMgr.getInstance().checkHadInitData();
        // Posted on the default EventBus on every pass, so subscribers to MessageEvent receive one
        // event with code 9999 about once a second.
        EventBus.getDefault().post(new MessageEvent(9999));
        //倒数日提醒检测
        DjsMg.checkAllDjsAlert();
        // The order matters: both checks must finish before the widget loops, because initDsr4x1,
        // 4x2 and 4x4 read mDjsInfoArrayList, the 1x1 and 2x2 widgets read topInfo, and the loops
        // read both flags.
        checkTmtData();
        checkDsrData();
        // These three empty checks only log; they do not change what the widgets show.
        if (DjsMg.getDjsList(true).isEmpty()) {
            LogUtil.d("倒数日列表为空");
        }
        if (TomatoMgr.getInstance().getTomatoClockBeans().isEmpty()) {
            LogUtil.d("番茄钟列表为空");
        }
        if (BacklogMgr.getInstance().getRankBacklogBeans().isEmpty()) {
            LogUtil.d("待办事项列表为空");
        }
        appWidgetManager = AppWidgetManager.getInstance(mContext);
        if(appWidgetManager == null){
            return;
        }
        // getAppWidgetIds returns the ids of every placed instance of that provider, or an empty
        // array when none is placed, so an unused widget size costs one call per pass.
        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), DsrWidget1x1.class.getName()));
        if (widget_ids != null && widget_ids.length > 0) {
            for (int widgetId : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_dsr_1x1_layout);
                initDsr1x1(this, mRemoteViews);
                appWidgetManager.updateAppWidget(widgetId, mRemoteViews);
            }
        }
        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), DsrWidget2x2.class.getName()));
        if (widget_ids.length > 0) {
            for (int widgetId : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_dsr_2x2_layout);
                initDsr2x2(this, mRemoteViews);
                appWidgetManager.updateAppWidget(widgetId, mRemoteViews);
            }
        }
        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), DsrWidget4x1.class.getName()));//需要RemoteViews的桌面小部件
        if (widget_ids.length > 0) {
            for (int widgetId : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_dsr_4x1_layout);
                initDsr4x1(this, mRemoteViews);
                appWidgetManager.updateAppWidget(widgetId, mRemoteViews);
                // notifyAppWidgetViewDataChanged makes the host call the list factory's
                // onDataSetChanged. It is skipped when checkDsrData found no change, so the rows
                // are not reloaded every second.
                if (needRefreshDsrList) {
                    appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.dsr_lv);//更新桌面小部件
                }
            }

        }
        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), DsrWidget4x2.class.getName()));//需要RemoteViews的桌面小部件
        if (widget_ids.length > 0) {
            for (int widgetId : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_dsr_4x2_layout);
                initDsr4x2(this, mRemoteViews);
                appWidgetManager.updateAppWidget(widgetId, mRemoteViews);
                if (needRefreshDsrList) {
                    appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.dsr_lv);//更新桌面小部件
                }
            }

        }

        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), DsrWidget4x4.class.getName()));//需要RemoteViews的桌面小部件
        if (widget_ids.length > 0) {
            for (int widgetId : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_dsr_4x4_layout);
                initDsr4x4(this, mRemoteViews);
                appWidgetManager.updateAppWidget(widgetId, mRemoteViews);
                if (needRefreshDsrList) {
                    appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.dsr_lv);//更新桌面小部件
                }
            }
        }
        // The tomato 2x2 widget has no collection view, so it is rebuilt in full every pass with
        // no data-changed notice.
        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), TmtWidget2x2.class.getName()));
        if (widget_ids.length > 0) {
            for (int widgetId : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_tmt_2x2_layout);
                initTmt2x2(this, mRemoteViews);
                appWidgetManager.updateAppWidget(widgetId, mRemoteViews);
            }
        }

        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), TmtWidget4x4.class.getName()));
        if (widget_ids.length > 0) {
            for (int widgetId : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_tmt_4x4_layout);
                initTmt4x4(this, mRemoteViews);
                appWidgetManager.updateAppWidget(widgetId, mRemoteViews);
                if (needRefreshTmtList) {
                    appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.tomato_lv);//更新桌面小部件
                }
            }

        }

        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), ToDoWidget4x4.class.getName()));
        if (widget_ids.length > 0) {
            for (int widgetId : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_todo_4x4_layout);
                initTodo4x4(this, mRemoteViews);
                appWidgetManager.updateAppWidget(widgetId, mRemoteViews);
                // The to-do list has no snapshot comparison, so its rows are told to reload on
                // every pass.
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.backlog_lv);//更新桌面小部件
            }
        }
        // The delay is in milliseconds, so the period is one second plus the time the pass itself
        // took; onDestroy removes this pending message to stop the cycle.
        mHandler.sendEmptyMessageDelayed(0, 1000);//循环发送信息，保证及时刷新服务
    }


    /**
     * Compares the manager's tomato list with the previous pass and sets needRefreshTmtList.
     * Example: 3 old items and 4 new ones set the flag without looping; 3 and 3, where item 1's
     * finish_times goes from 2 to 3, set it and stop at index 1; two empty lists leave it false.
     */
    private void checkTmtData() {
        copyList = TomatoMgr.getInstance().getTomatoClockBeans();
        // Cleared before comparing, so a null list from the manager reports no change and leaves
        // oldList as it was.
        needRefreshTmtList = false;
        if (copyList != null) {
            if (oldList.size() != copyList.size()) {
                needRefreshTmtList = true;
            } else {
                if (!copyList.isEmpty()) {
                    // Compares by index, so reordering the same items also counts as a change;
                    // only id, name, finish_times and remaining are checked.
                    for (int i = 0; i < copyList.size(); i++) {
                        mClockBean1 = copyList.get(i);
                        mClockBean2 = oldList.get(i);
                        if (mClockBean1.getId() != mClockBean2.getId()
                                || !mClockBean1.getName().equals(mClockBean2.getName())
                                || mClockBean1.getFinish_times() != mClockBean2.getFinish_times()
                                || mClockBean1.getRemaining() != mClockBean2.getRemaining()) {
                            needRefreshTmtList = true;
                            break;
                        }
                    }
                }
            }
            // Taken after the comparison so the next pass compares against this pass's list.
            oldList = new ArrayList<>();
            oldList.addAll(copyList);
        }
    }

    /**
     * Builds this pass's event list and sets needRefreshDsrList by comparing it with
     * mDjsInfoArrayList. The new list holds DjsMg.getTopInfo() first, followed by
     * getDjsList(true), and stays empty when getDjsList(false) is empty.
     */
    private void checkDsrData() {
        copyDjsInfoList = new ArrayList<>();
        if (DjsMg.getDjsList(false).size() > 0) {
            copyDjsInfoList.add(DjsMg.getTopInfo());
            copyDjsInfoList.addAll(DjsMg.getDjsList(true));
        }
        // Fetched separately from the list, so the 1x1 and 2x2 widgets use it even when
        // copyDjsInfoList is empty; it may be null.
        topInfo = DjsMg.getTopInfo();
        needRefreshDsrList = false;
        // Example: 3 entries last pass and 4 now set the flag at once; 0 and 0 skip the loop and
        // leave it false.
        if (mDjsInfoArrayList.size() != copyDjsInfoList.size()) {
            needRefreshDsrList = true;
        } else {
            if (!mDjsInfoArrayList.isEmpty()) {
                if (!copyDjsInfoList.isEmpty()) {
                    for (int i = 0; i < mDjsInfoArrayList.size(); i++) {
                        oldDjsInfo = mDjsInfoArrayList.get(i);
                        newDjsInfo = copyDjsInfoList.get(i);
                        // Today's date as three numbers, fetched for each entry during the loop.
                        int[] date = TimeUtils.getNumberToadyDate();
                        // Most fields compare old against new entry, but widget_refresh_date
                        // compares the old entry against today. An entry whose stored refresh date
                        // is not today therefore also triggers a list reload even when nothing
                        // else differs.
                        if (oldDjsInfo.id != newDjsInfo.id
                                || !oldDjsInfo.title.equals(newDjsInfo.title)
                                || !oldDjsInfo.path.equals(newDjsInfo.path)
                                ||oldDjsInfo.choice_date[0] != newDjsInfo.choice_date[0]
                                ||oldDjsInfo.choice_date[1] != newDjsInfo.choice_date[1]
                                ||oldDjsInfo.choice_date[2] != newDjsInfo.choice_date[2]
                                ||oldDjsInfo.widget_refresh_date[0] != date[0]
                                ||oldDjsInfo.widget_refresh_date[1] != date[1]
                                ||oldDjsInfo.widget_refresh_date[2] != date[2]
                                ||oldDjsInfo.mipmap_id != newDjsInfo.mipmap_id
                        ) {
                            needRefreshDsrList = true;
                            break;
                        }
                    }
                }
            }
        }
        // The fresh list becomes the snapshot for the next pass and for the init methods called
        // later in this pass.
        mDjsInfoArrayList = copyDjsInfoList;
        // Called at the end of every check, after the comparison has read the old
        // widget_refresh_date values.
        DjsMg.refreshWidgetTime();
    }


    /**
     * Fills the 1x1 widget from topInfo. The days value from TimeUtils.getDayNumberToSomeDay picks
     * one of three layouts, and the whole widget opens MainActivity with the show_dsr query.
     */
    private void initDsr1x1(Context context, RemoteViews remoteViews) {
        if (topInfo != null) {
            remoteViews.setTextViewText(R.id.titleTv, topInfo.title);
            // Visibility and the 22sp size are set first, so the branches below only adjust them
            // and the result depends only on the current days value.
            remoteViews.setViewVisibility(R.id.dayTv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.daysTv, View.VISIBLE);
            remoteViews.setTextViewTextSize(R.id.daysTv, TypedValue.COMPLEX_UNIT_SP, 22);
            int days = TimeUtils.getDayNumberToSomeDay(topInfo.choice_date);
            remoteViews.setTextViewText(R.id.day_num_tv, String.valueOf(Math.abs(days)));
            // Example: days 0 hides dayTv and shows the is_today text at 14sp in daysTv; days -5
            // and days 5 both show 5 with the date label, because both branches use the absolute
            // value.
            if (days == 0) {
                remoteViews.setViewVisibility(R.id.dayTv, View.GONE);
                remoteViews.setTextViewTextSize(R.id.daysTv, TypedValue.COMPLEX_UNIT_SP, 14);
                remoteViews.setTextViewText(R.id.daysTv, context.getString(R.string.is_today));
            } else if (days > 0) {
                remoteViews.setViewVisibility(R.id.dayTv, View.VISIBLE);
                remoteViews.setTextViewText(R.id.daysTv, String.valueOf(days));
                remoteViews.setTextViewText(R.id.dayTv, context.getString(R.string.date));
            } else {
                remoteViews.setViewVisibility(R.id.dayTv, View.VISIBLE);
                remoteViews.setTextViewText(R.id.daysTv, String.valueOf(Math.abs(days)));
                remoteViews.setTextViewText(R.id.dayTv, context.getString(R.string.date));
            }
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The data URI is the only part of these intents that differs between actions;
            // MainActivity receives it as the intent data.
            mainIntent.setData(Uri.parse("widget://dsr?action=show_dsr&curr=0"));
            // PendingIntent identity ignores extras but compares action, data and component.
            // Intents with the same URI and request code 0 therefore share one PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes it in place.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rootFl, mainPendingIntent);
        } else {
            // With no top entry, only the title view stays in use, and it shows the event_is_empty
            // text.
            remoteViews.setViewVisibility(R.id.typeTv, View.GONE);
            remoteViews.setViewVisibility(R.id.dayTv, View.GONE);
            remoteViews.setViewVisibility(R.id.daysTv, View.GONE);
            String emptyText = context.getString(R.string.event_is_empty);
            remoteViews.setTextViewText(R.id.titleTv, emptyText);
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.setData(Uri.parse("widget://dsr?action=show_dsr&curr=0"));
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rootFl, mainPendingIntent);
        }
    }

    /**
     * Fills the 2x2 widget from topInfo. The title, the absolute day count and the formatted
     * chosen date are shown, and a count of 0 becomes the is_today text at 20sp instead of the
     * default 40sp.
     */
    private void initDsr2x2(Context context, RemoteViews remoteViews) {
        if (topInfo != null) {
            remoteViews.setTextViewTextSize(R.id.widget_days_tv, TypedValue.COMPLEX_UNIT_SP, 40);
            int days = TimeUtils.getDayNumberToSomeDay(topInfo.choice_date);
            String title = null, daysText = null;
            if (days == 0) {
                title = topInfo.title;
                remoteViews.setTextViewTextSize(R.id.widget_days_tv, TypedValue.COMPLEX_UNIT_SP, 20);
                daysText = context.getString(R.string.is_today);
            } else if (days > 0) {
                title = topInfo.title;
                daysText = String.valueOf(Math.abs(days));
            } else {
                title = topInfo.title;
                daysText = String.valueOf(Math.abs(days));
            }
            // getDsrDateString formats the three parts of choice_date in order.
            String date = TimeUtils.getDsrDateString(context, topInfo.choice_date[0], topInfo.choice_date[1], topInfo.choice_date[2]);
            remoteViews.setTextViewText(R.id.widget_tittle_tv, title);
            remoteViews.setTextViewText(R.id.widget_days_tv, daysText);
            remoteViews.setTextViewText(R.id.widget_start_date_tv, date);
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.setData(Uri.parse("widget://dsr?action=show_dsr&curr=0"));
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rootFl, mainPendingIntent);
        } else {
            // The empty state blanks the title and date views and puts the empty text, at 20sp, in
            // the days view. Its click opens MainActivity with no data URI.
            String emptyText = context.getString(R.string.event_is_empty);
            remoteViews.setTextViewText(R.id.widget_tittle_tv, "");
            remoteViews.setTextViewTextSize(R.id.widget_days_tv, TypedValue.COMPLEX_UNIT_SP, 20);
            remoteViews.setTextViewText(R.id.widget_days_tv, emptyText);
            remoteViews.setTextViewText(R.id.widget_start_date_tv, "");
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rootFl, mainPendingIntent);
        }
    }

    /**
     * Chooses the empty text or the list from this pass's snapshot. Rows come from
     * WidgetDsrListService through setRemoteAdapter, and the host merges each row's fill-in intent
     * into the template PendingIntent set here.
     */
    private void initDsr4x1(Context context, RemoteViews remoteViews) {
        if (mDjsInfoArrayList == null || mDjsInfoArrayList.isEmpty()) {
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.GONE);
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rootFl, mainPendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.VISIBLE);
            Intent listIntent = new Intent(context, MainActivity.class);
            listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent listPendingIntent = PendingIntent.getActivity(context, 0, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.dsr_lv, listPendingIntent);//样板数据
            remoteViews.setRemoteAdapter(R.id.dsr_lv, new Intent(context, WidgetDsrListService.class));
        }

    }

    /**
     * Same empty-or-list logic as initDsr4x1, applied to the 4x2 layout.
     */
    private void initDsr4x2(Context context, RemoteViews remoteViews) {
        if (mDjsInfoArrayList == null || mDjsInfoArrayList.isEmpty()) {
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.GONE);
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rootFl, mainPendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.VISIBLE);
            Intent listIntent = new Intent(context, MainActivity.class);
            listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent listPendingIntent = PendingIntent.getActivity(context, 0, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.dsr_lv, listPendingIntent);//样板数据
            remoteViews.setPendingIntentTemplate(R.id.dsr_lv, listPendingIntent);//样板数据
            remoteViews.setRemoteAdapter(R.id.dsr_lv, new Intent(context, WidgetDsrListService.class));
        }

    }

    /**
     * Like initDsr4x1, but add_iv is wired before the empty check. The add button therefore opens
     * MainActivity with the add_dsr query whether or not any entries exist.
     */
    private void initDsr4x4(Context context, RemoteViews remoteViews) {
        Intent addIntent = new Intent(context, MainActivity.class);
        addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        addIntent.setData(Uri.parse("widget://dsr?action=add_dsr"));
        // This has a different data URI from the rootFl intent below, so the two views get
        // separate PendingIntents despite sharing request code 0.
        PendingIntent addActivity = PendingIntent.getActivity(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.add_iv, addActivity);

        if (mDjsInfoArrayList == null || mDjsInfoArrayList.isEmpty()) {
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.GONE);
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rootFl, mainPendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.VISIBLE);
            Intent listIntent = new Intent(context, MainActivity.class);
            listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent listPendingIntent = PendingIntent.getActivity(context, 0, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.dsr_lv, listPendingIntent);//样板数据
            remoteViews.setRemoteAdapter(R.id.dsr_lv, new Intent(context, WidgetDsrListService.class));
        }
    }


    /**
     * Shows only the first tomato entry. The progress ring is drawn into a 60dp bitmap, and the
     * texts show the name, the duration in minutes and the finish count.
     */
    private void initTmt2x2(Context context, RemoteViews remoteViews) {
        if (TomatoMgr.getInstance().getTomatoClockBeans().isEmpty()) {
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.content_rl, View.GONE);
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rootFl, mainPendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.content_rl, View.VISIBLE);
            TomatoClockBean clockBean = TomatoMgr.getInstance().getTomatoClockBeans().get(0);
            String name = clockBean.getName();
            // getTime() is divided by 1000 and then by 60 in integer steps. For example, 1,530,000
            // gives 25 minutes, and any leftover seconds are dropped.
            String time = String.format(context.getString(R.string.min), clockBean.getTime() / 1000 / 60);
            String times = String.format(context.getString(R.string.item_tomato_tips2), clockBean.getFinish_times());
            // Draw the remaining progress into a bitmap, since RemoteViews cannot host custom views
            RoundProgressView roundProgressView = new RoundProgressView(this.mContext);
            // dp are converted to pixels so the bitmap and the view's drawing size match on every
            // screen density.
            int wh = DpiUtils.dipTopx(60);
            roundProgressView.setSize(wh, wh);
            roundProgressView.setStartColor(ContextCompat.getColor(context, R.color.green));
            roundProgressView.setEndColor(ContextCompat.getColor(context, R.color.green));
            roundProgressView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_eaeaea));
            roundProgressView.setStrokeWidth(2.5f);
            roundProgressView.setClockwise(true);
            // With a maximum of 1, the filled part is 1 minus getRemaining(); a remaining value of
            // 0.25 fills three quarters of the ring.
            roundProgressView.setMaxPro(1);
            roundProgressView.setCurrentPro(1 - clockBean.getRemaining());
            Bitmap bitmap = ViewUtils.getBitmapByView(roundProgressView, wh, wh);
            remoteViews.setImageViewBitmap(R.id.round_pro_iv, bitmap);
            remoteViews.setTextViewText(R.id.tittle_tv, name);
            remoteViews.setTextViewText(R.id.time_tv, time);
            remoteViews.setTextViewText(R.id.times_tv, times);
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A tap on the widget opens MainActivity with start_tmt and curr=0, which points at
            // the same first entry shown here.
            mainIntent.setData(Uri.parse("widget://tmt?action=start_tmt&curr=0"));
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rootFl, mainPendingIntent);
        }
    }

    /**
     * The root and add-button intents are set before the empty check, so both work with an empty
     * list. Only the list view and its template depend on the manager's data, and its rows come
     * from WidgetTmtListService.
     */
    private void initTmt4x4(Context context, RemoteViews remoteViews) {
        Intent showIntent = new Intent(context, MainActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showIntent.setData(Uri.parse("widget://tmt?action=show_tmt"));
        PendingIntent showActivity = PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rootFl, showActivity);

        Intent addIntent = new Intent(context, MainActivity.class);
        addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        addIntent.setData(Uri.parse("widget://tmt?action=add_tmt"));
        PendingIntent addActivity = PendingIntent.getActivity(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.add_iv, addActivity);
        if (TomatoMgr.getInstance().getTomatoClockBeans().isEmpty()) {
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tomato_lv, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.tomato_lv, View.VISIBLE);
            Intent listIntent = new Intent(context, MainActivity.class);
            listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent listPendingIntent = PendingIntent.getActivity(context, 0, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.tomato_lv, listPendingIntent);//样板数据
            remoteViews.setRemoteAdapter(R.id.tomato_lv, new Intent(context, WidgetTmtListService.class));
        }
    }


    /**
     * Like initTmt4x4, the show and add actions are wired whatever the list holds. The row
     * template here is a broadcast, not an activity.
     */
    private void initTodo4x4(Context context, RemoteViews remoteViews) {
        Intent showIntent = new Intent(context, MainActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showIntent.setData(Uri.parse("widget://todo?action=show_todo"));
        PendingIntent showActivity = PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rootFl, showActivity);

        Intent addIntent = new Intent(context, MainActivity.class);
        addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        addIntent.setData(Uri.parse("widget://todo?action=add_todo"));
        PendingIntent addActivity = PendingIntent.getActivity(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.add_iv, addActivity);


        if (BacklogMgr.getInstance().getRankBacklogBeans().isEmpty()) {
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.backlog_lv, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.backlog_lv, View.VISIBLE);
            PendingIntent listPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(this.mContext, ToDoWidget4x4.class), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.backlog_lv, listPendingIntent);//样板数据
            // Rows come from WidgetTodoListService, and updateWidget tells this list to reload on
            // every pass.
            remoteViews.setRemoteAdapter(R.id.backlog_lv, new Intent(context, WidgetTodoListService.class));
        }
    }

    @Override
    public void onDestroy() {
        // Uses the same version check as onCreate, so stopForeground runs only where
        // startForeground was called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //兼容8.0，去掉导航栏的服务通知 可见
            stopForeground(true);
        }
        // Cleared in onDestroy, with the queued pass removed so the loop ends with the service.
        serviceIsLive = false;
        mHandler.removeCallbacksAndMessages(null);
        LogUtil.d("关闭服务:WidgetDsrService");
    }


}
