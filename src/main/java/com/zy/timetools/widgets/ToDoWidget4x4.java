package com.zy.timetools.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zy.timetools.activitys.MainActivity;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.LogUtil;

public class ToDoWidget4x4 extends AppWidgetProvider {
    @Override
    public void onEnabled(Context context) {
        LogUtil.d("ToDoWidget4x4--->>> onEnabled");
        AppUtils.startService(context);
        EventUtils.sendEvent("add_widget_todo_4x4");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        LogUtil.d("ToDoWidget4x4--->>> onReceive");
        Uri uri = intent.getData();

        if (null != uri) {
            LogUtil.d("uri:" + uri.toString());
            // 获取协议
            String scheme = uri.getScheme();
            // 获取域名
            String host = uri.getHost();
            if ("widget".equals(scheme) && "todo".equals(host)) {
                // 获取类型
                String action = uri.getQueryParameter("action");
                if ("do_finish".equals(action)) {
                    int curr;
                    try {
                        // A missing curr also lands in the catch, because Integer.parseInt(null)
                        // throws NumberFormatException, so the broadcast is dropped.
                        curr = Integer.parseInt(uri.getQueryParameter("curr"));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // curr indexes the ranked list: with 5 entries, curr=2 toggles the third
                    // entry, while -1 or 5 are ignored.
                    if (curr >= 0 && curr < BacklogMgr.getInstance().getRankBacklogBeans().size()) {
                        BacklogBean bean = BacklogMgr.getInstance().getRankBacklogBeans().get(curr);
                        if (null != bean) {
                            // Toggles rather than sets, so a repeated do_finish for the same index
                            // flips the entry back.
                            bean.setFinish(!bean.isFinish());
                            BacklogMgr.getInstance().refreshBean(bean);
                        }
                    }
                } else if ("show_todo".equals(action)) {
                    Intent i = new Intent(context, MainActivity.class);
                    // Needed because a receiver's Context is not an Activity, and starting an
                    // activity from it requires a new task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(uri);
                    context.startActivity(i);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtil.d("ToDoWidget4x4--->>> onUpdate");
    }

    @Override
    public void onDisabled(Context context) {
        LogUtil.d("ToDoWidget4x4--->>> onDisabled");
    }
}
