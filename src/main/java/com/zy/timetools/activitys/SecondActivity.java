/*
 * Stopwatch screen that drives the shared SecondTimerMgr and mirrors its state. The play button
 * toggles start and pause. The second button records a mark while running, or resets the timer and
 * clears the mark list while paused. Display updates arrive as bus events: code 802 carries the
 * elapsed time to format, and code 803 carries a new mark time. On creation, if the manager
 * reports a run in progress, its marks and elapsed time are copied in and the icons follow its
 * started state, so reopening the screen resumes the view.
 */
package com.zy.timetools.activitys;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.adapters.ClockMarkRvAdapter;
import com.zy.timetools.manager.SecondTimerMgr;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.viewHold.CustomBarViewHold;

import java.util.ArrayList;
import java.util.List;

public class SecondActivity extends BaseActivity {


    /**
     * Mark times shown by the list, newest first. The adapter is built over this same list object,
     * so the list is cleared and refilled in place rather than replaced.
     */
    private List<Long> mTimeList = new ArrayList<>();
    private ClockMarkRvAdapter mAdapter;
    private RecyclerView mMarkRv;
    private TextView secondTv;
    private ImageButton markBtn;
    private ImageButton startBtn;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_clock);
        setStatusViewColor(R.color.white);
    }

    @Override
    public void doSomethingOnCreate() {
        CustomBarViewHold titleBar = new CustomBarViewHold(rootView.findViewById(R.id.title_bar_layout));
        titleBar.titleTv.setText(getString(R.string.stopwatch));
        titleBar.leftIv.setVisibility(View.VISIBLE);
        titleBar.leftIv.setOnClickListener(v -> onBackPressed());
        mMarkRv = rootView.findViewById(R.id.clock_times_rv);
        secondTv = rootView.findViewById(R.id.clock_tv);
        startBtn = rootView.findViewById(R.id.start_btn);
        markBtn = rootView.findViewById(R.id.mark_btn);
        startBtn.setImageResource(R.mipmap.icon_play);
        markBtn.setImageResource(R.mipmap.refresh);
        // Both icons are swapped together so the second button shows mark while running and reset
        // while paused, matching what its listener will do.
        startBtn.setOnClickListener(v -> {
            if (SecondTimerMgr.getInstance().isStarted()) {
                SecondTimerMgr.getInstance().pause();
                startBtn.setImageResource(R.mipmap.icon_play);
                markBtn.setImageResource(R.mipmap.refresh);
            } else {
                SecondTimerMgr.getInstance().start();
                startBtn.setImageResource(R.mipmap.icon_pause);
                markBtn.setImageResource(R.mipmap.icon_mark);
            }
        });

        markBtn.setOnClickListener(v -> {
            if (SecondTimerMgr.getInstance().isStarted()) {
                SecondTimerMgr.getInstance().addMark();
            } else {
                // Reset path: after the manager restarts, the local marks are dropped and the
                // adapter is told, because the list is shared with it.
                SecondTimerMgr.getInstance().restart();
                mTimeList.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        // Restoring happens before initRv, so the adapter is created over the already filled mark
        // list and needs no extra notify.
        if (SecondTimerMgr.getInstance().isRun()) {
            mTimeList.clear();
            mTimeList.addAll(SecondTimerMgr.getInstance().getMarkTimes());
            refreshUI(SecondTimerMgr.getInstance().getRunTime());
            if (SecondTimerMgr.getInstance().isStarted()) {
                startBtn.setImageResource(R.mipmap.icon_pause);
                markBtn.setImageResource(R.mipmap.icon_mark);
            } else {
                startBtn.setImageResource(R.mipmap.icon_play);
                markBtn.setImageResource(R.mipmap.refresh);
            }
        }
        initRv();
    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void eventBusCall(MessageEvent messageEvent) {
        if (messageEvent.getCode() == 802) {//秒表刷新数据
            refreshUI((Long) messageEvent.getData());
        } else if (messageEvent.getCode() == 803) {//添加Mark
            long time = (long) messageEvent.getData();
            // Inserting at index 0 keeps the newest mark at the top of the vertical list.
            mTimeList.add(0, time);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initRv() {
        mMarkRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new ClockMarkRvAdapter(this, mTimeList);
        mMarkRv.setAdapter(mAdapter);
    }


    /**
     * 刷新秒表显示
     */
    private void refreshUI(long time) {
        if (secondTv != null) {
            secondTv.setText(TimeUtils.getSecondTimeString(time));
        }
    }

}
