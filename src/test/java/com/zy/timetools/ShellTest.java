package com.zy.timetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zy.timetools.activitys.DetailActivity;
import com.zy.timetools.activitys.EditBacklogActivity;
import com.zy.timetools.activitys.KfActivity;
import com.zy.timetools.activitys.MainActivity;
import com.zy.timetools.activitys.MonthVipActivity;
import com.zy.timetools.activitys.SplashActivity;
import com.zy.timetools.activitys.TomatoActivity;
import com.zy.timetools.activitys.WidgetActivity;
import com.zy.timetools.activitys.YearVipActivity;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.broadcast.MyWidgetReceive;
import com.zy.timetools.broadcast.NetworkStateReceiver;
import com.zy.timetools.dialogs.AddNewClockDialog;
import com.zy.timetools.dialogs.AgreementDialog;
import com.zy.timetools.dialogs.PfDialog;
import com.zy.timetools.interfaces.NetChangeListener;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.manager.TomatoMgr;
import com.zy.timetools.services.WidgetRefreshService;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.util.NotificationUtil;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.views.CustomScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Start-up, rating, help and VIP pages, the widget deep links (MainActivity.checkIntent),
 * NotificationUtil and the system broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The application of the current test, taken in setUp, used for system services and shadow
     * queues.
     */
    private Application mApp;

    /** Singletons outlive a test's application: each test starts on a fresh database and caches. */
    static void resetApp() throws Exception {
        // Each row names an owning class, a static field and the value to put back: null makes the
        // next getInstance build afresh, DjsList gets a new empty list, sReceiverRegistered false
        // lets receivers register again, and sLastClickTime 0 clears the click guard.
        for (Object[] f : new Object[][]{{DataBaseHelper.class, "sInstance", null}, {DataMgr.class, "sDataMgr", null},
                {TomatoMgr.class, "sTomatoMgr", null}, {BacklogMgr.class, "sBacklogMgr", null},
                {DjsMg.class, "topInfo", null}, {DjsMg.class, "DjsList", new ArrayList<>()},
                {AppUtils.class, "sReceiverRegistered", false}, {NotificationUtil.class, "sView", null},
                {NotificationUtil.class, "sWindowManager", null}, {com.zy.timetools.util.ViewUtils.class, "sLastClickTime", 0L}}) {
            // getDeclaredField throws if a listed field is renamed or removed, so setUp fails
            // loudly instead of leaking state.
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        Constants.IsVip = false;
    }

    static void idleFor(long ms) {
        // idleFor(0) runs only tasks already due, while a positive value also advances the clock
        // and runs everything scheduled up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Fragment> T find(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        resetApp();
    }

    /**
     * Returns the controller rather than the activity so tests can deliver new intents to it.
     */
    private <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idleFor(0);
        return controller;
    }

    /**
     * Removes and returns the next started activity intent, failing at once if nothing was
     * started.
     */
    private Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    // Splash → agreement → permissions → ad stand-in fills nothing → MainActivity, 4 tabs, seeded data.
    @Test
    public void startFlowLandsOnMainWithFourTabsAndSeededData() {
        SplashActivity splash = launch(SplashActivity.class, null).get();
        // Accepting the agreement dialog is what makes the splash ask for permissions.
        find(splash, AgreementDialog.class).getDialog().findViewById(R.id.agree).performClick();
        idleFor(0);
        // The permissions the splash asked for are read back so exactly those can be granted.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(mApp).grantPermissions(asked);
        // Robolectric records the permission request as a started activity; it is removed here so
        // next() later sees the jump to MainActivity.
        shadowOf(splash).getNextStartedActivity(); // the permission request itself
        // A zero-filled results array reports every permission as granted, since
        // PERMISSION_GRANTED is 0.
        splash.onRequestPermissionsResult(12345, asked, new int[asked.length]);
        // Six seconds of fake time lets the splash's delayed steps run until it starts
        // MainActivity.
        idleFor(6000);
        Intent toMain = next(splash);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // MainActivity is built from the splash's intent, as the system would launch it.
        MainActivity main = launch(MainActivity.class, toMain).get();
        CustomScrollViewPager pager = main.findViewById(R.id.content_vp);
        RadioGroup tabs = main.findViewById(R.id.bottom_rg);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, tabs.getChildCount());
        // Checking the to-do button selects page 2 of the pager, so tab order and page order line
        // up.
        tabs.check(R.id.db);
        assertEquals(2, pager.getCurrentItem());
        // English locale: two sample countdowns, one pinned; three tomato clocks; three to-dos
        assertEquals(2, DjsMg.getDjsList(false).size());
        assertNotNull(DjsMg.getTopInfo());
        assertEquals(3, TomatoMgr.getInstance().getTomatoClockBeans().size());
        assertEquals(3, BacklogMgr.getInstance().getRankBacklogBeans().size());
        // the widget refresh service is started and the run-time receivers are registered
        assertEquals(WidgetRefreshService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        List<String> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(mApp).getRegisteredReceivers()) {
            receivers.add(w.broadcastReceiver.getClass().getName());
        }
        assertTrue(receivers.contains(NetworkStateReceiver.class.getName()));
        assertTrue(receivers.contains(MyWidgetReceive.class.getName()));
        // a second launch seeds nothing more
        launch(MainActivity.class, null);
        // The count stays at 2, so a second launch adds no sample countdowns.
        assertEquals(2, DjsMg.getDjsList(false).size());
    }

    // The rating dialog comes once on a later day; ≤ 3 stars → KfActivity, more → market.
    @Test
    public void ratingDialogOnLaterDayRoutesByStars() {
        // This first launch stores the first-run data; the next line then backdates
        // first_into_date.
        launch(MainActivity.class, null);
        // Two days back is 2 × 24 × 3600 × 1000 = 172,800,000 ms, which counts as a later day.
        SharedPreferencesUtil.putLong("first_into_date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        MainActivity main = launch(MainActivity.class, null).get();
        PfDialog pf = find(main, PfDialog.class);
        assertNotNull(pf);
        android.widget.RatingBar bar = pf.getDialog().findViewById(R.id.ratingBar);
        bar.setRating(2); // set by code: ignored
        // 1.5 seconds pass with nothing started, proving the code-set rating triggered nothing.
        idleFor(1500);
        assertNull(shadowOf(main).getNextStartedActivity());
        // A right-arrow key press changes the rating as a user would; the test expects KfActivity
        // from it, so the result is three stars or fewer.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The route to the next screen runs after a delay, which 1.1 seconds of fake time covers.
        idleFor(1100);
        assertEquals(KfActivity.class.getName(), next(main).getComponent().getClassName());

        MainActivity again = launch(MainActivity.class, null).get();
        assertNull("only once", find(again, PfDialog.class));
        // The dialog will not come back by itself, so it is shown directly to test the high-rating
        // path.
        PfDialog.newInstance().show(again.getSupportFragmentManager());
        idleFor(0);
        bar = find(again, PfDialog.class).getDialog().findViewById(R.id.ratingBar);
        // Starting from 4, the key press lands above three stars, which routes to the market.
        bar.setRating(4);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A tap outside closes the dialog before the rating's delayed step, which still goes on.
        find(again, PfDialog.class).getDialog().cancel();
        idleFor(1100);
        // Read from the application's queue because the dialog was cancelled before the delayed
        // start ran.
        Intent market = shadowOf(mApp).getNextStartedActivity();
        // The market link names this app's own package.
        assertEquals("market://details?id=" + mApp.getPackageName(), market.getDataString());
    }

    // Widget help closes with its back arrow; VIP: open only records, year closes to month.
    @Test
    public void helpAndVipPages() {
        WidgetActivity help = launch(WidgetActivity.class, null).get();
        assertEquals(mApp.getString(R.string.widget_instructions), ((TextView) help.findViewById(R.id.title_tv)).getText().toString());
        // The left arrow in the title bar closes the help page.
        help.findViewById(R.id.left_iv).performClick();
        assertTrue(help.isFinishing());

        YearVipActivity year = launch(YearVipActivity.class, null).get();
        // Tapping open and then posting the 9999 event leaves IsVip false and the year page still
        // open.
        year.findViewById(R.id.openVip).performClick();
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(9999));
        idleFor(0);
        assertFalse(Constants.IsVip);
        assertFalse(year.isFinishing());
        // Closing the year page finishes it and opens the month page in its place.
        year.findViewById(R.id.close).performClick();
        assertTrue(year.isFinishing());
        Intent month = next(year);
        assertEquals(MonthVipActivity.class.getName(), month.getComponent().getClassName());
        MonthVipActivity monthVip = launch(MonthVipActivity.class, month).get();
        // On the month page, open alone does not finish it either; close does.
        monthVip.findViewById(R.id.openVip).performClick();
        assertFalse(monthVip.isFinishing());
        monthVip.findViewById(R.id.close).performClick();
        assertTrue(monthVip.isFinishing());
    }

    // widget:// links pick the tab and open the screen for the row they name.
    @Test
    public void checkIntentRoutesWidgetLinks() {
        // tmt with curr=1 selects tab 1 and opens TomatoActivity for the tomato clock at index 1.
        ActivityController<MainActivity> controller = launch(MainActivity.class,
                new Intent(mApp, MainActivity.class).setData(Uri.parse("widget://tmt?action=start_tmt&curr=1")));
        MainActivity main = controller.get();
        CustomScrollViewPager pager = main.findViewById(R.id.content_vp);
        assertEquals(1, pager.getCurrentItem());
        Intent tomato = next(main);
        assertEquals(TomatoActivity.class.getName(), tomato.getComponent().getClassName());
        TomatoClockBean second = TomatoMgr.getInstance().getTomatoClockBeans().get(1);
        // The bean is compared by name because the extra is a deserialized copy, not the same
        // object.
        assertEquals(second.getName(), ((TomatoClockBean) tomato.getSerializableExtra("bean")).getName());

        // newIntent hands the link to the running activity, the path a widget tap takes while the
        // app is open.
        controller.newIntent(new Intent().setData(Uri.parse("widget://todo?action=edit_todo&curr=2")));
        assertEquals(2, pager.getCurrentItem());
        Intent edit = next(main);
        assertEquals(EditBacklogActivity.class.getName(), edit.getComponent().getClassName());
        // curr=2 indexes the ranked to-do list, so the bean sent is the one at index 2, matched by
        // id.
        assertEquals(BacklogMgr.getInstance().getRankBacklogBeans().get(2).getId(), ((BacklogBean) edit.getSerializableExtra("bean")).getId());

        // A widget drawn before rows were deleted can name a position past the list: nothing opens.
        controller.newIntent(new Intent().setData(Uri.parse("widget://tmt?action=start_tmt&curr=9")));
        controller.newIntent(new Intent().setData(Uri.parse("widget://tmt?action=edit_tmt&curr=9")));
        controller.newIntent(new Intent().setData(Uri.parse("widget://todo?action=edit_todo&curr=9")));
        // None of the three curr=9 links started anything, so an index past the list is ignored.
        assertNull(shadowOf(main).getNextStartedActivity());

        controller.newIntent(new Intent().setData(Uri.parse("widget://dsr?action=show_dsr&curr=1")));
        // dsr selects tab 0 and passes curr through unchanged to DetailActivity.
        assertEquals(0, pager.getCurrentItem());
        Intent detail = next(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("curr", -1));

        // add_tmt needs no curr; it selects tab 1 and shows the add-clock dialog once the looper
        // idles.
        controller.newIntent(new Intent().setData(Uri.parse("widget://tmt?action=add_tmt")));
        idleFor(0);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(find(main, AddNewClockDialog.class));
    }

    // Notifications carry their widget:// link; alerts float only with the overlay permission.
    @Test
    public void notificationsAndFloatingWindow() {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel name is the package name followed by "_alarm_" and the notification id.
        String channel = mApp.getPackageName() + "_alarm_1005";
        // false asks for no floating window, only the notification.
        NotificationUtil.sendNotification("T", "C", 1005, false, "widget://dsr");
        Notification n = shadowOf(nm).getNotification(1005);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        // The content intent opens MainActivity carrying the widget link as its data, so a tap is
        // routed like a widget tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("widget://dsr", tap.getDataString());
        assertNotNull(nm.getNotificationChannel(channel));
        // Cancelling by id removes the notification's channel as well.
        NotificationUtil.cancelNotification(1005);
        assertNull(nm.getNotificationChannel(channel));

        // The shadow lists every view added to the window manager, which is how a floating window
        // is seen.
        ShadowWindowManagerImpl wm = Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE));
        NotificationUtil.sendNotification("A", "B", 1006, true, "widget://todo?action=show_todo");
        // A floating alert without overlay permission adds no window.
        assertTrue("no overlay permission, no window", wm.getViews().isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        NotificationUtil.sendNotification("A", "B", 1007, true, "widget://todo?action=show_todo");
        idleFor(0);
        // With the permission granted, exactly one window is added once the looper idles.
        assertEquals(1, wm.getViews().size());
        android.view.View window = wm.getViews().get(0);
        assertEquals("A", ((TextView) window.findViewById(R.id.title)).getText().toString());
        // A touch down on the window starts the activity for its link.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("widget://todo?action=show_todo", shadowOf(mApp).getNextStartedActivity().getDataString());
        // After 700 ms the slide-out has run and the window is removed.
        idleFor(700);
        assertTrue("hidden after the slide-out", wm.getViews().isEmpty());
    }

    // Boot and locale start the service, locale updates LANGUAGE, network reaches the
    // listener, the alarm is passed on as MAIN_ACTION.
    @Test
    public void broadcastReceiversDoTheirJobs() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleFor(0);
        // Boot completion starts the widget refresh service.
        assertEquals(WidgetRefreshService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        // The default locale is set before the broadcast and restored in finally so later tests
        // keep US English.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            mApp.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            idleFor(0);
        } finally {
            Locale.setDefault(Locale.US);
        }
        // The locale receiver read Chinese from the default locale and set LANGUAGE to "zh".
        assertEquals("zh", Constants.LANGUAGE);
        assertNotNull(shadowOf(mApp).getNextStartedService());

        mApp.sendBroadcast(new Intent(Constants.ALARM_ACTION));
        idleFor(0);
        boolean passedOn = false;
        // Every recorded broadcast is scanned, since the list also holds the ones this test sent
        // itself.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            passedOn |= Constants.MAIN_ACTION.equals(sent.getAction());
        }
        assertTrue(passedOn);

        List<String> calls = new ArrayList<>();
        // The receiver is built and called directly, so only its reaction to the connectivity
        // state is tested.
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        receiver.setListener(new NetChangeListener() {
            @Override
            public void onConnect() {
                calls.add("on");
            }

            @Override
            public void onDisConnect() {
                calls.add("off");
            }
        });
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to disconnected and then connected, with a broadcast after
        // each, so the listener must see "off" before "on".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        receiver.onReceive(mApp, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(mApp, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(java.util.Arrays.asList("off", "on"), calls);
    }
}
