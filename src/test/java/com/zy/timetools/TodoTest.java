/*
 * Exercises the to-do tab that BacklogFragment shows in MainActivity, the add dialog,
 * EditBacklogActivity and the reminder tick. Each test checks both the rendered rows and the
 * backlog_tb table, which it reads with raw SQL. setUp reloads BacklogMgr so each test starts with
 * the three seeded items. launch idles the main looper so posted list refreshes have run before
 * assertions. rows() inflates a fresh view per adapter position, and text() returns an empty
 * string for a hidden TextView, so a missing group header reads as "".
 */
package com.zy.timetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zy.timetools.activitys.EditBacklogActivity;
import com.zy.timetools.activitys.MainActivity;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.fragments.BacklogFragment;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.viewHold.CustomBarViewHold;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The to-do tab: list, add, edit, finish and reminders, through MainActivity's third tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {
    /**
     * Controllers launched by this test, destroyed in tearDown so their activities do not linger
     * into the next test.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    private Context mContext;

    /** The item that the add event (810) carries. */
    public static class Added {
        BacklogBean bean;

        @Subscribe
        public void onEvent(MessageEvent event) {
            // Events with other codes are ignored; a later 810 would overwrite an earlier one.
            if (event.getCode() == 810) bean = (BacklogBean) event.getData();
        }
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // The manager is a singleton that outlives each test's fresh database, so it is reloaded
        // here; on the empty table this seeds the three default items as a first launch does.
        BacklogMgr.getInstance().init();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mControllers.add(controller);
        // Idling lets the list refresh posted during start-up run before the test reads rows.
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs every task due now without advancing the clock, so delayed work stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View backlogPage(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BacklogFragment) {
                return fragment.getView();
            }
        }
        // An AssertionError here fails the test at the point where the fragment was expected.
        throw new AssertionError("BacklogFragment not attached");
    }

    private static List<View> rows(View page) {
        ListView listView = page.findViewById(R.id.backlog_rv);
        ListAdapter adapter = listView.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a new row from current data instead of
            // reusing a ListView child.
            rows.add(adapter.getView(i, null, listView));
        }
        return rows;
    }

    private static String text(View row, int id) {
        TextView tv = row.findViewById(id);
        // Headers are hidden on every row of a group but the first, so a hidden title counts as no
        // header.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    /** Columns hour, min, is_finish, is_ring of the row with this name, or null. */
    private String dbRow(String name) {
        // The name is bound as a parameter, and try-with-resources closes the cursor on every
        // path.
        try (Cursor c = DataBaseHelper.getInstance(mContext).getReadableDatabase().rawQuery(
                "select hour, min, is_finish, is_ring from backlog_tb where name = ?", new String[]{name})) {
            // For example "7:5 finish=0 ring=0": the flags come back as 0 or 1, and null means no
            // row has that name.
            return c.moveToFirst() ? c.getInt(0) + ":" + c.getInt(1) + " finish=" + c.getInt(2) + " ring=" + c.getInt(3) : null;
        }
    }

    /**
     * Builds an item on the calendar day of millis; with setTime false, hour and minute keep
     * BacklogBean's defaults.
     */
    private static BacklogBean bean(String name, long millis, boolean setTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        BacklogBean bean = new BacklogBean();
        bean.setName(name);
        bean.setYear(c.get(Calendar.YEAR));
        // Calendar.MONTH runs from 0, so 1 is added to store months 1 to 12.
        bean.setMonth(c.get(Calendar.MONTH) + 1);
        bean.setDate(c.get(Calendar.DAY_OF_MONTH));
        if (setTime) {
            bean.setHour(c.get(Calendar.HOUR_OF_DAY));
            bean.setMin(c.get(Calendar.MINUTE));
        }
        return bean;
    }

    private static BacklogBean find(String name) {
        // Returns the first match in ranked order; the tests keep names unique.
        for (BacklogBean b : BacklogMgr.getInstance().getRankBacklogBeans()) {
            if (name.equals(b.getName())) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void firstLaunchSeedsTodayAndListRanksOverduePendingFinished() {
        MainActivity activity = launch(MainActivity.class, null);
        View page = backlogPage(activity);
        List<View> seeded = rows(page);
        // On an empty table the manager seeds exactly three items.
        assertEquals(3, seeded.size());
        // One header over the group: all three are dated today with no time, so still pending.
        assertEquals(mContext.getString(R.string.today), text(seeded.get(0), R.id.item_tittle_tv));
        assertEquals("", text(seeded.get(1), R.id.item_tittle_tv));
        assertEquals(View.GONE, page.findViewById(R.id.empty_iv).getVisibility());

        // One day is 24 × 3600 × 1000 = 86,400,000 ms.
        long day = 24 * 3600 * 1000L;
        BacklogBean done = bean("done", System.currentTimeMillis() - 3 * day, false);
        done.setFinish(true);
        BacklogMgr.getInstance().addNewBean(done);
        BacklogMgr.getInstance().addNewBean(bean("later", System.currentTimeMillis() + day, false));
        BacklogMgr.getInstance().addNewBean(bean("late", System.currentTimeMillis() - 2 * day, false));
        BacklogMgr.getInstance().addNewBean(bean("later2", System.currentTimeMillis() + 3 * day, false));
        idle();

        List<View> list = rows(page);
        // The three seeded items plus the four just added make 7 rows.
        assertEquals(7, list.size());
        // Overdue first even though "done" is older; finished last; pending ones in between by time.
        assertEquals("late", text(list.get(0), R.id.backlog_tittle_tv));
        assertEquals(mContext.getString(R.string.expired), text(list.get(0), R.id.item_tittle_tv));
        // Index 1 is the first seeded item, which starts the today group under its own header.
        assertEquals(mContext.getString(R.string.today), text(list.get(1), R.id.item_tittle_tv));
        // "later" is at index 4 because the three today items fill indices 1 to 3.
        assertEquals("later", text(list.get(4), R.id.backlog_tittle_tv));
        assertEquals(mContext.getString(R.string.tomorrow), text(list.get(4), R.id.item_tittle_tv));
        assertEquals("later2", text(list.get(5), R.id.backlog_tittle_tv));
        // The group three days out gets a header of its own, checked only for being present.
        assertTrue(text(list.get(5), R.id.item_tittle_tv).length() > 0);
        assertEquals("done", text(list.get(6), R.id.backlog_tittle_tv));
        assertEquals(mContext.getString(R.string.completed), text(list.get(6), R.id.item_tittle_tv));

        // Deleting everything shows the empty picture.
        for (BacklogBean b : new ArrayList<>(BacklogMgr.getInstance().getRankBacklogBeans())) {
            BacklogMgr.getInstance().deleteBean(b);
        }
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_iv).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.backlog_rv).getVisibility());
    }

    @Test
    public void addButtonDialogSavesToTableAndListRefusingEmptyName() {
        MainActivity activity = launch(MainActivity.class, null);
        View page = backlogPage(activity);
        // The add button opens a dialog, picked up as the latest dialog shown.
        page.findViewById(R.id.add_backlog).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);

        // Saving with an empty name shows the toast, keeps the dialog open and adds no row.
        dialog.findViewById(R.id.finish).performClick();
        idle();
        assertEquals(mContext.getString(R.string.tittle_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(3, rows(page).size());

        ((EditText) dialog.findViewById(R.id.name_et)).setText("buy milk");
        Added added = new Added();
        // Registered only around the successful save and unregistered at once, so it does not stay
        // on the default bus.
        EventBus.getDefault().register(added);
        dialog.findViewById(R.id.finish).performClick();
        idle();
        EventBus.getDefault().unregister(added);
        assertFalse(dialog.isShowing());
        // No time chosen: stored as -1, due at the end of today.
        assertEquals("-1:-1 finish=0 ring=0", dbRow("buy milk"));
        // The add event carries the new item, with the id the table gave it.
        assertEquals("buy milk", added.bean.getName());
        // The bean in the event has the id the table assigned, the same id the manager holds.
        assertEquals(find("buy milk").getId(), added.bean.getId());
        List<String> names = new ArrayList<>();
        for (View row : rows(page)) {
            names.add(text(row, R.id.backlog_tittle_tv));
        }
        assertEquals(4, names.size());
        assertTrue(names.contains("buy milk"));
    }

    @Test
    public void finishCheckMovesItemToFinishedGroupAndBack() {
        MainActivity activity = launch(MainActivity.class, null);
        View page = backlogPage(activity);
        // The first pending item's name, to follow it once it is finished.
        String first = text(rows(page).get(0), R.id.backlog_tittle_tv);

        // Tapping the finish icon marks the item done; it drops to index 2, after the other two
        // pending items, under the completed header.
        rows(page).get(0).findViewById(R.id.backlog_finish_state_iv).performClick();
        idle();
        List<View> list = rows(page);
        assertEquals(first, text(list.get(2), R.id.backlog_tittle_tv));
        assertEquals(mContext.getString(R.string.completed), text(list.get(2), R.id.item_tittle_tv));
        assertTrue(dbRow(first).contains("finish=1"));

        // Tapping again clears the flag and the item goes back to the today group, with finish=0
        // in the table.
        list.get(2).findViewById(R.id.backlog_finish_state_iv).performClick();
        idle();
        assertEquals(mContext.getString(R.string.today), text(rows(page).get(0), R.id.item_tittle_tv));
        assertTrue(dbRow(first).contains("finish=0"));
    }

    @Test
    public void editFromRowChangesTimeClearsRingAndSavesRefusingEmptyName() {
        // Three days ahead with a time set, reminder type 3 and ring already true.
        BacklogBean rung = bean("rung", System.currentTimeMillis() + 3 * 24 * 3600 * 1000L, true);
        rung.setRemind_type(3);
        rung.setRing(true);
        BacklogMgr.getInstance().addNewBean(rung);
        MainActivity activity = launch(MainActivity.class, null);
        View page = backlogPage(activity);
        ListView listView = page.findViewById(R.id.backlog_rv);
        List<View> list = rows(page);
        // "rung" is at index 3, after the three today items at indices 0 to 2.
        assertEquals("rung", text(list.get(3), R.id.backlog_tittle_tv));
        // Position and id are both 3, standing for a user tap on that row, which starts
        // EditBacklogActivity.
        listView.performItemClick(list.get(3), 3, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditBacklogActivity.class.getName(), intent.getComponent().getClassName());

        EditBacklogActivity edit = launch(EditBacklogActivity.class, intent);
        assertEquals(mContext.getString(R.string.remind_type_3), ((TextView) edit.findViewById(R.id.remind_tv)).getText().toString());
        edit.findViewById(R.id.time_ll).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is moved to 7:05 and confirmed with its positive button, as a user would.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The screen shows the time zero-padded.
        assertEquals("07:05", ((TextView) edit.findViewById(R.id.time_tv)).getText().toString());

        // Wraps the title bar so its right-hand save text can be tapped.
        CustomBarViewHold bar = new CustomBarViewHold(edit.findViewById(R.id.title_bar_layout));
        EditText tittleEt = edit.findViewById(R.id.tittle_et);
        tittleEt.setText("");
        bar.rightTv.performClick();
        assertEquals(mContext.getString(R.string.tittle_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        tittleEt.setText("rung2");
        bar.rightTv.performClick();
        idle();
        // The table stores 7 and 5 unpadded, and ring is back to 0 because the time changed.
        assertEquals("7:5 finish=0 ring=0", dbRow("rung2"));
        // The row keeps its place at index 3 under the new name.
        assertEquals("rung2", text(rows(page).get(3), R.id.backlog_tittle_tv));
    }

    @Test
    public void editDateKeepsRingWhenUnchangedAndDeleteRemoves() {
        BacklogBean rung = bean("rung", System.currentTimeMillis() + 3 * 24 * 3600 * 1000L, true);
        rung.setRing(true);
        BacklogMgr.getInstance().addNewBean(rung);
        // The bean comes from the manager so it carries the id the table assigned.
        Intent intent = new Intent(mContext, EditBacklogActivity.class).putExtra("bean", find("rung"));
        EditBacklogActivity edit = launch(EditBacklogActivity.class, intent);
        BacklogBean saved = find("rung");
        int year = saved.getYear(), month = saved.getMonth(), date = saved.getDate();

        edit.findViewById(R.id.date_ll).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the item's day; confirming it untouched must not count as a change.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        new CustomBarViewHold(edit.findViewById(R.id.title_bar_layout)).rightTv.performClick();
        // Confirming the unchanged date leaves ring at 1.
        assertTrue(dbRow("rung").contains("ring=1"));

        intent = new Intent(mContext, EditBacklogActivity.class).putExtra("bean", find("rung"));
        edit = launch(EditBacklogActivity.class, intent);
        edit.findViewById(R.id.date_ll).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0, so the stored 1-based month is lowered by one.
        picker.updateDate(year + 1, month - 1, date);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        new CustomBarViewHold(edit.findViewById(R.id.title_bar_layout)).rightTv.performClick();
        // A real date change clears ring and moves the item to the next year.
        assertTrue(dbRow("rung").contains("ring=0"));
        assertEquals(year + 1, find("rung").getYear());

        intent = new Intent(mContext, EditBacklogActivity.class).putExtra("bean", find("rung"));
        edit = launch(EditBacklogActivity.class, intent);
        // Delete removes the row from the table and from the manager with no idle needed.
        edit.findViewById(R.id.delete).performClick();
        assertEquals(null, dbRow("rung"));
        assertEquals(null, find("rung"));
    }

    @Test
    public void refreshTickRingsOnceAtLeadTimeAndMarksOverdue() {
        long now = System.currentTimeMillis();
        BacklogBean soon = bean("soon", now + 3 * 60 * 1000L, true);
        soon.setRemind_type(2); // 5 minutes ahead: due now
        // Twenty minutes out is beyond the five-minute lead, so no reminder yet.
        BacklogBean notYet = bean("notYet", now + 20 * 60 * 1000L, true);
        notYet.setRemind_type(2);
        BacklogBean silent = bean("silent", now + 2 * 60 * 1000L, true); // no reminder
        // Two minutes in the past, so overdue at the first tick.
        BacklogBean past = bean("past", now - 2 * 60 * 1000L, true);
        BacklogMgr.getInstance().addNewBean(soon);
        BacklogMgr.getInstance().addNewBean(notYet);
        BacklogMgr.getInstance().addNewBean(silent);
        MainActivity activity = launch(MainActivity.class, null);
        // Added after the load, so it is not yet known to be overdue until the tick.
        BacklogMgr.getInstance().addNewBean(past);
        // The flag is cleared on the manager's own instance, which the tick inspects.
        find("past").setHadOverTime(false);

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(nm).getAllNotifications().size();
        // Posting the 9999 event runs one refresh tick.
        EventBus.getDefault().post(new MessageEvent(9999));
        idle();
        // Only "soon" is within its lead time, so exactly one notification is added and its ring
        // is stored as 1.
        assertEquals(before + 1, shadowOf(nm).getAllNotifications().size());
        assertTrue(dbRow("soon").contains("ring=1"));
        assertTrue(dbRow("notYet").contains("ring=0"));
        assertTrue(dbRow("silent").contains("ring=0"));
        assertTrue(dbRow("past").contains("ring=0"));
        // The tick marked "past" overdue without ringing it, and the list now starts with the
        // expired header.
        assertTrue(find("past").isHadOverTime());
        assertEquals(mContext.getString(R.string.expired), text(rows(backlogPage(activity)).get(0), R.id.item_tittle_tv));

        // A second tick adds no notification because "soon" is already marked as rung.
        EventBus.getDefault().post(new MessageEvent(9999));
        idle();
        assertEquals(before + 1, shadowOf(nm).getAllNotifications().size());
    }
}
