/*
 * Robolectric tests of the home-screen widgets and the services behind them. Each test resets app
 * state, seeds data through DataMgr or SqlUtils, and then either places widgets with
 * ShadowAppWidgetManager or builds the services directly. addCountdown writes a row to djs_tb and
 * reloads DjsMg to find the id that row was given. Ticks counts EventBus events with code 9999,
 * one per refresh pass. The tests read the drawn RemoteViews back as real Views, through
 * getViewFor or apply, and compare the text they show.
 */
package com.zy.timetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.zy.timetools.activitys.MainActivity;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.manager.TomatoMgr;
import com.zy.timetools.services.WidgetDsrListService;
import com.zy.timetools.services.WidgetRefreshService;
import com.zy.timetools.services.WidgetTmtListService;
import com.zy.timetools.services.WidgetTodoListService;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.util.SqlUtils;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.widgets.DsrWidget1x1;
import com.zy.timetools.widgets.DsrWidget2x2;
import com.zy.timetools.widgets.DsrWidget4x4;
import com.zy.timetools.widgets.TmtWidget2x2;
import com.zy.timetools.widgets.ToDoWidget4x4;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The refresh service's tick draws every placed widget from the data, the list services
 * list the rows, and the to-do widget's taps toggle "finished" or open the app.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application mApp;

    public static class Ticks {
        public int count;

        @Subscribe
        public void onEvent(MessageEvent event) {
            // Only code 9999 is counted. The tick test takes each such event as one refresh pass.
            if (event.getCode() == 9999) count++;
        }
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The app's managers are reached through static accessors, so without a reset the rows and
        // ids from an earlier test would carry into this one.
        ShellTest.resetApp();
    }

    /** A countdown {@code days} from today, reminded daily at the current minute. */
    private int addCountdown(String title, int days) {
        // The date is today plus days, so a negative value gives a countdown that has already
        // passed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        int[] now = TimeUtils.getNumberToadyDate();
        Map<String, Object> row = new HashMap<>();
        row.put(DataBaseHelper.DjsTableInfo.title, title);
        row.put(DataBaseHelper.DjsTableInfo.year, c.get(Calendar.YEAR));
        // Calendar months are 0-based, so 1 is added to store 1 to 12.
        row.put(DataBaseHelper.DjsTableInfo.month, c.get(Calendar.MONTH) + 1);
        row.put(DataBaseHelper.DjsTableInfo.date, c.get(Calendar.DAY_OF_MONTH));
        // Hour and minute come from now[3] and now[4], so the reminder falls due in the current
        // minute.
        row.put(DataBaseHelper.DjsTableInfo.hour, now[3]);
        row.put(DataBaseHelper.DjsTableInfo.min, now[4]);
        row.put(DataBaseHelper.DjsTableInfo.remindType, 2);
        row.put(DataBaseHelper.DjsTableInfo.repeatType, 1);
        row.put(DataBaseHelper.DjsTableInfo.isTop, 0);
        row.put(DataBaseHelper.DjsTableInfo.lastAlertTime, 0);
        row.put(DataBaseHelper.DjsTableInfo.defaultColor, "#3f92ff");
        row.put(DataBaseHelper.DjsTableInfo.path, "");
        row.put(DataBaseHelper.DjsTableInfo.mipmap_id, -1);
        SqlUtils.addSQLData("djs_tb", row);
        // Reloading makes the new row, with the id the database assigned, appear in DjsMg's list.
        // If two rows share the title, the first one in the list wins. If none matches, the method
        // returns -1.
        DjsMg.reGetData();
        for (com.zy.timetools.beans.DjsInfo info : DjsMg.getDjsList(false)) {
            if (info.title.equals(title)) return info.id;
        }
        return -1;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tickDrawsEveryPlacedWidgetEachSecond() throws InterruptedException {
        // Index 5 holds the seconds. From second 57 on, the test waits 4 s so the minute turns
        // over first. The countdown then gets the same minute as the first tick, which runs
        // shortly after.
        if (TimeUtils.getNumberToadyDate()[5] >= 57) Thread.sleep(4000); // the reminder minute stays the same
        DataMgr.getInstance().checkHadInitLocalData(); // seeds the tomato clocks and to-dos
        addCountdown("旅行", 30); // id 1's reminder would share id 1002 with the service's notification
        int id = addCountdown("考试", 10);
        // As the checks below show, the top countdown is the one the 1x1 and 2x2 widgets display.
        DjsMg.setTopId(id);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        int w1 = widgets.createWidget(DsrWidget1x1.class, R.layout.widget_dsr_1x1_layout);
        int w2 = widgets.createWidget(DsrWidget2x2.class, R.layout.widget_dsr_2x2_layout);
        int list = widgets.createWidget(DsrWidget4x4.class, R.layout.widget_dsr_4x4_layout);
        int tmt = widgets.createWidget(TmtWidget2x2.class, R.layout.widget_tmt_2x2_layout);
        int todo = widgets.createWidget(ToDoWidget4x4.class, R.layout.widget_todo_4x4_layout);
        // placing a widget starts the refresh service
        assertEquals(WidgetRefreshService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        Ticks ticks = new Ticks();
        EventBus.getDefault().register(ticks);
        // Startup is called with flags 0 and start id 1.
        ServiceController<WidgetRefreshService> controller =
                Robolectric.buildService(WidgetRefreshService.class).create().startCommand(0, 1);
        WidgetRefreshService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Advancing the looper by 0 runs only the work already due, which is the first tick.
        ShellTest.idleFor(0);
        assertEquals(1, ticks.count);
        assertEquals("10", text(widgets.getViewFor(w1), R.id.daysTv));
        assertEquals("考试", text(widgets.getViewFor(w2), R.id.widget_tittle_tv));
        assertEquals("10", text(widgets.getViewFor(w2), R.id.widget_days_tv));
        assertEquals(View.VISIBLE, widgets.getViewFor(list).findViewById(R.id.dsr_lv).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(list).findViewById(R.id.empty_tv).getVisibility());
        assertEquals(TomatoMgr.getInstance().getTomatoClockBeans().get(0).getName(), text(widgets.getViewFor(tmt), R.id.tittle_tv));
        // The count is 0 because the freshly seeded tomato clock has not been run yet.
        assertEquals(String.format(mApp.getString(R.string.item_tomato_tips2), 0), text(widgets.getViewFor(tmt), R.id.times_tv));
        assertEquals(View.VISIBLE, widgets.getViewFor(todo).findViewById(R.id.backlog_lv).getVisibility());
        // the tick's reminder check: the countdown is due this minute
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is looked up under the countdown id plus 1001.
        android.app.Notification alert = shadowOf(nm).getNotification(id + 1001);
        assertTrue(alert.extras.getString(android.app.Notification.EXTRA_TITLE).startsWith("考试"));

        // a change in the data shows on the next second's pass
        Map<String, Object> values = new HashMap<>();
        values.put(DataBaseHelper.DjsTableInfo.title, "面试");
        SqlUtils.updateColumnByID("djs_tb", id, values);
        DjsMg.reGetData();
        // One second later the next pass redraws from the reloaded data, so the 2x2 widget shows
        // the new title.
        ShellTest.idleFor(1000);
        assertEquals(2, ticks.count);
        assertEquals("面试", text(widgets.getViewFor(w2), R.id.widget_tittle_tv));

        // destroying the service ends its loop
        controller.destroy();
        // Three more seconds pass after destroy, and the count staying at 2 shows that no pass
        // ran.
        ShellTest.idleFor(3000);
        assertEquals(2, ticks.count);
        EventBus.getDefault().unregister(ticks);
    }

    @Test
    public void listFactoriesListRowsInTheOrderTheLinksUse() {
        DataMgr.getInstance().checkHadInitLocalData();
        addCountdown("考试", 3);
        DjsMg.setTopId(addCountdown("旅行", -2));
        // The expected titles are the countdown at row 0, the tomato clock at row 2 and the to-do
        // at row 1. 旅行 leads the countdowns although its date is two days past, because it is the
        // top countdown.
        String[] expected = {"旅行", TomatoMgr.getInstance().getTomatoClockBeans().get(2).getName(),
                BacklogMgr.getInstance().getRankBacklogBeans().get(1).getName()};
        // Two countdowns were added, while the tomato and to-do counts come from the seeded data.
        int[] counts = {2, TomatoMgr.getInstance().getTomatoClockBeans().size(), BacklogMgr.getInstance().getRankBacklogBeans().size()};
        int[] rows = {0, 2, 1};
        Class<?>[] services = {WidgetDsrListService.class, WidgetTmtListService.class, WidgetTodoListService.class};
        for (int i = 0; i < 3; i++) {
            @SuppressWarnings("unchecked")
            RemoteViewsService service = Robolectric.buildService((Class<RemoteViewsService>) services[i]).create().get();
            RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
            // onCreate and then onDataSetChanged load the rows. getCount and getViewAt rely on
            // that load.
            factory.onCreate();
            factory.onDataSetChanged();
            assertEquals(counts[i], factory.getCount());
            // apply inflates the RemoteViews into a real View, so the cell's text can be read.
            View row = factory.getViewAt(rows[i]).apply(mApp, new FrameLayout(mApp));
            // The check is startsWith because the cell's title may carry more text after the name.
            assertTrue(text(row, R.id.widget_item_tittle_tv), text(row, R.id.widget_item_tittle_tv).startsWith(expected[i]));
        }
    }

    @Test
    public void todoWidgetTapsToggleFinishedAndOpenTheApp() {
        DataMgr.getInstance().checkHadInitLocalData();
        BacklogBean first = BacklogMgr.getInstance().getRankBacklogBeans().get(0);
        ToDoWidget4x4 widget = new ToDoWidget4x4();
        // do_finish with curr=0 toggles the first to-do in ranked order.
        widget.onReceive(mApp, new Intent(mApp, ToDoWidget4x4.class).setData(Uri.parse("widget://todo?action=do_finish&curr=0")));
        assertTrue(first.isFinish());
        int now = BacklogMgr.getInstance().getRankBacklogBeans().indexOf(first);
        // Once finished, the item moves to index 2, the end of the three-item ranked list.
        assertEquals("finished rank last", 2, now);
        // out of range or not a number: ignored
        widget.onReceive(mApp, new Intent().setData(Uri.parse("widget://todo?action=do_finish&curr=3")));
        widget.onReceive(mApp, new Intent().setData(Uri.parse("widget://todo?action=do_finish&curr=x")));
        assertTrue(first.isFinish());
        // Toggling the item at its new index clears finished again.
        widget.onReceive(mApp, new Intent().setData(Uri.parse("widget://todo?action=do_finish&curr=" + now)));
        assertFalse(first.isFinish());

        // show_todo starts MainActivity and passes on the same URI as its data.
        widget.onReceive(mApp, new Intent().setData(Uri.parse("widget://todo?action=show_todo")));
        Intent open = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("widget://todo?action=show_todo", open.getDataString());
    }
}
