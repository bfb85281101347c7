/*
 * Robolectric tests for the app's start-up, base activity, database, countdown and text helpers,
 * driving the paused main looper by hand so that posted work, dialog dismissals and timeouts run
 * at chosen virtual times. Activities are built with Robolectric and taken through their lifecycle
 * by an ActivityController. Rows are written through SqlUtils.addSQLData as column-name maps and
 * read back through selectAllFormTable, which returns a bean type per table. Countdown dates are
 * derived from the current clock, so the assertions rest on day offsets rather than fixed dates.
 */
package com.zy.timetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.zy.timetools.activitys.KfActivity;
import com.zy.timetools.activitys.SplashActivity;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.csjAd.CSJAdUtils;
import com.zy.timetools.dialogs.AgreementDialog;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.SqlUtils;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base the app stands on: the start-up agreement and ad fallbacks, BaseActivity's event
 * wiring, the database schema, the countdown date rules and the time texts.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * Runs every task already due on the main looper without moving the virtual clock, so posted
     * callbacks and fragment commits take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the virtual clock forward by the given milliseconds and runs each task that falls due
     * on the way; the tests use it to step across timeouts.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the first AgreementDialog among the activity's fragments, or null when none is
     * attached, so a caller that dereferences the result fails if the splash screen never showed
     * it.
     */
    private static AgreementDialog agreementDialog(SplashActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgreementDialog) return (AgreementDialog) f;
        }
        return null;
    }

    @Test
    public void splashDisagreeLeavesWithoutFlag() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog fragment is committed through the main looper, so it is only found after
        // idling.
        idle();
        agreementDialog(splash).getDialog().findViewById(R.id.disagree).performClick();
        idle();
        assertTrue(splash.isFinishing());
        // Reading with a default of false proves no true value was stored for the agreement flag.
        assertFalse(SharedPreferencesUtil.getBoolean("HAD_READ_AGREEMENT", false));
        // Disagreeing must end start-up before any runtime permission is requested.
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }

    // The reward and interstitial steps end after 5 s unfilled and hand control back, dialog gone.
    @Test
    public void adStepsFallBackAfterFiveSeconds() {
        ActivityController<KfActivity> controller = Robolectric.buildActivity(KfActivity.class).setup();
        KfActivity activity = controller.get();
        // One-element array so the lambda can write the result; null means the callback has not
        // run yet.
        Boolean[] award = {null};
        CSJAdUtils.getInstance().showRewardVideos(activity, finish -> award[0] = finish);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // 4900 ms then 200 ms more gives 5100 ms, bracketing the 5000 ms wait: at 4900 nothing has
        // fired, and after 5100 the callback has reported false and the loading dialog is closed.
        idleFor(4900);
        assertNull(award[0]);
        idleFor(200);
        assertEquals(Boolean.FALSE, award[0]);
        assertFalse(loading.isShowing());

        int[] ends = {0};
        CSJAdUtils.getInstance().showInterstitialAd(activity, new com.zy.timetools.interfaces.FullVideoListener() {
            @Override
            public void show() {
            }

            @Override
            public void end() {
                ends[0]++;
            }
        }, true);
        // Eleven seconds of virtual time pass the interstitial wait; the count checks that end()
        // fires exactly once, not once per retry.
        idleFor(11000);
        assertEquals("end() once, after the wait", 1, ends[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Tearing the activity down keeps its registrations from leaking into later tests.
        controller.pause().stop().destroy();
    }

    // BaseActivity: events reach eventBusCall while alive; the app counts as foreground meanwhile.
    @Test
    public void activityGetsEventsAndForegroundWhileAlive() {
        // Before any activity starts, the application reports background; setup() flips this.
        assertTrue(MainApplication.appIsBackground());
        ActivityController<KfActivity> controller = Robolectric.buildActivity(KfActivity.class).setup();
        KfActivity activity = controller.get();
        assertFalse(MainApplication.appIsBackground());
        assertNotNull(activity.findViewById(R.id.title_bar_layout));
        // The event is handled on the main thread, so idling is needed before the finish can be
        // seen.
        EventBus.getDefault().post(new MessageEvent(100));
        idle();
        assertTrue("event 100 closes the feedback screen", activity.isFinishing());
        controller.pause().stop().destroy();
        // After destroy the activity must no longer be registered with the default bus, and the
        // app is back in background.
        assertFalse(EventBus.getDefault().isRegistered(activity));
        assertTrue(MainApplication.appIsBackground());
    }

    // Every column the managers write is a column SqlUtils reads back.
    @Test
    public void schemaRoundTripsAllThreeTables() {
        // Map keys are column names; values mix Integer, Long and String to cover each column
        // type.
        Map<String, Object> djs = new HashMap<>();
        djs.put(DataBaseHelper.DjsTableInfo.title, "生日");
        djs.put(DataBaseHelper.DjsTableInfo.year, 2030);
        djs.put(DataBaseHelper.DjsTableInfo.month, 5);
        djs.put(DataBaseHelper.DjsTableInfo.date, 6);
        djs.put(DataBaseHelper.DjsTableInfo.hour, 7);
        djs.put(DataBaseHelper.DjsTableInfo.min, 8);
        djs.put(DataBaseHelper.DjsTableInfo.repeatType, 3);
        djs.put(DataBaseHelper.DjsTableInfo.remindType, 4);
        djs.put(DataBaseHelper.DjsTableInfo.isTop, 1);
        // 123456789012 exceeds the int range, so this checks the column keeps a full long.
        djs.put(DataBaseHelper.DjsTableInfo.lastAlertTime, 123456789012L);
        djs.put(DataBaseHelper.DjsTableInfo.defaultColor, "#82a8b0");
        djs.put(DataBaseHelper.DjsTableInfo.mipmap_id, 2);
        djs.put(DataBaseHelper.DjsTableInfo.path, "p");
        djs.put(DataBaseHelper.DjsTableInfo.detail_bg_id, "bg");
        djs.put(DataBaseHelper.DjsTableInfo.widget_year, 2029);
        djs.put(DataBaseHelper.DjsTableInfo.widget_month, 1);
        djs.put(DataBaseHelper.DjsTableInfo.widget_date, 2);
        SqlUtils.addSQLData("djs_tb", djs);
        List<DjsInfo> infos = SqlUtils.selectAllFormTable("djs_tb");
        assertEquals(1, infos.size());
        DjsInfo info = infos.get(0);
        // isTop written as 1 reads back as true, and the three widget columns fill
        // widget_refresh_date.
        assertEquals("生日|2030-5-6|7:8|3|4|true|123456789012|#82a8b0|2|p|bg|2029-1-2",
                info.title + "|" + info.choice_date[0] + "-" + info.choice_date[1] + "-" + info.choice_date[2]
                        + "|" + info.choice_time[0] + ":" + info.choice_time[1] + "|" + info.repeatType + "|"
                        + info.remindType + "|" + info.isTop + "|" + info.lastAlertTime + "|" + info.defaultColor
                        + "|" + info.mipmap_id + "|" + info.path + "|" + info.detail_bg_id + "|"
                        + info.widget_refresh_date[0] + "-" + info.widget_refresh_date[1] + "-" + info.widget_refresh_date[2]);

        Map<String, Object> todo = new HashMap<>();
        todo.put(DataBaseHelper.BacklogTbInfo.name, "买菜");
        todo.put(DataBaseHelper.BacklogTbInfo.year, 2030);
        todo.put(DataBaseHelper.BacklogTbInfo.month, 2);
        todo.put(DataBaseHelper.BacklogTbInfo.date, 3);
        todo.put(DataBaseHelper.BacklogTbInfo.hour, 4);
        todo.put(DataBaseHelper.BacklogTbInfo.min, 5);
        todo.put(DataBaseHelper.BacklogTbInfo.remind_type, 2);
        // is_finish 1 reads back as true and is_ring 0 as false.
        todo.put(DataBaseHelper.BacklogTbInfo.is_finish, 1);
        todo.put(DataBaseHelper.BacklogTbInfo.is_ring, 0);
        SqlUtils.addSQLData("backlog_tb", todo);
        BacklogBean bean = (BacklogBean) SqlUtils.selectAllFormTable("backlog_tb").get(0);
        assertEquals("买菜 2030-2-3 4:5 2 true false", bean.getName() + " " + bean.getYear() + "-" + bean.getMonth()
                + "-" + bean.getDate() + " " + bean.getHour() + ":" + bean.getMin() + " " + bean.getRemind_type()
                + " " + bean.isFinish() + " " + bean.isRing());

        Map<String, Object> tomato = new HashMap<>();
        tomato.put(DataBaseHelper.TomatoTbInfo.name, "专注");
        tomato.put(DataBaseHelper.TomatoTbInfo.source_id, 3);
        tomato.put(DataBaseHelper.TomatoTbInfo.time, 1500000L);
        // 0.25 is exact in float, so its text compares reliably.
        tomato.put(DataBaseHelper.TomatoTbInfo.remaining, 0.25f);
        tomato.put(DataBaseHelper.TomatoTbInfo.finish_times, 2);
        tomato.put(DataBaseHelper.TomatoTbInfo.bgm, "rain");
        SqlUtils.addSQLData("tomato_tb", tomato);
        TomatoClockBean clock = (TomatoClockBean) SqlUtils.selectAllFormTable("tomato_tb").get(0);
        assertEquals("专注 3 1500000 0.25 2 rain", clock.getName() + " " + clock.getBg_source_id() + " "
                + clock.getTime() + " " + clock.getRemaining() + " " + clock.getFinish_times() + " " + clock.getBgm());
    }

    // A database without the to-do table, as an older version left it: the first lookup creates
    // the table, so the to-do list seeds and keeps its rows; selectByValue returns the matches.
    @Test
    public void missingTableIsCreatedAndSelectByValueReadsMatches() {
        // Dropping the table leaves the database without it, as an earlier schema would.
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("drop table backlog_tb");
        BacklogMgr.getInstance().init();
        // Init creates the table again and seeds three default rows, which the ranked list also
        // holds.
        assertEquals(3, SqlUtils.selectAllFormTable("backlog_tb").size());
        assertEquals(3, BacklogMgr.getInstance().getRankBacklogBeans().size());

        String name = RuntimeEnvironment.getApplication().getString(R.string.default_todo_tittle_2);
        Map<String, Object> where = new HashMap<>();
        where.put(DataBaseHelper.BacklogTbInfo.name, name);
        // selectByValue returns raw row maps rather than beans, hence the cast to Map when reading
        // a column.
        List<Object> rows = SqlUtils.selectByValue("backlog_tb", where);
        assertEquals(1, rows.size());
        assertEquals(name, ((Map<?, ?>) rows.get(0)).get(DataBaseHelper.BacklogTbInfo.name));
    }

    /**
     * The long literal keeps the multiplication in long arithmetic; for 5 days that is 432,000,000
     * ms added to now.
     */
    private static int[] dayFromToday(int days) {
        return TimeUtils.getDateArrayFromMillisecond(System.currentTimeMillis() + days * 86400000L);
    }

    /**
     * Only title, date and repeat type are set; every other column takes its table default.
     */
    private static void addDjs(String title, int[] date, int repeatType) {
        Map<String, Object> map = new HashMap<>();
        map.put(DataBaseHelper.DjsTableInfo.title, title);
        map.put(DataBaseHelper.DjsTableInfo.year, date[0]);
        map.put(DataBaseHelper.DjsTableInfo.month, date[1]);
        map.put(DataBaseHelper.DjsTableInfo.date, date[2]);
        map.put(DataBaseHelper.DjsTableInfo.repeatType, repeatType);
        SqlUtils.addSQLData("djs_tb", map);
    }

    /**
     * Linear search by title over the current list; returns null when no entry matches.
     */
    private static DjsInfo find(String title) {
        for (DjsInfo info : DjsMg.getDjsList(false)) {
            if (info.title.equals(title)) return info;
        }
        return null;
    }

    // Day counts by calendar day, and a weekly repeat moves a past date one week on.
    @Test
    public void countdownDaysAndRepeats() {
        assertEquals(0, TimeUtils.getDayNumberToSomeDay(dayFromToday(0)));
        assertEquals(5, TimeUtils.getDayNumberToSomeDay(dayFromToday(5)));
        assertEquals(-3, TimeUtils.getDayNumberToSomeDay(dayFromToday(-3)));
        int[] left = TimeUtils.getTimeToSomeDay(dayFromToday(1));
        // A date one day ahead leaves zero whole days and non-negative hours, minutes and seconds,
        // with hours below 24.
        assertTrue(left[0] == 0 && left[1] >= 0 && left[1] < 24 && left[2] >= 0 && left[3] >= 0);
        int[] past = TimeUtils.getTimeToSomeDay(dayFromToday(-2));
        // For a past date every part is zero or negative, with the day part at most -1.
        assertTrue(past[0] <= -1 && past[1] <= 0 && past[2] <= 0 && past[3] <= 0);

        // Both entries start three days ago; repeat type 2 is weekly and 1 does not repeat.
        addDjs("weekly", dayFromToday(-3), 2);
        addDjs("once", dayFromToday(-3), 1);
        // Load, let the overtime check rewrite expired repeating dates, then load again to read
        // the stored result.
        DjsMg.reGetData();
        DjsMg.checkAllDjsIsOvertime();
        DjsMg.reGetData();
        // Weekly moves -3 by seven days to 4; the single entry stays at -3.
        assertEquals(4, TimeUtils.getDayNumberToSomeDay(find("weekly").choice_date));
        assertEquals(-3, TimeUtils.getDayNumberToSomeDay(find("once").choice_date));

        // Marking an entry as top stores it as an object under the TOP_INFO preference key.
        DjsMg.setTopId(find("once").id);
        assertEquals("once", SharedPreferencesUtil.getObject("TOP_INFO", DjsInfo.class).title);
    }

    // Texts of the timer, tomato clock and stopwatch.
    @Test
    public void timeTexts() {
        // 1 h 2 min 3 s is 3,723,000 ms, shown as zero-padded hours, minutes and seconds.
        assertEquals("01:02:03", TimeUtils.getTimerString(TimeUtils.getMillisecondFromTime(1, 2, 3)));
        assertEquals("25:00", TimeUtils.getTomatoTimeString(25 * 60000L));
        // 62350 ms is 1 min 2.35 s, shown with two hundredths digits; 3723450 ms reaches an hour,
        // so an hours field is added in front.
        assertEquals("01:02.35", TimeUtils.getSecondTimeString(62350));
        assertEquals("01:02:03.45", TimeUtils.getSecondTimeString(3723450));
        assertEquals("09:05", TimeUtils.getClockString(9, 5));
        assertTrue(TimeUtils.isTomorrow(System.currentTimeMillis() + 86400000L));
        assertFalse(TimeUtils.isToday(System.currentTimeMillis() - 86400000L));
    }

    // The title length rule, and the off-main-thread toasts of the network callbacks.
    @Test
    public void lengthRuleAndToasts() throws Exception {
        // Seven CJK characters stay within 7 and eight exceed it, while fourteen ASCII letters
        // also stay within 7, so a Latin letter counts less than a CJK character.
        assertFalse(AppUtils.getLength("一二三四五六七") > 7);
        assertTrue(AppUtils.getLength("一二三四五六七八") > 7);
        assertFalse(AppUtils.getLength("abcdefghijklmn") > 7);

        // The toast is raised on a worker thread; joining and then idling runs whatever it posted
        // to the main looper before the text is checked.
        Thread worker = new Thread(() -> ToastUtils.showToast("网络不可用"));
        worker.start();
        worker.join();
        idle();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
    }
}
