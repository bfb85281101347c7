/*
 * Runs a lazily created singleton stopwatch. start creates a java.util.Timer that, every unit (10)
 * ms, sends message 1 to clockHandler; the handler computes the elapsed time and posts it as event
 * 802. Elapsed time is now minus startTime minus emptyTime, where emptyTime sums the lengths of
 * pauses. isRun stays true from start until restart, while isStarted is false during a pause.
 * restart clears all state and posts 0, and addMark records laps and posts each one as event 803.
 */
package com.zy.timetools.manager;

import android.os.Handler;
import android.os.Message;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 秒表管理器
 */
public class SecondTimerMgr {
    private static SecondTimerMgr sSecondTimerMgr;
    boolean isRun = false ;       //表示正在运行状态
    boolean isStarted = false;    //表示已启动状态
    long emptyTime = 0;           //空白时间，用于排除暂停期间的时间
    long pauseTime = 0;           //暂停时的时间戳,用于排除暂停空白时间
    long startTime = 0;           //启动时的时间
    long unit = 10;               //计数器时间单位
    long runTime;                 //运行时间
    /**
     * Newest lap first, since addMark inserts at index 0.
     */
    List<Long> markTimes = new ArrayList<>();
    //Handle用于通知计数器运行
    Handler clockHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A tick the timer thread sent just before a pause or reset arrives after it; drop it
                    if (!isStarted) break;
                    // Recomputed from the clock rather than summed from ticks, so late ticks do
                    // not skew it.
                    runTime = System.currentTimeMillis() - startTime - emptyTime;
                    //返回当前运行时间给页面
                    EventBus.getDefault().post(new MessageEvent(802, runTime));
                    break;
            }
        }
    };
    private Timer millTimer = null;

    public static SecondTimerMgr getInstance() {
        if (sSecondTimerMgr == null) {
            sSecondTimerMgr = new SecondTimerMgr();
        }
        return sSecondTimerMgr;
    }

    /**
     * 判断是否正在运行中[时间流逝中]
     *
     * @return 是否正在运行
     */
    public boolean isRun() {
        return isRun;
    }

    /**
     * 判断秒表是否已开始[是否有时间流逝即时间戳]
     *
     * @return 是否已开始
     */
    public boolean isStarted() {
        return isStarted;
    }

    public long getRunTime() {
        return runTime;
    }

    public List<Long> getMarkTimes() {
        return markTimes;
    }

    /**
     * 开始计时
     */
    public void start() {
        isRun = true;
        isStarted = true;
        // A new Timer is made only on the first start or after restart; resuming from pause reuses
        // the running Timer, whose ticks were skipped while isStarted was false.
        if (startTime == 0 || millTimer == null) {
            startTime = System.currentTimeMillis();
            millTimer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    //isStarted 判断计时器是否暂停
                    if (isStarted)
                        clockHandler.sendEmptyMessage(1);
                }
            };
            millTimer.schedule(task, 0, unit);
        }
        // Example: startTime 1,000, paused at 10,000, resumed at 13,000 adds 3,000 to emptyTime,
        // so a tick at 15,000 reports 11,000.
        if (pauseTime != 0) {
            //累加空白时间
            emptyTime += System.currentTimeMillis() - pauseTime;
        }
    }

    /**
     * 暂停计时
     */
    public void pause() {
        // The Timer keeps running; only the isStarted flag stops ticks from reaching the handler.
        isStarted = false;
        pauseTime = System.currentTimeMillis();
    }

    /**
     * 复位计时
     */
    public void restart() {
        // Returns unless start has run since the last reset, which keeps millTimer non-null at the
        // cancel below.
        if (!isRun) return;
        isStarted = false;
        isRun = false;
        runTime = 0;
        startTime = 0;
        emptyTime = 0;
        pauseTime = 0;
        markTimes.clear();
        millTimer.cancel();
        millTimer = null;
        EventBus.getDefault().post(new MessageEvent(802, 0L));
    }

    /**
     * 打点计时
     */
    public void addMark() {
        if (isStarted) {
            // Truncates to 10 ms steps: 12,345 becomes 12,340.
            long markTime = ((System.currentTimeMillis() - startTime - emptyTime) / 10) * 10;
            markTimes.add(0, markTime);
            EventBus.getDefault().post(new MessageEvent(803, markTime));
        } else {
            LogUtil.e("秒表未开始");
        }
    }
}
