/*
 * Widget provider that logs each callback; onEnabled, fired when the first instance of this
 * provider is placed, calls AppUtils.startService and then sends "add_widget_tmt_2x2" via
 * EventUtils.
 */
package com.zy.timetools.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.LogUtil;

public class TmtWidget2x2 extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        LogUtil.d("TmtWidget2x2--->>> onEnabled");
        // The service is started before the event is sent, the reverse of the order used in the
        // other onEnabled methods.
        AppUtils.startService(context);
        EventUtils.sendEvent("add_widget_tmt_2x2");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super must stay so AppWidgetProvider can route the intent to onUpdate, onEnabled and
        // onDisabled.
        super.onReceive(context, intent);
        LogUtil.d("TmtWidget2x2--->>> onReceive");

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtil.d("TmtWidget2x2--->>> onUpdate");

    }

    @Override
    public void onDisabled(Context context) {
        LogUtil.d("TmtWidget2x2--->>> onDisabled");
    }
}
