/*
 * Robolectric tests for the countdown feature: the list in DsrFragment with its top card and tips
 * row, the EditDsrActivity editor and its dialog fragments, detail pages, sorting, reminders and
 * repeat dates. setUp clears static singletons through reflection and empties djs_tb, so each test
 * works only with rows it inserts through addDjs. After adding rows, tests call DjsMg.reGetData
 * before opening screens so the manager reloads them. Clicks that the app guards against double
 * taps go through tap, which first advances the looper. Results are read back through SQL with
 * query and dbRow, and through DjsMg's static accessors.
 */
package com.zy.timetools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zy.timetools.activitys.DetailActivity;
import com.zy.timetools.activitys.EditDsrActivity;
import com.zy.timetools.activitys.MainActivity;
import com.zy.timetools.activitys.SetDetailBgActivity;
import com.zy.timetools.activitys.YearVipActivity;
import com.zy.timetools.adapters.AdEasyLvAdapter;
import com.zy.timetools.beans.DetailBgBean;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.dialogs.ChoicePicDialog;
import com.zy.timetools.dialogs.ChoiceRepeatDialog;
import com.zy.timetools.dialogs.ChoiceSortDialog;
import com.zy.timetools.dialogs.ExitDialog;
import com.zy.timetools.dialogs.PermissionDialog;
import com.zy.timetools.dialogs.ShareChoiceDialog;
import com.zy.timetools.fragments.DetailFragment;
import com.zy.timetools.fragments.DsrFragment;
import com.zy.timetools.fragments.MineFragment;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.SqlUtils;
import com.zy.timetools.util.TimeUtils;

