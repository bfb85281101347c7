/*
 * Runs one countdown for the whole process on the main looper. It measures against
 * SystemClock.elapsedRealtime, so the remaining time comes from the clock rather than from
 * counting ticks. setTimerBean loads a timer and resets the remaining time, start and pause switch
 * between running and paused, and mTick republishes the remaining time until it reaches zero and
 * then raises the alarm. stop clears the timer, silences ring and vibration and posts event 801
 * with a null payload, so subscribers to 801 must accept both a map and null.
 */
package com.zy.timetools.services;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zy.timetools.MainApplication;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.TimerBean;
import com.zy.timetools.util.NotificationUtil;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 计时器服务：单例，保存当前计时器，在主线程每秒发送剩余时间（事件801，map含"time"和"name"），
 * 到时后在通知渠道123提醒、播放选中的铃声并震动。
 */
public class TimerService {
    private static final int NOTIFICATION_ID = 123;
    private static final long INTERVAL = 1000;
    private static TimerService sTimerService;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TimerBean mTimerBean;
    /**
     * Milliseconds left. While running, the live value is derived from endTime, so this field is
     * current only when paused or right after a tick.
     */
    private long time = 0;       //剩余时间
    private long endTime = 0;    //结束时的时间戳（SystemClock.elapsedRealtime）
    private boolean isStared = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Clamped at 0 so a late tick never reports a negative time.
            time = Math.max(0, endTime - SystemClock.elapsedRealtime());
            postTime();
            if (time == 0) {
                // Cleared before timeIsUp; start now refuses because time is 0.
                isStared = false;
                timeIsUp();
            } else {
                // The next delay never exceeds what is left. With 2500 ms remaining, ticks fall at
                // 1000, 2000 and 2500 ms, and the last one reports exactly zero.
                mHandler.postDelayed(this, Math.min(INTERVAL, time));
            }
        }
    };

    public static TimerService getInstance() {
        if (sTimerService == null) {
            sTimerService = new TimerService();
        }
        return sTimerService;
    }

    public TimerBean getTimerBean() {
        return mTimerBean;
    }

    /**
     * 更换计时器，停止正在进行的计时，剩余时间回到计时器的时长
     */
    public void setTimerBean(TimerBean timerBean) {
        // Removing the pending tick first keeps a running countdown from firing for the new timer.
        mHandler.removeCallbacks(mTick);
        isStared = false;
        mTimerBean = timerBean;
        // A null timer leaves 0 ms, so start does nothing until a new timer is set.
        time = timerBean == null ? 0 : timerBean.getTime();
    }

    public boolean isStared() {
        return isStared;
    }

    public long getTime() {
        return time;
    }

    /**
     * 开始或继续计时
     */
    public void start() {
        // Ignored when there is no timer, when it is already running, or when nothing is left.
        if (mTimerBean == null || isStared || time <= 0) return;
        isStared = true;
        // The end is fixed once here; pause later recomputes time from it.
        endTime = SystemClock.elapsedRealtime() + time;
        // Clears any stray tick so only one chain of ticks runs.
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, Math.min(INTERVAL, time));
    }

    /**
     * 暂停计时，保留剩余时间
     */
    public void pause() {
        if (!isStared) return;
        mHandler.removeCallbacks(mTick);
        // The paused time is read from the clock rather than from the last tick, so the part of a
        // second since that tick is not lost.
        time = Math.max(0, endTime - SystemClock.elapsedRealtime());
        isStared = false;
    }

    /**
     * 停止计时，清空计时器，界面回到0
     */
    public void stop() {
        setTimerBean(null);
        SystemUtils.stopRing();
        SystemUtils.stopVibrate();
        EventBus.getDefault().post(new MessageEvent(801, null));
    }

    private void postTime() {
        Map<String, Object> map = new HashMap<>();
        map.put("time", time);
        // mTimerBean is non-null here: ticks run only after start, which needs a timer, and
        // setTimerBean removes the tick before replacing it.
        map.put("name", mTimerBean.getName());
        EventBus.getDefault().post(new MessageEvent(801, map));
    }

    //时间到：通知、铃声、震动
    private void timeIsUp() {
        NotificationUtil.sendNotification(mTimerBean.getName(),
                MainApplication.getContext().getString(R.string.times_up),
                NOTIFICATION_ID, true, "widget://tmt?action=show_timer");
        ArrayList<Uri> ringUriList = SystemUtils.getRingUriList();
        // Ring_id indexes the system ring list and defaults to 0. An out-of-range id plays no
        // ring, but the vibration below still runs.
        int ringId = SharedPreferencesUtil.getInt("Ring_id", 0);
        if (ringId >= 0 && ringId < ringUriList.size()) {
            SystemUtils.playRing(ringUriList.get(ringId), true);
        }
        SystemUtils.vibrate(new long[]{500, 1000}, true);
    }
}
