/*
 * Countdown timer screen with two modes sharing one layout. The edit view has preset tiles and
 * hour, minute and second pickers; the running view has a progress ring and the remaining time. It
 * drives the TimerService singleton by setting a TimerBean and starting, pausing or stopping it.
 * It redraws from bus event 801, whose data map carries the remaining time under "time". A
 * TimerBean passed in the intent as "timer" opens straight into the running view, and the
 * "time_is_up" flag also stops the ring and vibration. The reset button returns to edit mode,
 * stops the service and hides the floating view.
 */
package com.zy.timetools.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sheldonchen.itemdecorations.decorations.GridLayoutDivider;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.adapters.TimerRvAdapter;
import com.zy.timetools.beans.TimerBean;
import com.zy.timetools.dialogs.ChoiceRingDialog;
import com.zy.timetools.services.TimerService;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.NotificationUtil;
import com.zy.timetools.util.SystemUtils;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.viewHold.CustomBarViewHold;
import com.zy.timetools.views.HourPicker;
import com.zy.timetools.views.MinutePicker;
import com.zy.timetools.views.RoundProgressView;
import com.zy.timetools.views.SecondPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimerActivity extends BaseActivity {

    private LinearLayout editLl;
    private CustomBarViewHold mCustomBarViewHold;
    private HourPicker mHourPicker;
    private MinutePicker mMinutePicker;
    private SecondPicker mSecondPicker;
    /**
     * Picker values, updated by the picker listeners. All three at zero means no time has been
     * chosen, and starting is refused.
     */
    private int hour = 0;
    private int min = 0;
    private int sec = 0;
    private RecyclerView mRecyclerView;
    private RelativeLayout timerRl;
    private RoundProgressView mProgressView;
    private TextView timerTv;
    private TextView timeTv;
    private ImageView startIv;
    private ImageView restartIv;
    private TimerBean mTimerBean;
    private Space spaceView;
    /**
     * Decides what the start button does: pause or resume in the running view, or build a new
     * timer from the pickers in the edit view.
     */
    private boolean isShowTimerUi = false;
    /**
     * Shared service instance whose state outlives this screen, which is why creation reads
     * isStared to pick the button icon.
     */
    private TimerService mTimerService;

    @Override
    public void eventBusCall(MessageEvent messageEvent) {
        if (messageEvent.getCode() == 801) {//倒计时 定时通知
            // The event data is cast to a map without a check, and a null map is ignored.
            Map<String, Object> map = (Map<String, Object>) messageEvent.getData();
            if (map != null) {
                refreshTimerTv((Long) map.get("time"));
            }
        }
    }

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_timer);
        setStatusViewColor(R.color.white);
        AppUtils.checkAlertWindow(mActivity);//检查悬浮窗权限
    }

    @Override
    public void doSomethingOnCreate() {
        mCustomBarViewHold = new CustomBarViewHold(rootView.findViewById(R.id.title_bar_layout));
        mCustomBarViewHold.leftIv.setVisibility(View.VISIBLE);
        mCustomBarViewHold.leftIv.setOnClickListener(v -> onBackPressed());
        mCustomBarViewHold.rightIv.setVisibility(View.VISIBLE);
        mCustomBarViewHold.rightIv.setImageResource(R.mipmap.djs_warn_icon);
        mCustomBarViewHold.rightIv.setOnClickListener(v -> {
            //界面顶部的Ringing  选择铃声
            new ChoiceRingDialog().show(getSupportFragmentManager());
        });
        editLl = rootView.findViewById(R.id.edit_ll);
        initEditLl();

        timerRl = rootView.findViewById(R.id.timer_rl);
        initTimerRl();
        startIv = rootView.findViewById(R.id.start);
        restartIv = rootView.findViewById(R.id.restart);
        spaceView = rootView.findViewById(R.id.space_view);

        startIv.setOnClickListener(v -> {
            //开始按钮动作
            startBtnAction();
        });

        restartIv.setOnClickListener(v -> {
            restartBtnAction();
        });


        mTimerBean = (TimerBean) getIntent().getSerializableExtra("timer");
        boolean timeIsUp = getIntent().getBooleanExtra("time_is_up", false);
        mTimerService = TimerService.getInstance();
        // With no timer in the intent, the pickers are shown for a new countdown.
        if (mTimerBean == null) {
            showEditUi();
        } else {
            showTimerUi();
            // A started timer only needs the pause icon, and its time appears with the next 801
            // event. Otherwise the service's current time is drawn at once.
            if (mTimerService.isStared()) {//已经开始
                startIv.setImageResource(R.mipmap.icon_pause);
            } else {
                refreshTimerTv(mTimerService.getTime());
            }
            if (timeIsUp) {//倒计时结束  关闭铃声和震动
                SystemUtils.stopVibrate();
                SystemUtils.stopRing();
            }
        }


    }

    //显示编辑页面
    private void showEditUi() {
        isShowTimerUi = false;
        editLl.setVisibility(View.VISIBLE);
        timerRl.setVisibility(View.GONE);
        startIv.setVisibility(View.VISIBLE);
        restartIv.setVisibility(View.GONE);
        spaceView.setVisibility(View.GONE);
        startIv.setImageResource(R.mipmap.icon_play);
        mCustomBarViewHold.titleTv.setText(mContext.getString(R.string.timer));
    }

    //显示计时界面
    private void showTimerUi() {
        isShowTimerUi = true;
        editLl.setVisibility(View.GONE);
        timerRl.setVisibility(View.VISIBLE);
        startIv.setVisibility(View.VISIBLE);
        restartIv.setVisibility(View.VISIBLE);
        spaceView.setVisibility(View.VISIBLE);
        mCustomBarViewHold.titleTv.setText(mTimerBean.getName());
    }

    private void initEditLl() {
        mRecyclerView = rootView.findViewById(R.id.timer_rv);
        // Three columns with 10 dp white gaps between tiles and at the sides, and no divider under
        // the last row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false));
        new GridLayoutDivider.Builder()
                .drawBottomEdgeDivider(false)
                .setDividerColor(ContextCompat.getColor(mContext, R.color.white))
                .setDividerThickness(DpiUtils.dipTopx(10))
                .setSideDividerThickness(DpiUtils.dipTopx(10))
                .apply(mRecyclerView);
        List<TimerBean> timerBeanList = new ArrayList<>();
        // Preset durations are in milliseconds; for example, 15 * 60 * 1000 is 900000 ms.
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_mm), 15 * 60 * 1000L));
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_pj), 20 * 60 * 1000L));
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_ws), 30 * 60 * 1000L));
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_zjd), 10 * 60 * 1000L));
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_pm), 3 * 60 * 1000L));
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_sy), 3 * 60 * 1000L));
        TimerRvAdapter adapter = new TimerRvAdapter(mContext, timerBeanList);
        // Tapping a preset starts it at once without the pickers, and logs the tile position as an
        // analytics event.
        adapter.setOnItemClickListener((view, position, data) -> {
            mTimerBean = data;
            //开启计时
            mTimerService.setTimerBean(data);
            mTimerService.start();
            showTimerUi();
            startIv.setImageResource(R.mipmap.icon_pause);
            //抓手动点击事件分析
            EventUtils.sendEvent("click_default_jsq_" + position);
        });
        mRecyclerView.setAdapter(adapter);
        mHourPicker = rootView.findViewById(R.id.hour_pk);
        mHourPicker.setVibrate(true);
        mHourPicker.setOnHourSelectedListener(hour -> this.hour = hour);
        mMinutePicker = rootView.findViewById(R.id.minute_pk);
        mMinutePicker.setVibrate(true);
        mMinutePicker.setOnMinuteSelectedListener(minute -> this.min = minute);
        mSecondPicker = rootView.findViewById(R.id.second_pk);
        mSecondPicker.setVibrate(true);
        mSecondPicker.setOnSecondSelectedListener(second -> this.sec = second);


    }

    private void initTimerRl() {
        mProgressView = rootView.findViewById(R.id.round_pv);
        timerTv = rootView.findViewById(R.id.timer_name_tv);
        timeTv = rootView.findViewById(R.id.time_tv);
    }

    //重置按钮
    private void restartBtnAction() {
        // The edit view is shown first, then the service stops and the floating view is hidden, so
        // the next start goes through the pickers or a preset.
        showEditUi();//显示编辑页面
        mTimerService.stop();//停止计时
        NotificationUtil.hideFloatView();//隐藏悬浮窗
    }

    //开始按钮
    private void startBtnAction() {
        if (isShowTimerUi) {//如果 正在计时界面  点击开始按钮就是暂停或者开始
            if (mTimerService.isStared()) {
                startIv.setImageResource(R.mipmap.icon_play);
                mTimerService.pause();
            } else {
                startIv.setImageResource(R.mipmap.icon_pause);
                mTimerService.start();
            }
        } else {//显示编辑页面  点击播放按钮要保存时间
            // Zero total time is refused with a toast, so a zero-length timer never starts from
            // this path.
            if (hour == 0 && min == 0 && sec == 0) {//如果 选中时间是0  提示设置时间
                ToastUtils.showToast(mContext.getString(R.string.toast_set_time_first));
                return;
            }
            //获取选中时间
            long time = TimeUtils.getMillisecondFromTime(hour, min, sec);
            mTimerBean = new TimerBean(mContext.getString(R.string.timer), time);
            mTimerService.setTimerBean(mTimerBean);//更新闹钟对象
            mTimerService.start();//开始计时
            showTimerUi();
            startIv.setImageResource(R.mipmap.icon_pause);
        }
    }

    //根据计时数据刷新界面 设置时间
    private void refreshTimerTv(long time) {
        // Exactly zero means finished: the ring empties and the start button and spacer are
        // hidden, leaving only reset.
        if (time == 0L) {
            //计时完成
            timerTv.setText(R.string.times_up);
            mProgressView.setCurrentPro(0);
            startIv.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
        } else {
            timerTv.setText(TimeUtils.getTimerString(time));
            // Progress is remaining time over total time as a float; for example, 450000 ms left
            // of a 900000 ms timer draws 0.5. This needs mTimerBean set and its time above zero.
            mProgressView.setCurrentPro(time * 1.0f / mTimerBean.getTime());
        }
    }

}
