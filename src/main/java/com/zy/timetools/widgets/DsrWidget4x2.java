/*
 * Widget provider that logs its callbacks; onEnabled, run when the first instance of this provider
 * is placed, also sends "add_widget_dsr_4x2" via EventUtils and calls AppUtils.startService.
 */
package com.zy.timetools.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.LogUtil;

public class DsrWidget4x2 extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        LogUtil.d("DsrWidget4x2--->>> onEnabled");
        EventUtils.sendEvent("add_widget_dsr_4x2");
        AppUtils.startService(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The log is written before super.onReceive here, so it precedes the log of whichever
        // callback the broadcast is dispatched to.
        LogUtil.d("DsrWidget4x2--->>> onReceive");
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Nothing is drawn in onUpdate; the appWidgetIds array is not used.
        LogUtil.d("DsrWidget4x2--->>> onUpdate");
    }

    @Override
    public void onDisabled(Context context) {
        LogUtil.d("DsrWidget4x2--->>> onDisabled");
    }
}
