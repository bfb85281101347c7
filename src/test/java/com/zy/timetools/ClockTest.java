/*
 * Robolectric tests for the clock tab of MainActivity and the screens it opens: the stopwatch, the
 * countdown timer, the tomato-clock list and its editor, the running tomato screen, and that
 * screen's background-music dialog. Each test opens activities through start or launch, which
 * record their controllers so tearDown can close them. The tests advance the paused main looper
 * with idle, runFor or realSleep, and realSleep also lets wall-clock time pass for the parts
 * driven by real time. Assertions read on-screen text, the tomato_tb table through dbRow, and the
 * managers' singletons. A MediaPlayer create listener collects every player, so a test can inspect
 * the newest one.
 */
package com.zy.timetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zy.timetools.activitys.EditTomatoActivity;
import com.zy.timetools.activitys.MainActivity;
import com.zy.timetools.activitys.SecondActivity;
import com.zy.timetools.activitys.TimerActivity;
import com.zy.timetools.activitys.TomatoActivity;
import com.zy.timetools.beans.BgmBean;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.fragments.ClockFragment;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.manager.SecondTimerMgr;
import com.zy.timetools.manager.TomatoMgr;
import com.zy.timetools.services.TimerService;
import com.zy.timetools.services.TomatoBgmService;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.SystemUtils;
import com.zy.timetools.viewHold.CustomBarViewHold;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The clock tab: stopwatch, timer, tomato clocks and running one.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    /**
     * Every controller opened through start. tearDown destroys the ones that are still alive, so
     * no activity carries over into the next test.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    /**
     * The create listener in setUp fills this list in creation order, so the last element is the
     * most recently created player, either the alarm ring or a background track.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<>();
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // The singletons outlive each test's fresh database and preferences: reload and reset.
        TomatoMgr.getInstance().init();
        TimerService.getInstance().setTimerBean(null);
        // Registered before any activity starts, so every player created during the test is
        // captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        // Robolectric has no real service binding, so binding to TomatoBgmService is routed here
        // to the binder of a service instance that Robolectric creates and sets up.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(mContext, TomatoBgmService.class),
                Robolectric.setupService(TomatoBgmService.class).onBind(null));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mControllers) {
            // Skips controllers that a test has already destroyed itself, as the tomato-run test
            // does.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Clears the shared singletons for later tests: the stopwatch is restarted, and the timer
        // bean and the background-music list are dropped.
        SecondTimerMgr.getInstance().restart();
        TimerService.getInstance().setTimerBean(null);
        DataMgr.getInstance().setBacklogBgmBean(null);
    }

    /**
     * setup() takes the activity through create, start and resume. The idle that follows runs work
     * those callbacks posted, such as fragment transactions, before the test touches any views.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mControllers.add(controller);
        idle();
        return controller;
    }

    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return start(cls, intent).get();
    }

    /**
     * Runs only the tasks already due on the paused main looper, without moving its clock. runFor
     * below moves the clock, so delayed messages such as the timer's per-second ticks run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void runFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the real-time clocks (stopwatch thread, tomato loop) move on, then runs the looper. */
    private static void realSleep(long millis) {
        try {
            // Real time must pass here because the looper clock alone does not move these clocks.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Looper time is then advanced by 600 ms, so UI updates posted while the thread slept, and
        // any delayed ones inside that window, actually run.
        runFor(Duration.ofMillis(600));
    }

    /**
     * Searches the fragments attached to the activity. If no ClockFragment is present, it fails
     * with an AssertionError instead of returning null.
     */
    private static View clockPage(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ClockFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("ClockFragment not attached");
    }

    /**
     * Builds each row fresh from the adapter instead of reading laid-out children, so every row is
     * available without measuring the list. Each view is a new instance with the listeners that
     * getView bound to it.
     */
    private static List<View> rows(View page) {
        ListView listView = page.findViewById(R.id.tomato_clock_rv);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            rows.add(listView.getAdapter().getView(i, null, listView));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose entire text equals the given
     * string, or null when the subtree has none.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A RecyclerView creates view holders only during layout: 1080 px exactly by at most 1920 px.
     * Without this, findViewHolderForAdapterPosition would return null and the click would throw.
     */
    private static void clickItem(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** time, remaining, finish_times and bgm of the tomato_tb row with this name, or null. */
    private String dbRow(String name) {
        // Example: a 25-minute clock that was never finished and has no music reads "1500000 1.0 0
        // null". The time is 25 × 60000 ms, the remaining fraction is 1.0, the finish count is 0,
        // and a null bgm string concatenates as "null".
        try (Cursor c = DataBaseHelper.getInstance(mContext).getReadableDatabase().rawQuery(
                "select time, remaining, finish_times, bgm from tomato_tb where name = ?", new String[]{name})) {
            return c.moveToFirst() ? c.getLong(0) + " " + c.getFloat(1) + " " + c.getInt(2) + " " + c.getString(3) : null;
        }
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call checks the next
     * screen that was started. The returned intent is what the tests launch the target activity
     * with.
     */
    private Intent nextStarted(Class<?> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The stopwatch screen is opened from the clock tab. The tab's time field mirrors the running
     * clock, marks are listed newest first, and after a pause the second button clears everything.
     */
    @Test
    public void stopwatchRunsMarksNewestFirstAndResetsWithTabShowingTime() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        View page = clockPage(main);
        page.findViewById(R.id.second_rl).performClick();
        // Launched with the very intent that the tab click started, as the app itself would do.
        SecondActivity second = launch(SecondActivity.class, nextStarted(SecondActivity.class));

        second.findViewById(R.id.start_btn).performClick();
        // 60 ms of real time lets the stopwatch thread move past zero before the display is read.
        realSleep(60);
        String shown = text(second, R.id.clock_tv);
        assertNotEquals("00:00.00", shown);
        assertEquals(shown, text(page, R.id.second_time_tv));

        second.findViewById(R.id.mark_btn).performClick();
        realSleep(30);
        second.findViewById(R.id.mark_btn).performClick();
        idle();
        RecyclerView marks = second.findViewById(R.id.clock_times_rv);
        // Marks were taken about 30 ms apart, and index 0 of getMarkTimes holds the later, larger
        // time. This is the newest-first order.
        assertEquals(2, marks.getAdapter().getItemCount());
        List<Long> times = SecondTimerMgr.getInstance().getMarkTimes();
        assertTrue(times.get(0) > times.get(1));
        // A height spec of 0 is MeasureSpec.UNSPECIFIED, so both mark rows get laid out before
        // getChildAt reads them.
        marks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        marks.layout(0, 0, 1080, 1000);
        // The top row is numbered "02" because the second mark comes first.
        assertEquals("02", text(marks.getChildAt(0), R.id.mark_number_tv));
        assertEquals("01", text(marks.getChildAt(1), R.id.mark_number_tv));

        // Paused: the second button now resets instead of marking.
        second.findViewById(R.id.start_btn).performClick();
        second.findViewById(R.id.mark_btn).performClick();
        idle();
        assertEquals(0, marks.getAdapter().getItemCount());
        assertEquals("00:00.00", text(second, R.id.clock_tv));
        assertEquals("00:00.00", text(page, R.id.second_time_tv));
        assertFalse(SecondTimerMgr.getInstance().isRun());
        // A tick the timer thread sent just before the reset, handled after it, shows nothing.
        java.lang.reflect.Field handler = SecondTimerMgr.class.getDeclaredField("clockHandler");
        // The handler field is private, so reflection is the only way to post to it directly.
        handler.setAccessible(true);
        ((android.os.Handler) handler.get(SecondTimerMgr.getInstance())).sendEmptyMessage(1);
        idle();
        assertEquals("00:00.00", text(second, R.id.clock_tv));
    }

    @Test
    public void timerRefusesZeroThenPresetTicksToZeroNotifiesRingsVibratesAndTapStopsThem() {
        ActivityController<MainActivity> mainController = start(MainActivity.class, null);
        View page = clockPage(mainController.get());
        page.findViewById(R.id.timer_rl).performClick();
        TimerActivity timer = launch(TimerActivity.class, nextStarted(TimerActivity.class));

        // With no time chosen, start only shows a toast, and the service stays idle.
        timer.findViewById(R.id.start).performClick();
        assertEquals(mContext.getString(R.string.toast_set_time_first), ShadowToast.getTextOfLatestToast());
        assertFalse(TimerService.getInstance().isStared());

        // ShadowMediaPlayer needs media info registered for a data source before a player using it
        // can be prepared. The 5000 ms entry covers the first system ring, which the alarm uses.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mContext, SystemUtils.getRingUriList().get(0)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        clickItem(timer.findViewById(R.id.timer_rv), 4); // 泡面, 3 minutes
        assertTrue(TimerService.getInstance().isStared());
        assertEquals(View.VISIBLE, timer.findViewById(R.id.timer_rl).getVisibility());

        // Worked through: 3:00 minus 60 seconds of looper time reads 00:02:00 on the timer screen
        // and on the tab. The tab also shows the preset's name.
        runFor(Duration.ofSeconds(60));
        assertEquals("00:02:00", text(timer, R.id.timer_name_tv));
        assertEquals("00:02:00", text(page, R.id.timer_time_tv));
        assertEquals(mContext.getString(R.string.timer_pm), text(page, R.id.timer_name_tv));

        // Paused time does not count.
        timer.findViewById(R.id.start).performClick();
        // 300 seconds pass while paused, and the display stays at two minutes.
        runFor(Duration.ofSeconds(300));
        assertEquals("00:02:00", text(page, R.id.timer_time_tv));
        timer.findViewById(R.id.start).performClick();
        // After resuming, 120 seconds bring the 2:00 to zero, and the extra second leaves time for
        // the tick that switches to the times-up text.
        runFor(Duration.ofSeconds(121));
        assertEquals(mContext.getString(R.string.times_up), text(timer, R.id.timer_name_tv));
        assertEquals("00:00:00", text(page, R.id.timer_time_tv));

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 123 is posted on the channel named after the package plus "_alarm_123".
        Notification notification = shadowOf(nm).getNotification(123);
        assertNotNull(notification);
        assertEquals(mContext.getPackageName() + "_alarm_123", notification.getChannelId());
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The ring is the last player created, and it loops until it is stopped.
        MediaPlayer ring = mPlayers.get(mPlayers.size() - 1);
        assertTrue(ring.isPlaying());
        assertTrue(ring.isLooping());

        // Tapping the notification opens the timer screen with time_is_up: ring and vibration stop.
        mainController.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        idle();
        Intent up = nextStarted(TimerActivity.class);
        assertTrue(up.getBooleanExtra("time_is_up", false));
        // Opening TimerActivity with that flag ends the vibration and releases the ring. A
        // released player is in the END state.
        launch(TimerActivity.class, up);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
    }

    @Test
    public void tomatoListSeededAddRefusesEmptyNameThenSavesAndMenuDeletes() {
        View page = clockPage(launch(MainActivity.class, null));
        List<String> names = new ArrayList<>();
        for (View row : rows(page)) {
            names.add(text(row, R.id.tittle_tv));
        }
        // The seeded clocks come in the order read, learn, work.
        assertEquals(Arrays.asList(mContext.getString(R.string.read), mContext.getString(R.string.learn),
                mContext.getString(R.string.work)), names);

        page.findViewById(R.id.add_clock).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the name field empty, finish shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.finish).performClick();
        assertEquals(mContext.getString(R.string.tittle_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.tittle_et)).setText("跑步");
        dialog.findViewById(R.id.finish).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // A new clock gets 25 minutes (1500000 ms), a full remaining fraction, no finishes and no
        // music.
        assertEquals("1500000 1.0 0 null", dbRow("跑步"));
        List<View> rows = rows(page);
        assertEquals(4, rows.size());
        // The new clock is listed first, and its tip is formatted with 25 minutes and 0 finishes.
        assertEquals("跑步", text(rows.get(0), R.id.tittle_tv));
        assertEquals(String.format(mContext.getString(R.string.item_tomato_tips), 25, 0), text(rows.get(0), R.id.time_tv));

        // Taps the row's delete menu entry, found by its label. That removes the table row, and
        // the list returns to the seeded three.
        findText(rows.get(0), mContext.getString(R.string.delete)).performClick();
        idle();
        assertNull(dbRow("跑步"));
        assertEquals(3, rows(page).size());
        assertEquals(mContext.getString(R.string.read), text(rows(page).get(0), R.id.tittle_tv));
        // closed tips stay closed on the next start
        page.findViewById(R.id.close).performClick();
        // A freshly launched MainActivity keeps the tips layout hidden once it has been closed.
        assertEquals(View.GONE, clockPage(launch(MainActivity.class, null)).findViewById(R.id.tips_layout).getVisibility());
    }

    @Test
    public void editTomatoRefusesEmptyNameSavesAndDeletes() {
        View page = clockPage(launch(MainActivity.class, null));
        ListView listView = page.findViewById(R.id.tomato_clock_rv);
        // Row 1 is the seeded learn clock, which the editor shows as 45 minutes.
        listView.performItemClick(rows(page).get(1), 1, 1);
        Intent intent = nextStarted(EditTomatoActivity.class);
        EditTomatoActivity edit = launch(EditTomatoActivity.class, intent);
        assertEquals(String.format(mContext.getString(R.string.min), 45), text(edit, R.id.time_tv));

        // The title bar's right-hand text is its save button, reached through the view holder
        // built from the layout.
        CustomBarViewHold bar = new CustomBarViewHold(edit.findViewById(R.id.title_bar_layout));
        ((EditText) edit.findViewById(R.id.tittle_et)).setText("");
        bar.rightTv.performClick();
        assertEquals(mContext.getString(R.string.tittle_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.tittle_et)).setText("背单词");
        // The save goes in place: the row now has the new name with 45 × 60000 = 2700000 ms, and
        // no row keeps the old name.
        bar.rightTv.performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals("2700000 1.0 0 null", dbRow("背单词"));
        assertNull(dbRow(mContext.getString(R.string.learn)));
        assertEquals("背单词", text(rows(page).get(1), R.id.tittle_tv));

        // Reopened with the first intent, which still carries the old name, delete removes the
        // renamed row, leaving two clocks.
        edit = launch(EditTomatoActivity.class, intent);
        edit.findViewById(R.id.delete).performClick();
        idle();
        assertNull(dbRow("背单词"));
        assertEquals(2, rows(page).size());
    }

    @Test
    public void tomatoRunPausesResumesAndFinishingSavesTodaysCount() {
        TomatoClockBean nearlyDone = TomatoMgr.getInstance().getTomatoClockBeans().get(0);
        nearlyDone.setRemaining(0.0001f); // 60 minutes: about 360 ms left
        TomatoMgr.getInstance().refreshBean(nearlyDone);
        View page = clockPage(launch(MainActivity.class, null));
        // Tapping the row's progress area starts TomatoActivity with that clock.
        rows(page).get(0).findViewById(R.id.pro_rl).performClick();
        ActivityController<TomatoActivity> controller = start(TomatoActivity.class, nextStarted(TomatoActivity.class));
        TomatoActivity tomato = controller.get();
        assertEquals(mContext.getString(R.string.running), text(tomato, R.id.state_tv));

        tomato.findViewById(R.id.pause).performClick();
        assertEquals(mContext.getString(R.string.pausing), text(tomato, R.id.state_tv));
        // 500 real ms exceeds the 360 ms left, but the clock is paused, so the screen stays open.
        realSleep(500);
        assertFalse(tomato.isFinishing());

        // The orientation button shows the second action bar, whose pause_2 button resumes the
        // run.
        tomato.findViewById(R.id.orientation).performClick();
        assertEquals(View.VISIBLE, tomato.findViewById(R.id.action_ll_2).getVisibility());
        tomato.findViewById(R.id.pause_2).performClick();
        assertEquals(mContext.getString(R.string.running), text(tomato, R.id.state_tv));
        // The next 500 real ms use up the 360 ms, and the screen finishes.
        realSleep(500);
        assertTrue(tomato.isFinishing());

        // Destroying the screen writes the result: remaining 0.0 with one finish, and the list row
        // shows 60 minutes with 1 done.
        controller.pause().stop().destroy();
        idle();
        assertEquals("3600000 0.0 1 null", dbRow(mContext.getString(R.string.read)));
        assertEquals(String.format(mContext.getString(R.string.item_tomato_tips), 60, 1),
                text(rows(page).get(0), R.id.time_tv));
    }

    // Opened on a new day, then started again later that day: today's counts stay reset.
    @Test
    public void newDayResetsTodaysCountsForLaterStartsToo() {
        TomatoClockBean bean = TomatoMgr.getInstance().getTomatoClockBeans().get(0);
        bean.setFinish_times(2);
        bean.setRemaining(0.5f);
        TomatoMgr.getInstance().refreshBean(bean);
        // last_date is set a full day back, so init treats this start as a new day.
        SharedPreferencesUtil.putLong("last_date", System.currentTimeMillis() - 24 * 3600 * 1000L);
        TomatoMgr.getInstance().init(); // the first start on the new day
        TomatoMgr.getInstance().init(); // a later start reads the table again
        View page = clockPage(launch(MainActivity.class, null));
        // Both the table and the list show today's finish count at 0 and the remaining fraction at
        // 1.0 again.
        assertEquals("3600000 1.0 0 null", dbRow(mContext.getString(R.string.read)));
        assertEquals(String.format(mContext.getString(R.string.item_tomato_tips), 60, 0),
                text(rows(page).get(0), R.id.time_tv));
    }

    @Test
    public void tomatoMusicPlaysChoiceAndLockedTrackNeedsTheRewardAd() {
        String rainUrl = "http://127.0.0.1/a.mp3";
        String wavesUrl = "http://127.0.0.1/b.mp3";
        // Two tracks, with their URLs under "0" and their names under "zhcn".
        BgmBean bgm = new Gson().fromJson("{\"data\":{\"list\":{\"0\":[\"" + rainUrl + "\",\"" + wavesUrl
                + "\"],\"zhcn\":[\"雨声\",\"海浪\"]}}}", BgmBean.class);
        // Flags per track: the first true and the second false. The dialog then shows the lock
        // only on the second.
        bgm.getData().getList().setIsUnClock(new ArrayList<>(Arrays.asList(true, false)));
        DataMgr.getInstance().setBacklogBgmBean(bgm);
        // Both tracks get 60-second media info so their players can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rainUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wavesUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // Opens the third seeded clock, work, directly with its bean.
        Intent intent = new Intent(mContext, TomatoActivity.class)
                .putExtra("bean", TomatoMgr.getInstance().getTomatoClockBeans().get(2));
        ActivityController<TomatoActivity> controller = start(TomatoActivity.class, intent);
        TomatoActivity tomato = controller.get();
        tomato.findViewById(R.id.music).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.bgm_rv);
        // One leading item plus the two tracks, so the tracks sit at positions 1 and 2.
        assertEquals(3, list.getAdapter().getItemCount());
        clickItem(list, 1);
        assertEquals("雨声", text(list.getChildAt(1), R.id.name));
        assertNotEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.lock).getVisibility());
        // The newest player is the one playing the chosen rain track.
        MediaPlayer player = mPlayers.get(mPlayers.size() - 1);
        assertEquals(DataSource.toDataSource(rainUrl), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        dialog.findViewById(R.id.finish).performClick();
        idle();

        // The locked track plays as a preview; without a filled reward ad the choice falls back.
        tomato.findViewById(R.id.music).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        clickItem(dialog.findViewById(R.id.bgm_rv), 2);
        assertEquals(DataSource.toDataSource(wavesUrl), shadowOf(mPlayers.get(mPlayers.size() - 1)).getDataSource());
        dialog.findViewById(R.id.finish).performClick();
        // Confirming the locked track pauses the timer during the reward step.
        assertEquals(mContext.getString(R.string.pausing), text(tomato, R.id.state_tv));
        // After 6 seconds with no ad, the timer runs again and the rain track plays once more.
        runFor(Duration.ofSeconds(6));
        assertEquals(mContext.getString(R.string.running), text(tomato, R.id.state_tv));
        player = mPlayers.get(mPlayers.size() - 1);
        assertEquals(DataSource.toDataSource(rainUrl), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // A timer the user paused stays paused through the locked track's reward step.
        tomato.findViewById(R.id.pause).performClick();
        tomato.findViewById(R.id.music).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        clickItem(dialog.findViewById(R.id.bgm_rv), 2);
        dialog.findViewById(R.id.finish).performClick();
        runFor(Duration.ofSeconds(6));
        // The user's pause holds even after the same 6-second reward step.
        assertEquals(mContext.getString(R.string.pausing), text(tomato, R.id.state_tv));

        // Confirming the dialog untouched keeps the selected track.
        tomato.findViewById(R.id.music).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.finish).performClick();
        idle();
        controller.pause().stop().destroy();
        // Destroying the screen stores the selected track's URL in the work row's bgm column.
        assertTrue(dbRow(mContext.getString(R.string.work)).endsWith(" " + rainUrl));
    }
}
