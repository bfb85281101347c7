/*
 * Sets up process-wide state when the app starts. It stores the application context and instance
 * for static access, reads the system language into Constants.LANGUAGE, starts tracking which
 * activities are on screen, and initializes the ad SDK. appIsBackground answers from the tracked
 * set, so it only gives a real answer after onCreate has run.
 */
package com.zy.timetools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zy.timetools.csjAd.TTAdManagerHolder;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.SystemUtils;

import java.util.HashSet;
import java.util.Set;

public class MainApplication extends Application {

    private static Context sContext;
    private static MainApplication sInstance;
    /**
     * Activities from creation until they stop. Empty means no screen of the app is shown.
     */
    private final Set<Activity> mForegroundActivities = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sInstance = this;
        Constants.LANGUAGE = SystemUtils.getSystemLanguage();
        LogUtil.d("系统语言：" + Constants.LANGUAGE);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Adding on both create and start counts a restarted activity again; the HashSet
                // ignores a second add of the same activity.
                mForegroundActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mForegroundActivities.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stopping removes an activity that is still alive, so a screen covered by another
                // app counts as background.
                mForegroundActivities.remove(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Covers an activity that finishes inside onCreate and is destroyed without ever
                // being started or stopped.
                mForegroundActivities.remove(activity);
            }
        });
        //初始化广告
        TTAdManagerHolder.init(this);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * @return 应用是否在后台（没有任何界面在前台）
     */
    public static boolean appIsBackground() {
        // Before onCreate sets sInstance it is null, and that case is reported as background.
        return sInstance == null || sInstance.mForegroundActivities.isEmpty();
    }
}
