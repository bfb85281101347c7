/*
 * Hosts the app's four tab pages in a pager that is switched only by code, with a bottom radio
 * group picking the page, and routes incoming intents to the right tab, dialog or screen. On
 * creation it updates launch counters in shared preferences, seeds default countdown records on
 * the first launch, may show a rating dialog, builds the views, and then handles the launch
 * intent. Intents carry either a notification "channelId" extra or a "widget" URI whose host picks
 * the tab and whose "action" and "curr" query parameters pick what opens. checkIntent uses mTabRg,
 * so initView must run before it; onNewIntent sends later intents through the same routing.
 */
package com.zy.timetools.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.umeng.socialize.UMShareAPI;
import com.zy.timetools.Constants;
import com.zy.timetools.MainApplication;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.adapters.ViewPagerFragmentAdapter;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.dialogs.AddNewBacklogDialog;
import com.zy.timetools.dialogs.AddNewClockDialog;
import com.zy.timetools.dialogs.PfDialog;
import com.zy.timetools.fragments.BacklogFragment;
import com.zy.timetools.fragments.ClockFragment;
import com.zy.timetools.fragments.DsrFragment;
import com.zy.timetools.fragments.MineFragment;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.manager.TomatoMgr;
import com.zy.timetools.services.TimerService;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.NotificationUtil;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.SqlUtils;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.util.ViewUtils;
import com.zy.timetools.views.CustomScrollViewPager;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Hidden in initView; nothing in this class makes it visible again.
     */
    private FrameLayout mAdLayout;
    /**
     * Holds four pages in a fixed order: 0 Dsr, 1 Clock, 2 Backlog, 3 Mine. Tab indexes used in
     * checkIntent and onClick refer to this order.
     */
    private CustomScrollViewPager mScrollViewPager;
    /**
     * checkIntent selects tabs by child position (getChildAt), so the layout's child order must
     * match the pager's page order, or widget links will land on the wrong page.
     */
    private RadioGroup mTabRg;

    /**
     * Events from the bus are ignored on this screen.
     */
    @Override
    public void eventBusCall(MessageEvent event) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DataMgr.getInstance().checkHadInitData();
        checkIntent(intent);
    }

    @Override
    public void setRootView() {
        // The data check runs before the layout is set, so the managers that fragments and
        // checkIntent read from hold data before either uses them.
        DataMgr.getInstance().checkHadInitData();
        setRootViewId(R.layout.activity_main);
        setStatusViewColor(R.color.bg);
        // The service and the receiver are set up each time the root view is set.
        AppUtils.startService(this);
        AppUtils.registerReceiver(this);
    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnCreate() {
        Constants.Add_Event_Number = SharedPreferencesUtil.getInt("ADD_EVENT_NUMBER", 0);
        // Counts creations of this screen: a stored "intoTimes" of 4 gives PlayTimes 5, and 5 is
        // written back.
        Constants.PlayTimes = SharedPreferencesUtil.getInt("intoTimes",0)+1;
        SharedPreferencesUtil.putInt("intoTimes",Constants.PlayTimes);

        // Read with a default of true and set to false at once, so only the first creation ever
        // sees true; initFirstInto depends on this value.
        Constants.FirstInApp = SharedPreferencesUtil.getBoolean("IS_FIRST_IN_APP", true);
        SharedPreferencesUtil.putBoolean("IS_FIRST_IN_APP", false);
        initFirstInto();
        checkIsShowCommentDialog();
        // initView must come before checkIntent, because checkIntent calls mTabRg.check and mTabRg
        // is only assigned in initView.
        initView();
        checkIntent(getIntent());
    }

    /**
     * Routes an intent: without a URI it looks for a notification channel id; with a URI it acts
     * only on the "widget" scheme and switches on host, then on the "action" query parameter. A
     * null intent does nothing.
     */
    private void checkIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            // -1 is the default when the extra is absent, so plain launches skip this branch.
            int channelId = intent.getIntExtra("channelId", -1);
            if (channelId != -1) {
                // Any channel id cancels its notification; only 123 also navigates.
                NotificationUtil.cancelNotification(channelId);
                if (channelId == 123) {
                    //倒计时通知
                    mTabRg.check(mTabRg.getChildAt(1).getId());
                    // After the tab switch above moves the pager to page 1, TimerActivity opens
                    // with the service's current timer bean and time_is_up set to true.
                    Intent timerIntent = new Intent(mContext, TimerActivity.class);
                    timerIntent.putExtra("timer", TimerService.getInstance().getTimerBean());
                    timerIntent.putExtra("time_is_up", true);
                    startActivity(timerIntent);
                }
            }
        } else {
            // Every URI is logged, even ones whose scheme or host is not handled below.
            LogUtil.d("uri:" + data);
            String scheme = data.getScheme();
            String host = data.getHost();
            if ("widget".equals(scheme)) {
                if ("tmt".equals(host)) {
                    // Page 1 is selected before the action is handled, so the clock page is
                    // showing behind whatever screen or dialog opens next.
                    mTabRg.check(mTabRg.getChildAt(1).getId());
                    String action = data.getQueryParameter("action");
                    if ("add_tmt".equals(action)) {
                        new AddNewClockDialog().show(getSupportFragmentManager());
                    } else if ("start_tmt".equals(action)) {
                        // "curr" is a position in the getTomatoClockBeans list; for example,
                        // curr=0 opens the first tomato clock. A position past the list's end
                        // (clocks deleted since the widget drew) opens nothing.
                        String curr = data.getQueryParameter("curr");
                        if (!TextUtils.isEmpty(curr)) {
                            // The tomato list is fetched twice, once for the size test and once
                            // for the lookup, both by the same parsed position.
                            if (Integer.parseInt(curr) < TomatoMgr.getInstance().getTomatoClockBeans().size()) {
                                TomatoClockBean tomatoClockBean = TomatoMgr.getInstance().getTomatoClockBeans().get(Integer.parseInt(curr));
                                Intent tomatoIntent = new Intent(MainActivity.this, TomatoActivity.class);
                                tomatoIntent.putExtra("bean", tomatoClockBean);
                                startActivity(tomatoIntent);
                            }
                        }
                    } else if ("edit_tmt".equals(action)) {
                        // Same position rule as start_tmt, but the bean opens in
                        // EditTomatoActivity instead.
                        String curr = data.getQueryParameter("curr");
                        if (!TextUtils.isEmpty(curr)) {
                            if (Integer.parseInt(curr) < TomatoMgr.getInstance().getTomatoClockBeans().size()) {
                                TomatoClockBean tomatoClockBean = TomatoMgr.getInstance().getTomatoClockBeans().get(Integer.parseInt(curr));
                                Intent editIntent = new Intent(MainActivity.this, EditTomatoActivity.class);
                                editIntent.putExtra("bean", tomatoClockBean);
                                startActivity(editIntent);
                            }
                        }
                    } else if ("show_timer".equals(action)) {
                        // Same launch as the countdown notification path: the service's current
                        // timer bean with time_is_up set to true.
                        Intent timerIntent = new Intent(mContext, TimerActivity.class);
                        timerIntent.putExtra("timer", TimerService.getInstance().getTimerBean());
                        timerIntent.putExtra("time_is_up", true);
                        startActivity(timerIntent);
                    }
                } else if ("todo".equals(host)) {
                    // Page 2 is the backlog page; an unknown or absent action still switches to
                    // it.
                    mTabRg.check(mTabRg.getChildAt(2).getId());
                    String action = data.getQueryParameter("action");
                    if ("add_todo".equals(action)) {
                        new AddNewBacklogDialog().show(getSupportFragmentManager());
                    } else if ("edit_todo".equals(action)) {
                        String curr = data.getQueryParameter("curr");
                        if (!TextUtils.isEmpty(curr)) {
                            // The position indexes the ranked backlog list from
                            // getRankBacklogBeans, so it must follow that list's order; for
                            // example, curr=2 opens the third ranked item. A position at or past
                            // its size opens nothing.
                            if (Integer.parseInt(curr) < BacklogMgr.getInstance().getRankBacklogBeans().size()) {
                                BacklogBean backlogBean = BacklogMgr.getInstance().getRankBacklogBeans().get(Integer.parseInt(curr));
                                Intent editIntent = new Intent(MainActivity.this, EditBacklogActivity.class);
                                editIntent.putExtra("bean", backlogBean);
                                startActivity(editIntent);
                            }
                        }
                    }
                } else if ("dsr".equals(host)) {
                    // Page 0 is selected for both dsr actions.
                    mTabRg.check(mTabRg.getChildAt(0).getId());
                    String action = data.getQueryParameter("action");
                    if ("show_dsr".equals(action)) {
                        String curr = data.getQueryParameter("curr");
                        if (!TextUtils.isEmpty(curr)) {
                            // Here curr is only parsed and passed on as an int extra; no list is
                            // consulted before DetailActivity starts.
                            Intent detailIntent = new Intent(MainActivity.this, DetailActivity.class);
                            detailIntent.putExtra("curr", Integer.parseInt(curr));
                            startActivity(detailIntent);
                        }
                    }
                    // A separate if rather than else-if; since action can equal only one string,
                    // at most one of the two branches runs.
                    if ("add_dsr".equals(action)) {
                        startActivity(new Intent(MainActivity.this, EditDsrActivity.class));
                    }
                }
            }
        }
    }

    /**
     * On the first launch only, inserts default countdown rows into "djs_tb" (three when the
     * language contains "zh", two otherwise), then reloads the countdown list and makes its first
     * entry the top one.
     */
    private void initFirstInto() {
        if (Constants.FirstInApp) {
            // The array is read as [year, month, day] and fills the widget_year, widget_month and
            // widget_date columns of each seeded row.
            int[] toadyDate = TimeUtils.getNumberToadyDate();
            Map<String, Object> stringObjectMap = new HashMap<>();
            // Any language string containing "zh" takes the Chinese branch; every other language
            // gets the English titles.
            if (Constants.LANGUAGE.contains("zh")) {
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.title, "距离元旦");
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.year, 2022);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.month, 1);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.date, 1);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.hour, 9);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.min, 0);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.widget_year,toadyDate[0]);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.widget_month,toadyDate[1]);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.widget_date,toadyDate[2]);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.remindType, 2);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.repeatType, 1);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.isTop, 0);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.lastAlertTime, 0);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.defaultColor, "#82a8b0");
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.path, "");
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.mipmap_id, 1);
                SqlUtils.addSQLData("djs_tb", stringObjectMap);

                Map<String, Object> stringObjectMap2 = new HashMap<>();
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.title, "距离春节");
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.year, 2021);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.month, 2);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.date, 12);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.hour, 9);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.min, 0);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.widget_year, toadyDate[0]);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.widget_month, toadyDate[1]);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.widget_date, toadyDate[2]);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.remindType, 2);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.repeatType, 1);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.isTop, 0);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.lastAlertTime, 0);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.defaultColor, "#3f92ff");
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.path, "");
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.mipmap_id, 3);
                SqlUtils.addSQLData("djs_tb", stringObjectMap2);

                Map<String, Object> stringObjectMap3 = new HashMap<>();
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.title, "2021年高考");
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.year, 2021);
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.month, 6);
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.date, 7);
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.hour, 9);
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.min, 0);
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.widget_year, toadyDate[0]);
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.widget_month, toadyDate[1]);
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.widget_date, toadyDate[2]);
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.remindType, 2);
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.repeatType, 1);
                // This is the only Chinese default row with isTop set to 1.
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.isTop, 1);
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.lastAlertTime, 0);
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.defaultColor, "#ffbe00");
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.path, "");
                stringObjectMap3.put(DataBaseHelper.DjsTableInfo.mipmap_id, -1);
                SqlUtils.addSQLData("djs_tb", stringObjectMap3);
            } else {
                // The English rows set no hour or min and use remindType 1, where the Chinese rows
                // set hour 9, min 0 and remindType 2.
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.title, "New Year");
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.year, 2022);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.month, 1);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.date, 1);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.widget_year, toadyDate[0]);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.widget_month, toadyDate[1]);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.widget_date, toadyDate[2]);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.remindType, 1);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.repeatType, 1);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.isTop, 0);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.lastAlertTime, 0);
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.defaultColor, "#82a8b0");
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.path, "");
                stringObjectMap.put(DataBaseHelper.DjsTableInfo.mipmap_id, 1);
                SqlUtils.addSQLData("djs_tb", stringObjectMap);

                Map<String, Object> stringObjectMap2 = new HashMap<>();
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.title, "Christmas");
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.year, 2021);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.month, 12);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.date, 24);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.widget_year, toadyDate[0]);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.widget_month, toadyDate[1]);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.widget_date, toadyDate[2]);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.remindType, 1);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.repeatType, 1);
                // This is the only English default row with isTop set to 1.
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.isTop, 1);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.lastAlertTime, 0);
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.defaultColor, "#3f92ff");
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.path, "");
                stringObjectMap2.put(DataBaseHelper.DjsTableInfo.mipmap_id, 3);
                SqlUtils.addSQLData("djs_tb", stringObjectMap2);
            }
            // Reload first, so the rows just inserted are in the list; then the id of the first
            // entry of getDjsList(false) becomes the top id.
            DjsMg.reGetData();
            DjsMg.setTopId(DjsMg.getDjsList(false).get(0).id);
        }
    }

    /**
     * Builds the pager and the tab group and wires the group's checked id to the page index.
     */
    private void initView() {
        mAdLayout = findViewById(R.id.ad_fl);
        mAdLayout.setVisibility(View.GONE);
        mScrollViewPager = findViewById(R.id.content_vp);
        // setScroll(false) is passed here, so pages are changed through the setCurrentItem calls
        // in the tab listener and in onClick.
        mScrollViewPager.setScroll(false);
        ViewPagerFragmentAdapter pagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        pagerFragmentAdapter.addFragment(new DsrFragment());
        pagerFragmentAdapter.addFragment(new ClockFragment());
        pagerFragmentAdapter.addFragment(new BacklogFragment());
        pagerFragmentAdapter.addFragment(new MineFragment());
        mScrollViewPager.setAdapter(pagerFragmentAdapter);
        // A limit of 4 is above the 3 neighbours that four pages can have, so the pager keeps
        // every fragment alive instead of recreating it on tab switches.
        mScrollViewPager.setOffscreenPageLimit(4);

        mTabRg = findViewById(R.id.bottom_rg);
        // Maps each tab id to its page, without the smooth scroll that onClick uses; ids not
        // listed leave the page unchanged.
        mTabRg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.dsr:
                    mScrollViewPager.setCurrentItem(0);
                    break;
                case R.id.jsq:
                    mScrollViewPager.setCurrentItem(1);
                    break;
                case R.id.db:
                    mScrollViewPager.setCurrentItem(2);
                    break;
                case R.id.wd:
                    mScrollViewPager.setCurrentItem(3);
                    break;
            }
        });

        // Checking the first tab after the listener is attached fires it, so page 0 shows at
        // startup unless checkIntent picks another tab.
        mTabRg.check(mTabRg.getChildAt(0).getId());
    }

    /**
     * The first run only records its time; later runs show PfDialog once, on the first creation
     * that TimeUtils.isToday says is not on the day of that first run. For example, first opened
     * Monday: reopening Monday shows nothing, Tuesday shows the dialog and sets the flag, and it
     * never shows again.
     */
    private void checkIsShowCommentDialog() {
        long firstIntoDate = SharedPreferencesUtil.getLong("first_into_date", 0);
        if (firstIntoDate == 0) {
            SharedPreferencesUtil.putLong("first_into_date", System.currentTimeMillis());
        } else {
            boolean today = TimeUtils.isToday(firstIntoDate);
            boolean beforeShow = SharedPreferencesUtil.getBoolean("had_show_comment_dialog", false);
            if (today || beforeShow) {
            } else {
                SharedPreferencesUtil.putBoolean("had_show_comment_dialog", true);
                PfDialog.newInstance().show(getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are dropped before any page change.
        if (ViewUtils.isRepeatClick()) {
            return;
        }
        // Same id-to-page mapping as the tab listener, but setCurrentItem is called with smooth
        // scrolling on.
        switch (v.getId()) {
            case R.id.dsr:
                mScrollViewPager.setCurrentItem(0, true);
                break;
            case R.id.jsq:
                mScrollViewPager.setCurrentItem(1, true);
                break;
            case R.id.db:
                mScrollViewPager.setCurrentItem(2, true);
                break;
            case R.id.wd:
                mScrollViewPager.setCurrentItem(3, true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share SDK before the install check, so its flows get every result this
        // activity receives.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppUtils.lINSTALL_PACKAGES_REQUEST_CODE) {
            //8.0之后需要判断是否已经授予了安装未知来源应用的权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // If the permission is granted, the install goes ahead; otherwise a toast is shown
                // and nothing is installed.
                if (MainApplication.getContext().getPackageManager().canRequestPackageInstalls()) {
                    AppUtils.installAPKAction(this);
                } else {
                    ToastUtils.showToast("未获得权限，无法安装最新版本");
                }
            } else {
                AppUtils.installAPKAction(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        //本意是回到桌面
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Back starts the home screen with a HOME intent instead of finishing, so this activity
        // stays in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
