/*
 * Drives the mine tab, the KfActivity feedback screen, the agreement links and LoginActivity under
 * Robolectric against ApiServer, which setUp starts through ApiTest.startServer before each test.
 * Every activity a test launches goes into mControllers so tearDown can wind it down before the
 * server stops. Each tap goes through click(), which moves the shadow clock past the repeat-click
 * guard first. Results that depend on the server are awaited with ApiTest.idleUntil. Tests that
 * need a signed-in guest first run ApiTest.startUpFlow, which returns a MainActivity controller
 * and leaves the guest's user info in DataMgr.
 */
package com.zy.timetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zy.timetools.activitys.AgreementActivity;
import com.zy.timetools.activitys.KfActivity;
import com.zy.timetools.activitys.LoginActivity;
import com.zy.timetools.activitys.MainActivity;
import com.zy.timetools.activitys.WidgetActivity;
import com.zy.timetools.apiserver.ApiServer;
import com.zy.timetools.dialogs.ChoiceSortDialog;
import com.zy.timetools.dialogs.ShareChoiceDialog;
import com.zy.timetools.fragments.MineFragment;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.util.ViewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * On screen: the mine tab, customer service with feedback and agreements, and
 * the login page, against the API replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Every controller launched in a test, in launch order, so tearDown can pause, stop and
     * destroy each one even when an assertion fails partway.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    /**
     * Used only to resolve string resources that the screens are expected to show.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server must be up before any activity or startUpFlow issues a request; tearDown
        // stops it again.
        ApiTest.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mControllers) {
            // Winding down in pause, stop, destroy order mirrors a real exit and releases anything
            // the activities registered in their lifecycle.
            controller.pause().stop().destroy();
        }
        // LANGUAGE is static and the agreement test sets it to "en", so it is put back here or
        // later tests would start in English.
        Constants.LANGUAGE = "zh";
        ApiServer.stop();
    }

    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume, so the returned activity is already showing; a
        // null intent is accepted.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    /** Taps a view past the 500 ms repeat-click guards (the fake clock restarts with each test). */
    private static void click(View view) {
        // The guard reports a repeat while the last recorded click is too recent, so the clock
        // jumps a minute at a time until it clears.
        while (ViewUtils.isRepeatClick()) {
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        }
        // One more second puts the tap beyond the 500 ms window for the view's own click handling
        // as well.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Returns the first attached fragment of the class, or null while none is attached, which lets
     * tests poll for dialogs.
     */
    private static <T> T find(FragmentActivity activity, Class<T> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) return cls.cast(fragment);
        }
        return null;
    }

    @Test
    public void mineTabShowsGuestAndOpensItsScreens() throws Exception {
        ActivityController<MainActivity> controller = ApiTest.startUpFlow();
        mControllers.add(controller);
        MainActivity main = controller.get();
        ((RadioGroup) main.findViewById(R.id.bottom_rg)).check(R.id.wd);
        // Selecting the mine radio button attaches MineFragment, whose view holds every row
        // checked below.
        View mine = find(main, MineFragment.class).getView();
        ImageView avatar = mine.findViewById(R.id.user_avatar);
        // The avatar arrives from the server asynchronously and is a BitmapDrawable only once it
        // has loaded.
        ApiTest.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);

        // The name shown must be the guest name that start-up stored in DataMgr.
        assertEquals(DataMgr.getInstance().getUserInfoBean().getUsername(),
                ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        // With a user present, the login entry is gone.
        assertEquals(View.GONE, mine.findViewById(R.id.login).getVisibility());

        click(mine.findViewById(R.id.kf));
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the tap just before it.
        assertEquals(KfActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(mine.findViewById(R.id.widget));
        assertEquals(WidgetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(mine.findViewById(R.id.sort));
        // Dialogs are added through the fragment manager, so the test waits until one is attached
        // before asserting.
        ApiTest.idleUntil(() -> find(main, ChoiceSortDialog.class) != null);
        assertTrue(find(main, ChoiceSortDialog.class) != null);
        click(mine.findViewById(R.id.share));
        ApiTest.idleUntil(() -> find(main, ShareChoiceDialog.class) != null);
        // A share choice hands the app's link to Android's share sheet
        click(find(main, ShareChoiceDialog.class).getDialog().findViewById(R.id.share_wx));
        // The activity actually started is the chooser; the ACTION_SEND intent travels inside it
        // as EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));
    }

    @Test
    public void feedbackIsCheckedThenStoredAndClosesTheScreen() throws Exception {
        mControllers.add(ApiTest.startUpFlow());
        // Launched with no intent after start-up so the feedback screen has a user to post for.
        KfActivity kf = launch(KfActivity.class, null);
        EditText suggest = kf.findViewById(R.id.suggest);
        View post = kf.findViewById(R.id.post);

        // Empty: refused on the phone, nothing sent.
        click(post);
        // An empty field is rejected on the phone with a toast and never reaches the server.
        assertEquals("请先填写您遇到的问题", ShadowToast.getTextOfLatestToast());

        // Only blanks: the server refuses, its message shows and the screen stays.
        suggest.setText("   ");
        click(post);
        // The server's refusal comes back asynchronously, so the test waits for its exact toast
        // text.
        ApiTest.idleUntil(() -> "请填写您遇到的问题".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请填写您遇到的问题", ShadowToast.getTextOfLatestToast());
        // Nothing was stored and the screen did not close, so the user can still correct the text.
        assertTrue(ApiServer.getFeedback().isEmpty());
        assertFalse(kf.isFinishing());

        // The ampersand in the question and the plus in the contact check that both arrive at the
        // server unchanged.
        suggest.setText("小组件不刷新 & 时间不对");
        ((EditText) kf.findViewById(R.id.contact_info)).setText("qq+123");
        click(post);
        // On success the activity finishes itself, so the test waits for that rather than for the
        // toast.
        ApiTest.idleUntil(kf::isFinishing);
        assertEquals(mContext.getString(R.string.fkcg), ShadowToast.getTextOfLatestToast());
        assertTrue(kf.isFinishing());
        // The server keeps each submission as a map keyed "question" and "contact"; this is the
        // first one it stored.
        Map<String, String> stored = ApiServer.getFeedback().get(0);
        assertEquals("小组件不刷新 & 时间不对", stored.get("question"));
        assertEquals("qq+123", stored.get("contact"));
    }

    @Test
    public void agreementLinksOpenTheirTextsAndQqRowsHideOutsideChinese() throws Exception {
        // Set before launch so that onCreate already sees English and hides the QQ rows.
        Constants.LANGUAGE = "en";
        KfActivity kf = launch(KfActivity.class, null);
        assertEquals(View.GONE, kf.findViewById(R.id.kf_qq).getVisibility());
        assertEquals(View.GONE, kf.findViewById(R.id.lxfs).getVisibility());

        TextView agreement = kf.findViewById(R.id.agreement_tv);
        Spanned text = (Spanned) agreement.getText();
        // Character ranges of the two links in the agreement text: [0,4) holds the user agreement
        // title and [7,11) the privacy title, each checked against its string resource.
        int[][] ranges = {{0, 4}, {7, 11}};
        // The "type" extra each link must put on its intent: 2 for the user agreement, 1 for the
        // privacy policy.
        int[] types = {2, 1};
        int[] titles = {R.string.agreement_page_user, R.string.agreement_page_privacy};
        int[] texts = {R.string.agreement_page_user_text, R.string.agreement_page_privacy_text};
        for (int i = 0; i < 2; i++) {
            ClickableSpan[] spans = text.getSpans(ranges[i][0], ranges[i][1], ClickableSpan.class);
            assertEquals(mContext.getString(titles[i]), text.subSequence(ranges[i][0], ranges[i][1]).toString());
            // Calling onClick on the span fires the link directly, with no touch hit-testing on
            // the text.
            spans[0].onClick(agreement);
            Intent intent = shadowOf(kf).getNextStartedActivity();
            assertEquals(types[i], intent.getIntExtra("type", 0));
            // The page is opened with the captured intent, so the title and body it shows are
            // chosen from that type value.
            AgreementActivity page = launch(AgreementActivity.class, intent);
            assertEquals(mContext.getString(titles[i]), ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
            assertEquals(mContext.getString(texts[i]), ((TextView) page.findViewById(R.id.agreement_content_tv)).getText().toString());
        }
    }

    @Test
    public void loginChecksThePhoneRequestsACodeAndLogsInAsGuest() throws Exception {
        mControllers.add(ApiTest.startUpFlow());
        LoginActivity login = launch(LoginActivity.class, null);
        EditText phone = login.findViewById(R.id.phone_et);

        // Ten digits starting with 2 fails the phone check, so the toast appears with no request
        // sent.
        phone.setText("2380000000");
        click(login.findViewById(R.id.code_tv));
        assertEquals("手机号错误！", ShadowToast.getTextOfLatestToast());

        // An eleven-digit number passes the check and a code request goes to the server.
        phone.setText("13800000000");
        click(login.findViewById(R.id.code_tv));
        ApiTest.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(DataMgr.getInstance().getCodeBean() != null);
        // Exactly one code was issued, keyed by the phone number that requested it.
        assertEquals(1, ApiServer.getCodes().size());
        assertTrue(ApiServer.getCodes().containsKey("13800000000"));

        // The guest name is remembered and DataMgr's user cleared, so a user appearing again can
        // only come from the login request.
        String guest = DataMgr.getInstance().getUserInfoBean().getUsername();
        DataMgr.getInstance().setUserInfoBean(null);
        click(login.findViewById(R.id.login_tv));
        ApiTest.idleUntil(() -> DataMgr.getInstance().getUserInfoBean() != null);
        // Logging in without a code leaves the user signed in as the same guest.
        assertEquals(guest, DataMgr.getInstance().getUserInfoBean().getUsername());
    }
}
