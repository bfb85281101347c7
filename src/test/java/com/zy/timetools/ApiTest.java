/*
 * Robolectric tests of the app's start-up network flow against ApiServer, run in the same process.
 * setUp starts the server and resets static and DataMgr state. Each test then drives the main
 * looper with idleUntil until the awaited replies have been handled. Results are checked through
 * DataMgr fields and through the MessageEvent codes that the Events subscriber collects. The
 * helpers are static, so the same start-up sequence can be run from any test.
 */
package com.zy.timetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zy.timetools.activitys.MainActivity;
import com.zy.timetools.apiserver.ApiServer;
import com.zy.timetools.beans.BgmBean;
import com.zy.timetools.beans.DetailBgBean;
import com.zy.timetools.beans.NetBaseBean;
import com.zy.timetools.interfaces.NetApi;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.util.NetWorkUtils;
import com.zy.timetools.util.SharedPreferencesUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The start-up requests (NetWorkUtils → DataMgr), against the API replacement server
 * started in-process on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private final Events mEvents = new Events();
    private String mBase;
    private ActivityController<MainActivity> mMain;

    /**
     * EventBus subscriber recording the code of each MessageEvent; the copy-on-write list lets the
     * test thread read codes while a post from another thread appends.
     */
    public static class Events {
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            codes.add(event.getCode());
        }
    }

    /**
     * Starts the server, points the app at it and clears what DataMgr and the list retries kept
     * from other tests.
     */
    static String startServer() throws Exception {
        // ApiServer.start(0) returns the port it bound, which becomes the base URL the app reads
        // from the timetools.api.url property.
        String base = "http://127.0.0.1:" + ApiServer.start(0) + "/Api/";
        System.setProperty("timetools.api.url", base);
        // These static fields are reset by reflection, boolean fields to false and the rest to 0,
        // so the loaded-data check and the retry counts begin afresh.
        for (String[] f : new String[][]{{"manager.DataMgr", "loadedNetData"},
                {"util.NetWorkUtils", "bgListRetryTimes"}, {"util.NetWorkUtils", "bgmListRetryTimes"}}) {
            java.lang.reflect.Field field = Class.forName("com.zy.timetools." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : 0);
        }
        // DataMgr is a singleton, so the token and everything earlier requests stored are cleared;
        // awaitStartUp then waits for them to be filled again.
        DataMgr data = DataMgr.getInstance();
        data.setToken("");
        data.setDetailBGBeanList(null);
        data.setBacklogBgmBean(null);
        data.setUserInfoBean(null);
        data.setCodeBean(null);
        return base;
    }

    /** Retrofit callbacks arrive on the main looper: idle it until done, for at most ten seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms cap the wait at ten seconds; the sleep gives the HTTP threads time
        // to reply and idle() runs the callbacks they queued. On timeout it returns quietly and
        // the caller's asserts report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens MainActivity, which starts the token request, then lists and guest login follow. */
    static ActivityController<MainActivity> startUpFlow() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which starts the token
        // request.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitStartUp();
        return main;
    }

    static void awaitStartUp() throws InterruptedException {
        DataMgr data = DataMgr.getInstance();
        // Start-up counts as done once the guest user, the music list with its unlock flags and a
        // non-empty background list are all in DataMgr.
        idleUntil(() -> data.getUserInfoBean() != null && data.getBacklogBgmBean() != null
                && data.getBacklogBgmBean().getData().getList().getIsUnClock() != null
                && !data.getDetailBGBeanList().isEmpty());
    }

    @Before
    public void setUp() throws Exception {
        mBase = startServer();
        EventBus.getDefault().register(mEvents);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(mEvents);
        if (mMain != null) mMain.pause().stop().destroy();
        ApiServer.stop();
    }

    @Test
    public void startUpFillsDataMgr() throws Exception {
        // The third track was unlocked earlier (TomatoActivity stores the flag under its name).
        SharedPreferencesUtil.putBoolean("清脆高音", true);
        DataMgr data = DataMgr.getInstance();
        mMain = startUpFlow();

        // awaitStartUp does not wait for event code 3, so it is polled for separately before the
        // asserts.
        idleUntil(() -> mEvents.codes.contains(3));
        assertTrue(mEvents.codes.contains(3));
        List<DetailBgBean.DataBean> bgs = data.getDetailBGBeanList();
        // Four backgrounds, with image URLs built on this test's server base, whose port changes
        // from run to run.
        assertEquals(4, bgs.size());
        assertEquals(mBase + "files/bg/bg_1.png", bgs.get(0).getImg());

        BgmBean.ListBean bgm = data.getBacklogBgmBean().getData().getList();
        assertEquals(Arrays.asList("舒缓低音", "平和中音", "清脆高音"), bgm.getZhcn());
        assertEquals(mBase + "files/bgm/tone_low.wav", bgm.get_$0().get(0));
        // The middle track stays locked; the third reads true because of the flag stored under its
        // name above.
        assertEquals(Arrays.asList(true, false, true), bgm.getIsUnClock());
        // With the token and both lists there, the start-up check reports the network data loaded.
        assertTrue(data.checkHadInitData());

        String name = data.getUserInfoBean().getUsername();
        assertTrue(name, name.startsWith("游客"));
        assertEquals(mBase + "files/avatar.png", data.getUserInfoBean().getHead_img_url());

        // The same phone id logs in as the same guest.
        data.setUserInfoBean(null);
        // With the user cleared, a fresh guest login must give back the stored username, not a new
        // guest.
        NetWorkUtils.ykLogin();
        idleUntil(() -> data.getUserInfoBean() != null);
        assertEquals(name, data.getUserInfoBean().getUsername());
    }

    @Test
    public void serverRefusesBadSignAndUnknownToken() throws Exception {
        mMain = startUpFlow();
        // Calls go through the app's Retrofit interface directly, and execute() blocks on this
        // thread, so no looper idling is needed.
        NetApi api = NetWorkUtils.getRetrofit().create(NetApi.class);

        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("question", "问题");
        map.put("contact", "");
        map.put("token", DataMgr.getInstance().getToken());
        // The sign is computed over the first question, then the question is changed, so the
        // server's check must fail and nothing may be stored as feedback.
        map.put("sign", NetWorkUtils.getSign(map));
        map.put("question", "改过的问题");
        NetBaseBean reply = api.postSuggest(map).execute().body();
        assertFalse(reply.isIs_success());
        assertEquals("签名错误", reply.getMessage());
        assertTrue(ApiServer.getFeedback().isEmpty());

        Map<String, Object> forged = new HashMap<>();
        forged.put("version", Constants.API_Version);
        forged.put("token", "not-issued");
        // Correctly signed, but with a token the server never issued: the reply is refused and
        // carries no data.
        forged.put("sign", NetWorkUtils.getSign(forged));
        DetailBgBean bg = api.getBgList(forged).execute().body();
        assertFalse(bg.isIs_success());
        assertEquals(null, bg.getData());
    }

    // Lists refused by the server (a token it no longer knows): each is asked again three times,
    // then left to the next check; the music reply without data is no crash.
    @Test
    public void refusedListRequestsRetryThreeTimesThenStop() throws Exception {
        Map<String, Integer> sent = new java.util.concurrent.ConcurrentHashMap<>();
        okhttp3.OkHttpClient client = Constants.OkHttpClient;
        // An interceptor on a copy of the shared client counts requests per URL path; the finally
        // block puts the original client back for later tests.
        Constants.OkHttpClient = client.newBuilder().addInterceptor(chain -> {
            sent.merge(chain.request().url().encodedPath(), 1, Integer::sum);
            return chain.proceed(chain.request());
        }).build();
        try {
            DataMgr.getInstance().setToken("not-issued");
            NetWorkUtils.getBgList();
            NetWorkUtils.getBgmList();
            String bg = "/Api/ApiBg/getList/", bgm = "/Api/ApiInfo/bgm/";
            // Four requests per list means the first try plus three retries.
            idleUntil(() -> sent.getOrDefault(bg, 0) >= 4 && sent.getOrDefault(bgm, 0) >= 4);
            for (int i = 0; i < 25; i++) { // half a second more: no further tries
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly four after the extra half second shows the retries stopped rather than still
            // pending.
            assertEquals(4, (int) sent.get(bg));
            assertEquals(4, (int) sent.get(bgm));
            // The refused music reply left no bean in DataMgr.
            assertEquals(null, DataMgr.getInstance().getBacklogBgmBean());
        } finally {
            Constants.OkHttpClient = client;
        }
    }

    @Test
    public void offlineStillPostsEvent9AndRetriesLater() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored for the second half.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        ApiServer.stop(); // nothing listens on that port any more
        // With no active network the app is expected to report being offline without reaching the
        // server.
        shadowOf(cm).setActiveNetworkInfo(null);

        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> mEvents.codes.contains(9)
                && context.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mEvents.codes.contains(9));
        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // The token stays empty, since no request got through.
        assertEquals("", DataMgr.getInstance().getToken());

        // Back online: the next check asks for the token again.
        shadowOf(cm).setActiveNetworkInfo(online);
        // startServer binds a new port and empties the token again, so the non-empty token
        // asserted below can only come from the request that checkHadInitData starts.
        startServer();
        DataMgr.getInstance().checkHadInitData();
        awaitStartUp();
        assertNotEquals("", DataMgr.getInstance().getToken());
    }
}