import org.greenrobot.eventbus.EventBus;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The countdowns: list, add/edit/delete, pin, detail, sort, reminders and repeats.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {
    /**
     * Destroyed one by one in tearDown. A test that destroys a controller itself removes it from
     * this list first.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Singletons outlive a test's application: start each test on an empty table and list.
        setStatic(DataBaseHelper.class, "sInstance", null);
        setStatic(DataMgr.class, "sDataMgr", null);
        setStatic(DjsMg.class, "topInfo", null);
        // A last-click time of 0 means the first tap in a test is never treated as a repeat of an
        // earlier one.
        setStatic(com.zy.timetools.util.ViewUtils.class, "sLastClickTime", 0L);
        SqlUtils.tableIsExist("djs_tb", true);
        exec("delete from djs_tb");
        // Statics persist across tests, so both are reset to known values before each one.
        Constants.IsVip = false;
        Constants.Add_Event_Number = 0;
        // Loads the now empty table into DjsMg's cached lists.
        DjsMg.reGetData();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private SQLiteDatabase db() {
        return DataBaseHelper.getInstance(mContext).getWritableDatabase();
    }

    private void exec(String sql, Object... args) {
        // Try-with-resources closes the database after each statement. The next
        // getWritableDatabase call opens it again.
        try (SQLiteDatabase db = db()) {
            db.execSQL(sql, args);
        }
    }

    private String query(String sql, String... args) {
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, args)) {
            // Returns the first column of the first row, or null when the query finds nothing.
            // Numbers come back as strings, so callers parse them.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mControllers.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Adds a row as the app stores one; returns its id. */
    private int addDjs(String title, int[] date, int repeatType, int remindType, int hour, int min) {
        Map<String, Object> map = new HashMap<>();
        map.put(DataBaseHelper.DjsTableInfo.title, title);
        map.put(DataBaseHelper.DjsTableInfo.year, date[0]);
        map.put(DataBaseHelper.DjsTableInfo.month, date[1]);
        map.put(DataBaseHelper.DjsTableInfo.date, date[2]);
        map.put(DataBaseHelper.DjsTableInfo.hour, hour);
        map.put(DataBaseHelper.DjsTableInfo.min, min);
        map.put(DataBaseHelper.DjsTableInfo.repeatType, repeatType);
        map.put(DataBaseHelper.DjsTableInfo.remindType, remindType);
        map.put(DataBaseHelper.DjsTableInfo.defaultColor, "#3f92ff");
        map.put(DataBaseHelper.DjsTableInfo.mipmap_id, -1);
        map.put(DataBaseHelper.DjsTableInfo.lastAlertTime, 0L);
        SqlUtils.addSQLData("djs_tb", map);
        return Integer.parseInt(query("select max(id) from djs_tb"));
    }

    private int addDjs(String title, int days) {
        // Repeat type 1 and remind type 1 at 9:00. Other tests show that type 1 never repeats and
        // never reminds.
        return addDjs(title, dayFromNow(days), 1, 1, 9, 0);
    }

    private static int[] dayFromNow(int days) {
        // The multiplication is done in long, so large day counts cannot overflow int. Example: 3
        // days adds 259,200,000 ms, and a negative count gives a past day.
        return TimeUtils.getDateArrayFromMillisecond(System.currentTimeMillis() + days * 86_400_000L);
    }

    /** title, "y-m-d" and detail_bg_id of a row, or null when it is gone. */
    private String dbRow(int id) {
        // ifnull makes a row without a background end in " null", which the tests check with
        // endsWith.
        return query("select title || ' ' || year || '-' || month || '-' || date || ' ' || ifnull(detail_bg_id, 'null')"
                + " from djs_tb where id = ?", String.valueOf(id));
    }

    private static String ymd(int[] d) {
        // Unpadded year-month-day, in the same form as dbRow's SQL concatenation, so contains and
        // startsWith compare like with like.
        return d[0] + "-" + d[1] + "-" + d[2];
    }

    private MainActivity launchMain(boolean firstLaunch) {
        // The first-launch flag decides whether the app seeds example countdowns when MainActivity
        // starts.
        SharedPreferencesUtil.putBoolean("IS_FIRST_IN_APP", firstLaunch);
        return launch(MainActivity.class, null);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) return cls.cast(fragment);
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /**
     * A ListView creates child views only during layout. The 1080 × 3000 px size fits every row
     * the tests add, so getChildAt reaches them all.
     */
    private static ListView list(MainActivity main) {
        ListView list = fragment(main, DsrFragment.class).getView().findViewById(R.id.djs_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    /** The title line of each row on screen ("" for the tips row). */
    private static List<String> rows(MainActivity main) {
        ListView list = list(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.title_tv);
            // Rows without a title_tv, such as the tips row, count as "".
            titles.add(tv == null ? "" : tv.getText().toString());
        }
        return titles;
    }

    private static void clickMenu(MainActivity main, int row, int label) {
        // Finds the row's swipe-menu button by its label text, and fails the test if it is
        // missing.
        View button = find(list(main).getChildAt(row), main.getString(label));
        assertNotNull(button);
        tap(button);
    }

    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> cls) {
        // The idle commits the pending transaction that shows the dialog fragment before it is
        // looked up and checked as showing.
        idle();
        T dialog = fragment(activity, cls);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static void click(DialogFragment dialog, int id) {
        tap(dialog.getDialog().findViewById(id));
    }

    /** A tap past the app's double-tap guard. */
    private static void tap(View view) {
        // Moves 600 ms of looper time forward before each click.
        wait(600);
        view.performClick();
        idle();
    }

    private String title(DjsInfo info, int suffix) {
        // The list shows a title followed by a state word, for example the title plus had_past for
        // a past date.
        return info.title + " " + mContext.getString(suffix);
    }

    @Test
    public void firstLaunchListsSeededRowsUnderTheTopCardAndTips() {
        MainActivity main = launchMain(true);
        List<DjsInfo> all = DjsMg.getDjsList(false);
        assertTrue(all.size() >= 2);
        List<String> rows = rows(main);
        // Top card, tips row, then the others; the seeded dates are past.
        assertEquals(all.size() + 1, rows.size());
        assertEquals(title(DjsMg.getTopInfo(), R.string.had_past), rows.get(0));
        assertEquals("", rows.get(1));
        DjsInfo other = DjsMg.getDjsList(true).get(0);
        View row = list(main).getChildAt(2);
        assertEquals(title(other, R.string.had_past), rows.get(2));
        // For a past date the day field shows the negated day difference, so it reads as a
        // positive count.
        assertEquals(String.valueOf(-TimeUtils.getDayNumberToSomeDay(other.choice_date)),
                ((TextView) row.findViewById(R.id.day_num_tv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.date_tv)).getText().toString()
                .startsWith(mContext.getString(R.string.the_starting_date)));

        // Closing the tips row removes it for good.
        list(main).getChildAt(1).findViewById(R.id.close).performClick();
        idle();
        assertFalse(SharedPreferencesUtil.getBoolean("SHOW_TIPS", true));
        assertEquals(all.size(), rows(main).size());
    }

    @Test
    public void closedMainScreenEndsTheListsWaitForAnAd() throws Exception {
        MainActivity main = launchMain(false);
        // The ListView wraps its adapter, so the app's AdEasyLvAdapter has to be unwrapped before
        // its private handler can be read.
        ListAdapter adapter = ((WrapperListAdapter) list(main).getAdapter()).getWrappedAdapter();
        java.lang.reflect.Field field = AdEasyLvAdapter.class.getDeclaredField("lHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(adapter);
        // No ad comes: the list asks again each second while the screen is open, not after it closes.
        wait(3000);
        // After 3 seconds of looper time, a what-0 message is still queued: the retry loop is
        // alive.
        assertTrue(handler.hasMessages(0));
        // Destroyed here and removed from the list, so tearDown does not destroy it a second time.
        mControllers.remove(0).pause().stop().destroy();
        wait(3000);
        // Once the activity is destroyed, the queue empties and stays empty.
        assertFalse(handler.hasMessages(0));
    }

    @Test
    public void addButtonOpensEditorAndSavedRowIsListed() {
        MainActivity main = launchMain(false);
        fragment(main, DsrFragment.class).getView().findViewById(R.id.add_dsr).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EditDsrActivity.class.getName(), next.getComponent().getClassName());

        EditDsrActivity edit = launch(EditDsrActivity.class, next);
        ((EditText) edit.findViewById(R.id.djs_title_et)).setText("毕业");
        tap(edit.findViewById(R.id.djs_repeat_rl));
        ChoiceRepeatDialog repeat = dialog(edit, ChoiceRepeatDialog.class);
        // Type 2 is the weekly repeat. In the overdue test below, a weekly date one day late moves
        // to six days ahead.
        repeat.setType(2);
        click(repeat, R.id.finish);
        tap(edit.findViewById(R.id.right_tv));
        // The floating-window permission is asked first; declining still saves.
        click(dialog(edit, PermissionDialog.class), R.id.no);
        wait(600);
        // After the decline the editor saves and finishes, leaving one row dated today.
        assertTrue(edit.isFinishing());
        assertEquals(1, DjsMg.getDjsList(false).size());
        int id = DjsMg.getDjsList(false).get(0).id;
        assertTrue(dbRow(id).startsWith("毕业 " + ymd(TimeUtils.getNumberToadyDate())));
        assertEquals(title(DjsMg.getTopInfo(), R.string.is_today), rows(main).get(0));
        // The refresh service's tick: a weekly countdown stays on its day.
        EventBus.getDefault().post(new MessageEvent(9999));
        idle();
        assertTrue(dbRow(id).startsWith("毕业 " + ymd(TimeUtils.getNumberToadyDate())));
        assertEquals(title(DjsMg.getTopInfo(), R.string.is_today), rows(main).get(0));
    }

    @Test
    public void emptyTitleFallsBackAndUnsavedChangesAsk() {
        // The false value lets the save proceed without the permission dialog.
        SharedPreferencesUtil.putBoolean("ALLOW_SHOW_ALERT_WINDOW", false);
        EditDsrActivity edit = launch(EditDsrActivity.class, null);
        tap(edit.findViewById(R.id.right_tv));
        wait(600);
        assertEquals(mContext.getString(R.string.some_day), DjsMg.getDjsList(false).get(0).title);

        edit = launch(EditDsrActivity.class, null);
        ((EditText) edit.findViewById(R.id.djs_title_et)).setText("考试");
        edit.onBackPressed();
        click(dialog(edit, ExitDialog.class), R.id.go_on);
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        click(dialog(edit, ExitDialog.class), R.id.exit);
        assertTrue(edit.isFinishing());
        assertEquals(201, shadowOf(edit).getResultCode());
        // Still only the row saved at the start.
        assertEquals(1, DjsMg.getDjsList(false).size());
    }

    @Test
    public void pictureComesFromTheGridOrThePhotoPicker() {
        SharedPreferencesUtil.putBoolean("ALLOW_SHOW_ALERT_WINDOW", false);
        SharedPreferencesUtil.putBoolean("UNLOCK_ID1", true);
        // Storage permission is granted in advance, so the picker opens without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditDsrActivity edit = launch(EditDsrActivity.class, null);
        tap(edit.findViewById(R.id.djs_pic_rl));
        ChoicePicDialog pic = dialog(edit, ChoicePicDialog.class);
        ((GridView) pic.getDialog().findViewById(R.id.pic_gv)).performItemClick(null, 2, 2);
        click(pic, R.id.finish);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.pic_iv).getVisibility());

        // Grid cell 0 opens the system photo picker, then the crop step.
        tap(edit.findViewById(R.id.djs_pic_rl));
        pic = dialog(edit, ChoicePicDialog.class);
        ((GridView) pic.getDialog().findViewById(R.id.pic_gv)).performItemClick(null, 0, 0);
        // Cell 0 asks for a result with ACTION_PICK. The answer hands back a media URI, and the
        // next request, the crop, is answered OK with no data.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        tap(edit.findViewById(R.id.right_tv));
        wait(600);
        DjsInfo saved = DjsMg.getDjsList(false).get(0);
        assertEquals(-1, saved.mipmap_id);
        assertTrue(saved.path.endsWith(".jpg"));
    }

    @Test
    public void nonVipWithEightCountdownsGetsTheVipPage() {
        // Seven countdowns are still under the limit, so the add button opens the editor.
        for (int i = 0; i < 7; i++) addDjs("d" + i, i + 1);
        DjsMg.reGetData();
        MainActivity main = launchMain(false);
        View add = fragment(main, DsrFragment.class).getView().findViewById(R.id.add_dsr);
        add.performClick();
        assertEquals(EditDsrActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With an eighth countdown, a non-VIP user gets a toast and the VIP page instead.
        addDjs("d7", 9);
        DjsMg.reGetData();
        add.performClick();
        idle();
        assertEquals(mContext.getString(R.string.not_event_number), ShadowToast.getTextOfLatestToast());
        assertEquals(YearVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipeMenuPinsAndDeletes() {
        int a = addDjs("甲", 3);
        int b = addDjs("乙", 5);
        int c = addDjs("丙", 7);
        DjsMg.reGetData();
        MainActivity main = launchMain(false);
        // With no pin set, the newest row, 丙, is on the top card.
        assertEquals(c, DjsMg.getTopInfo().id);

        // Row 3, below the card and the tips, is 甲. Pinning it puts 甲 on the card.
        clickMenu(main, 3, R.string.top);
        assertEquals(a, DjsMg.getTopId());
        assertTrue(rows(main).get(0).startsWith("甲"));

        // After the pin, row 3 holds 乙. Deleting it leaves the card, the tips row and one entry.
        clickMenu(main, 3, R.string.delete);
        assertNull(dbRow(b));
        assertEquals(3, rows(main).size());

        // The edit screen deletes too, with result 202.
        Intent intent = new Intent(mContext, EditDsrActivity.class).putExtra("DJS_Info", DjsMg.getTopInfo());
        EditDsrActivity edit = launch(EditDsrActivity.class, intent);
        tap(edit.findViewById(R.id.delete));
        assertEquals(202, shadowOf(edit).getResultCode());
        assertNull(dbRow(a));
        // After 甲 is deleted, the card falls back to 丙.
        assertEquals(c, DjsMg.getTopInfo().id);
    }

    @Test
    public void editorOpensOnTheStoredDateAndUnpins() {
        SharedPreferencesUtil.putBoolean("ALLOW_SHOW_ALERT_WINDOW", false);
        int a = addDjs("甲", 3);
        int b = addDjs("乙", 5);
        DjsMg.reGetData();
        MainActivity main = launchMain(false);
        // Row 2 is 甲 here, since there are only two rows below the tips.
        clickMenu(main, 2, R.string.top);
        assertEquals(a, DjsMg.getTopId());

        Intent intent = new Intent(mContext, EditDsrActivity.class).putExtra("DJS_Info", DjsMg.getTopInfo());
        EditDsrActivity edit = launch(EditDsrActivity.class, intent);
        // The date picker opens on the stored day, so confirming it untouched keeps that day.
        tap(edit.findViewById(R.id.djs_date_rl));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SwitchCompat top = edit.findViewById(R.id.top_switch);
        assertTrue(top.isChecked());
        tap(top);
        tap(edit.findViewById(R.id.right_tv));
        wait(600);
        // The date stays three days ahead, as stored, although the picker was confirmed.
        assertTrue(dbRow(a).startsWith("甲 " + ymd(dayFromNow(3))));
        // Switched off and saved, the entry leaves the top card to the other one.
        assertEquals(b, DjsMg.getTopId());
        assertTrue(rows(main).get(0).startsWith("乙"));
    }

    @Test
    public void tappedRowOpensDetailPagesThatFollowEditPinAndBackground() throws Exception {
        addDjs("甲", 3);
        addDjs("乙", 5);
        addDjs("丙", 7);
        DjsMg.reGetData();
        MainActivity main = launchMain(false);
        ListView list = list(main);
        list.performItemClick(list.getChildAt(3), 3, 3);
        wait(5000);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Row 3 is the third entry, so the pager opens at index 2 and shows "3/3".
        assertEquals(2, next.getIntExtra("curr", -1));

        DetailActivity detail = launch(DetailActivity.class, next);
        TextView page = detail.findViewById(R.id.page_tittle);
        assertEquals("3/3", page.getText().toString());
        TextView top = detail.findViewById(R.id.detail_top);
        tap(top);
        assertEquals(mContext.getString(R.string.toped), top.getText().toString());
        int pinned = DjsMg.getTopId();
        // The pin applies to the shown page's entry, which is index 2 of the list.
        assertEquals(DjsMg.getDjsList(false).get(2).id, pinned);
        assertTrue(rows(main).get(0).startsWith("甲"));

        // Background: the chosen one of DataMgr's list is stored for the shown countdown.
        Gson gson = new Gson();
        // Two backgrounds, so grid cells 1 and 2 hold a.jpg and b.jpg, behind the add tile at cell
        // 0.
        DataMgr.getInstance().getDetailBGBeanList().add(gson.fromJson("{img:'a.jpg',little:'a_s.jpg'}", DetailBgBean.DataBean.class));
        DataMgr.getInstance().getDetailBGBeanList().add(gson.fromJson("{img:'b.jpg',little:'b_s.jpg'}", DetailBgBean.DataBean.class));
        tap(detail.findViewById(R.id.detail_bg));
        SetDetailBgActivity bg = launch(SetDetailBgActivity.class, shadowOf(detail).getNextStartedActivity());
        GridView grid = bg.findViewById(R.id.bg_gv);
        // A gallery photo whose crop is cancelled changes nothing and keeps the screen open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid.performItemClick(null, 0, 0);
        wait(5000);
        Intent pick = shadowOf(bg).getNextStartedActivityForResult().intent;
        shadowOf(bg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The crop comes back cancelled.
        shadowOf(bg).receiveResult(shadowOf(bg).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(bg.isFinishing());
        assertTrue(dbRow(pinned).endsWith(" null"));
        // A cell reused as the add tile while its picture still loads keeps the add icon.
        View cell = grid.getAdapter().getView(1, null, grid);
        grid.getAdapter().getView(0, cell, grid);
        ImageView addIv = cell.findViewById(R.id.bg_iv);
        Drawable addIcon = addIv.getDrawable();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle();
        }
        assertSame(addIcon, addIv.getDrawable());
        // Cell 2 is b.jpg, which the save stores on the pinned row.
        grid.performItemClick(null, 2, 2);
        tap(bg.findViewById(R.id.right_tv));
        assertTrue(dbRow(pinned).endsWith(" b.jpg"));

        // Edit screen answers 200 (saved): the page shows the edit; 202 (deleted): the page goes.
        tap(detail.findViewById(R.id.detail_edit));
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        DjsInfo edited = (DjsInfo) editIntent.getSerializableExtra("DJS_Info");
        assertEquals(pinned, edited.id);
        edited.title = "改名";
        shadowOf(detail).receiveResult(editIntent, 200, new Intent().putExtra("DJS_Info", edited));
        idle();
        ViewPager pager = detail.findViewById(R.id.detail_vp);
        View shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertEquals("改名" + mContext.getString(R.string.is_still), ((TextView) shown.findViewById(R.id.detail_tittle_tv)).getText().toString());
        // The row is deleted first. A 202 result only makes the page drop its entry, leaving
        // "1/2".
        DjsMg.deleteInfoById(pinned);
        shadowOf(detail).receiveResult(editIntent, 202, null);
        idle();
        assertEquals("1/2", page.getText().toString());
        assertNull(dbRow(pinned));
    }

    @Test
    public void shareSavesOrSendsThePicture() throws Exception {
        addDjs("甲", 3);
        DjsMg.reGetData();
        DetailActivity detail = launch(DetailActivity.class, new Intent(mContext, DetailActivity.class));
        tap(detail.findViewById(R.id.detail_share));
        click(dialog(detail, ShareChoiceDialog.class), R.id.save);
        assertEquals(mContext.getString(R.string.save_pic_success), ShadowToast.getTextOfLatestToast());

        tap(detail.findViewById(R.id.detail_share));
        click(dialog(detail, ShareChoiceDialog.class), R.id.share_wx);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        ViewPager pager = detail.findViewById(R.id.detail_vp);
        DetailFragment shown = (DetailFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // PNG is lossless, so these bytes are a fixed reference that the stream can be compared
        // against byte for byte.
        shown.getShareBitmap().compress(Bitmap.CompressFormat.PNG, 100, picture);
        try (InputStream in = mContext.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(picture.toByteArray(), in.readAllBytes());
        }
    }

    @Test
    public void permissionAndShareDialogsComeBackAfterRotation() {
        ActivityController<EditDsrActivity> edit = Robolectric.buildActivity(EditDsrActivity.class).setup();
        mControllers.add(edit);
        tap(edit.get().findViewById(R.id.right_tv));
        dialog(edit.get(), PermissionDialog.class);
        edit.recreate();
        PermissionDialog permission = dialog(edit.get(), PermissionDialog.class);
        assertEquals(mContext.getString(R.string.floating_window_tittle),
                ((TextView) permission.getDialog().findViewById(R.id.title)).getText().toString());

        addDjs("甲", 3);
        DjsMg.reGetData();
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, new Intent(mContext, DetailActivity.class)).setup();
        mControllers.add(detail);
        tap(detail.get().findViewById(R.id.detail_share));
        dialog(detail.get(), ShareChoiceDialog.class);
        detail.recreate();
        ShareChoiceDialog share = dialog(detail.get(), ShareChoiceDialog.class);
        assertEquals(View.VISIBLE, share.getDialog().findViewById(R.id.save).getVisibility());
    }

    @Test
    public void sortChoiceReordersByNearestDate() {
        int far = addDjs("远", 30);
        int past = addDjs("过", -2);
        int near = addDjs("近", 5);
        DjsMg.reGetData();
        // Under the default sort, the 5-day entry comes first.
        assertEquals(near, DjsMg.getDjsList(false).get(0).id);
        MainActivity main = launchMain(false);
        tap(fragment(main, MineFragment.class).getView().findViewById(R.id.sort));
        ChoiceSortDialog sort = dialog(main, ChoiceSortDialog.class);
        sort.setType(2);
        click(sort, R.id.finish);
        assertEquals(2, SharedPreferencesUtil.getInt("SORT_TYPE", 1));
        List<DjsInfo> list = DjsMg.getDjsList(false);
        // Nearest first means the 2-day-old entry, then 5 days ahead, then 30 days ahead.
        assertEquals(past, list.get(0).id);
        assertEquals(near, list.get(1).id);
        assertEquals(far, list.get(2).id);

        // A new countdown saved with its top switch on is the one pinned, wherever the sort lists it.
        SharedPreferencesUtil.putBoolean("ALLOW_SHOW_ALERT_WINDOW", false);
        EditDsrActivity edit = launch(EditDsrActivity.class, null);
        ((EditText) edit.findViewById(R.id.djs_title_et)).setText("新");
        tap(edit.findViewById(R.id.djs_date_rl));
        int[] later = dayFromNow(60);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0 while dayFromNow's start at 1, hence the minus one.
        picker.updateDate(later[0], later[1] - 1, later[2]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(edit.findViewById(R.id.top_switch));
        tap(edit.findViewById(R.id.right_tv));
        wait(600);
        assertEquals("新", DjsMg.getTopInfo().title);
    }

    @Test
    public void remindersFireOncePerDayByType() {
        int[] now = TimeUtils.getNumberToadyDate();
        // When index 5 is 57 or more, the test waits 4 seconds and reads the clock again before
        // copying hour and minute into the rows.
        if (now[5] >= 57) {
            try { Thread.sleep(4000); } catch (InterruptedException ignored) { }
            now = TimeUtils.getNumberToadyDate();
        }
        // Remind type 2 fires every day at the set time.
        int daily = addDjs("每天", dayFromNow(10), 1, 2, now[3], now[4]);
        // Alerted yesterday at this time: today's alert is still due.
        exec("update djs_tb set lastAlertTime = ? where id = ?", System.currentTimeMillis() - 86_400_000L, daily);
        // Type 3 fires only on the date itself, so the row three days ahead stays silent.
        int theDay = addDjs("当天", dayFromNow(0), 1, 3, now[3], now[4]);
        int notTheDay = addDjs("不是当天", dayFromNow(3), 1, 3, now[3], now[4]);
        // Type 4 fires the day before the date.
        int dayBefore = addDjs("前一天", dayFromNow(1), 1, 4, now[3], now[4]);
        int never = addDjs("不提醒", dayFromNow(1), 1, 1, now[3], now[4]);
        // An hour later, wrapping past midnight: for example, 23 becomes 0.
        int otherTime = addDjs("别的时间", dayFromNow(1), 1, 2, (now[3] + 1) % 24, now[4]);
        DjsMg.reGetData();
        DjsMg.checkAllDjsAlert();
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> posted = new ArrayList<>();
        for (android.service.notification.StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
            // Notification ids are row ids offset by 1001, so subtracting turns them back into row
            // ids.
            posted.add(n.getId() - 1001);
        }
        assertTrue(posted.contains(daily));
        assertTrue(posted.contains(theDay));
        assertTrue(posted.contains(dayBefore));
        assertFalse(posted.contains(notTheDay));
        assertFalse(posted.contains(never));
        assertFalse(posted.contains(otherTime));

        // Once alerted today, the same minute's next ticks post nothing again.
        nm.cancelAll();
        DjsMg.checkAllDjsAlert();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void overdueRepeatsMoveOnByTheirPeriod() {
        // Weekly and one day late, so it moves to six days ahead.
        int weekly = addDjs("周", dayFromNow(-1), 2, 1, 9, 0);
        int today = addDjs("今", dayFromNow(0), 2, 1, 9, 0);
        int monthly = addDjs("月", dayFromNow(-2), 3, 1, 9, 0);
        int yearly = addDjs("年", dayFromNow(-2), 4, 1, 9, 0);
        int once = addDjs("一次", dayFromNow(-1), 1, 1, 9, 0);
        int later = addDjs("以后", dayFromNow(5), 1, 1, 9, 0);
        // Set before init, so the list is built sorted by nearest date.
        SharedPreferencesUtil.putInt("SORT_TYPE", 2);
        DjsMg.init();
        assertTrue(dbRow(weekly).contains(ymd(dayFromNow(6))));
        assertTrue(dbRow(today).contains(ymd(dayFromNow(0))));
        assertTrue(dbRow(monthly).contains(ymd(dayFromNow(28))));
        assertTrue(dbRow(yearly).contains(ymd(dayFromNow(363))));
        assertTrue(dbRow(once).contains(ymd(dayFromNow(-1))));
        // The moved dates keep the nearest-first order.
        List<DjsInfo> list = DjsMg.getDjsList(false);
        // Today, yesterday's one-time entry, then 5 days and 6 days ahead.
        assertEquals(today, list.get(0).id);
        assertEquals(once, list.get(1).id);
        assertEquals(later, list.get(2).id);
        assertEquals(weekly, list.get(3).id);
    }
}
