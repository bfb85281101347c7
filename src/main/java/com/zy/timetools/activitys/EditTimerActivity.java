/*
 * Lets the user start a countdown either by tapping one of six fixed presets or by choosing hours,
 * minutes and seconds on three wheel pickers. Both paths build a TimerBean, hand it to the shared
 * TimerService singleton, start it, and then replace this screen with TimerActivity, passing the
 * same bean as the "timer" extra. The picker values live in three int fields that only the picker
 * listeners write and only the start button reads. The title bar's right icon opens
 * ChoiceRingDialog.
 */
package com.zy.timetools.activitys;

import android.content.Intent;
import android.view.View;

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
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.viewHold.CustomBarViewHold;
import com.zy.timetools.views.HourPicker;
import com.zy.timetools.views.MinutePicker;
import com.zy.timetools.views.SecondPicker;

import java.util.ArrayList;
import java.util.List;

public class EditTimerActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private HourPicker mHourPicker;
    private MinutePicker mMinutePicker;
    private SecondPicker mSecondPicker;

    /**
     * Last values reported by the pickers. They start at 0 and change only through the listeners
     * registered below, so until the user moves a wheel the start button sees 0 for that unit.
     */
    private int hour=0;
    private int min =0;
    private int sec =0;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit_timer);
        setStatusViewColor(R.color.white);
    }

    @Override
    public void doSomethingOnCreate() {
        CustomBarViewHold titleBar=new CustomBarViewHold(rootView.findViewById(R.id.title_bar_layout));
        titleBar.titleTv.setText("计时器");
        titleBar.leftIv.setVisibility(View.VISIBLE);
        titleBar.leftIv.setOnClickListener(v -> onBackPressed());
        titleBar.rightIv.setVisibility(View.VISIBLE);
        titleBar.rightIv.setImageResource(R.mipmap.djs_warn_icon);
        titleBar.rightIv.setOnClickListener((v)->{
            ChoiceRingDialog dialog=new ChoiceRingDialog();
            dialog.show(getSupportFragmentManager());
        });


        mRecyclerView=rootView.findViewById(R.id.timer_rv);
        // Vertical grid with three presets per row, so the six presets fill two rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3,RecyclerView.VERTICAL, false));

        // Spaces the cells with 10dp white gaps, converted to pixels, between and beside items,
        // and with no line under the last row.
        new GridLayoutDivider.Builder()
                .drawBottomEdgeDivider(false)
                .setDividerColor(ContextCompat.getColor(mContext, R.color.white))
                .setDividerThickness(DpiUtils.dipTopx(10))
                .setSideDividerThickness(DpiUtils.dipTopx(10))
                .apply(mRecyclerView);

        // Preset durations are in milliseconds: 15*60*1000 is 900000 for the first item and
        // 3*60*1000 is 180000 for the last two.
        List<TimerBean> datas=new ArrayList<>();
       datas.add(new TimerBean("面膜",15*60*1000));
        datas.add(new TimerBean("泡脚",20*60*1000));
        datas.add(new TimerBean("午睡",30*60*1000));
        datas.add(new TimerBean("煮鸡蛋",10*60*1000));
        datas.add(new TimerBean("泡面",3*60*1000));
        datas.add(new TimerBean("刷牙",3*60*1000));
        TimerRvAdapter adapter=new TimerRvAdapter(mContext,datas);
        adapter.setOnItemClickListener((view, pos, data) -> {
            // The service is configured before start() so that it runs the tapped preset, not
            // whatever bean it held before.
            TimerService.getInstance().setTimerBean(data);
            TimerService.getInstance().start();
            Intent intent=new Intent(mActivity,TimerActivity.class);
            intent.putExtra("timer",data);
            startActivity(intent);
            // Finishing removes this editor from the back stack, so backing out of TimerActivity
            // does not return here.
            mActivity.finish();
        });
        mRecyclerView.setAdapter(adapter);

        mHourPicker=rootView.findViewById(R.id.hour_pk);
        mHourPicker.setVibrate(true);
        mHourPicker.setOnHourSelectedListener(hour -> EditTimerActivity.this.hour =hour);
        mMinutePicker=rootView.findViewById(R.id.minute_pk);
        mMinutePicker.setVibrate(true);
        mMinutePicker.setOnMinuteSelectedListener(min -> EditTimerActivity.this.min =min);
        mSecondPicker=rootView.findViewById(R.id.second_pk);
        mSecondPicker.setVibrate(true);
        mSecondPicker.setOnSecondSelectedListener(sec -> EditTimerActivity.this.sec =sec);

        rootView.findViewById(R.id.start).setOnClickListener((v)->{
            // A duration of zero in all three units is refused with a toast, and no timer is
            // started. For example, 0h 0m 5s passes this check, while 0h 0m 0s stops here.
            if(hour==0&&min==0&&sec==0){
                ToastUtils.showToast("请先设置时间");
                return;
            }
            // Custom timers all share the fixed name shown in the title bar; only the duration
            // comes from the pickers.
            TimerBean bean=new TimerBean("计时器",TimeUtils.getMillisecondFromTime(hour,min,sec));
            TimerService.getInstance().setTimerBean(bean);
            TimerService.getInstance().start();
            Intent intent=new Intent(mActivity,TimerActivity.class);
            intent.putExtra("timer",bean);
            startActivity(intent);
            mActivity.finish();
        });
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void eventBusCall(MessageEvent event) {

    }


}
