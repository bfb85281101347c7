/*
 * Base for the app's screens that fixes the order of setup. onCreate makes the status bar
 * transparent with content laid out beneath it, calls setRootView, which must call setRootViewId
 * to build the strip and the page, then calls doSomethingOnCreate, and only then registers with
 * EventBus. onStart and onResume forward to overridable no-ops. Each posted MessageEvent goes to
 * eventBusCall on the main thread. Back presses go first to the fragment set through
 * setSelectedFragment.
 */
package com.zy.timetools.activitys;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.fragments.BackHandledFragment;
import com.zy.timetools.fragments.BaseFragment;
import com.zy.timetools.interfaces.BackHandledInterface;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.StatusBarCompat;
import com.zy.timetools.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity 基类：
 * setRootView 里调用 setRootViewId 设置布局，布局上方有一块与状态栏同高的 status view（可改色或隐藏）；
 * 之后调用 doSomethingOnCreate。EventBus 消息在主线程交给 eventBusCall。
 */
public abstract class BaseActivity extends AppCompatActivity implements BackHandledInterface {
    protected Context mContext;
    protected BaseActivity mActivity;
    protected View rootView;
    protected View mStatusView;
    private BackHandledFragment mBackHandedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        LogUtil.d(getClass().getSimpleName() + " onCreate");
        // Content is drawn under a transparent status bar; the status view fills that strip.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets content extend under the status bar and LAYOUT_STABLE keeps the
        // insets steady, which is why setRootViewId adds its own strip of status-bar height.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        AppUtils.setStatusBarMode(this, true);
        setRootView();
        doSomethingOnCreate();
        // Registered after the screen is built, so events never reach views not yet looked up.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        doSomethingOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        doSomethingOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister is only called for a subscriber EventBus holds; registration is the last step
        // of onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 加载布局：状态栏占位 + 页面布局，并设为界面内容。之后 rootView 即可 findViewById。
     */
    public void setRootViewId(int layoutId) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        mStatusView = new View(this);
        mStatusView.setBackgroundColor(ContextCompat.getColor(this, R.color.title_bar_color));
        // The strip takes the status bar's height, so page content starts just below the bar even
        // though the window draws under it.
        container.addView(mStatusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarCompat.getStatusBarHeight(this)));
        // The container is passed only for inflation; the params on the next line set the size.
        // Height 0 with weight 1 fills what the strip leaves: a 2000-pixel window with a 70-pixel
        // strip gives the page 1930.
        rootView = LayoutInflater.from(this).inflate(layoutId, container, false);
        container.addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(container);
    }

    //隐藏状态栏占位，页面从屏幕顶端开始
    public void hideStatusView() {
        // mStatusView is null until setRootViewId runs, so either helper called before that does
        // nothing.
        if (mStatusView != null) {
            mStatusView.setVisibility(View.GONE);
        }
    }

    //状态栏占位的颜色
    public void setStatusViewColor(int colorId) {
        if (mStatusView != null) {
            mStatusView.setBackgroundColor(ContextCompat.getColor(this, colorId));
        }
    }

    /**
     * @return true 可以响应本次点击；500ms 内的重复点击返回 false
     */
    public boolean checkRepeatClick() {
        return !ViewUtils.isRepeatClick();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        mBackHandedFragment = selectedFragment;
    }

    /**
     * 当前选中的 Fragment 先处理返回键，它不处理时关闭界面
     */
    @Override
    public void onBackPressed() {
        // Only a BaseFragment is asked, and a true result consumes the press. A null or other
        // fragment type falls through to the default handling.
        if (mBackHandedFragment instanceof BaseFragment && ((BaseFragment) mBackHandedFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * MAIN mode delivers posts from background threads on the UI thread. Every live activity gets
     * every event, so eventBusCall must filter by code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        eventBusCall(event);
    }

    //设置布局，需调用 setRootViewId
    public abstract void setRootView();

    /**
     * Runs once per onCreate, after the layout exists and before registration, so views can be
     * looked up and no event comes first.
     */
    public abstract void doSomethingOnCreate();

    public void doSomethingOnStart() {
    }

    public void doSomethingOnResume() {
    }

    public abstract void eventBusCall(MessageEvent event);
}
