/*
 * Shows each timer as a name plus a duration built from the three fields TimeUtils derives from
 * its milliseconds. Each field is padded to two digits and the fields are joined by colons.
 */
package com.zy.timetools.adapters;

import android.content.Context;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetools.R;
import com.zy.timetools.beans.TimerBean;
import com.zy.timetools.util.TimeUtils;

import java.util.List;

public class TimerRvAdapter extends EasyRVAdapter<TimerBean> {
    public TimerRvAdapter(Context context, List<TimerBean> datas) {
        super(context, datas, R.layout.item_default_timer);
    }

    @Override
    protected void onBindData(EasyRVHolder holder, int position, TimerBean timerBean) {
        holder.setText(R.id.timer_name, timerBean.getName());
        // Each of the first three fields is padded with a leading zero when it is below 10. For
        // example, {1, 5, 30} becomes "01:05:30", and a value of 100 or more prints in full.
        int[] timers = TimeUtils.getTimerFromMillisecond(timerBean.getTime());
        String timer = "";
        if(timers[0] < 10){
            timer += "0"+timers[0];
        }else {
            timer += timers[0];
        }
        timer += ":";
        if(timers[1] < 10){
            timer += "0"+timers[1];
        }else {
            timer += timers[1];
        }
        timer += ":";
        if(timers[2] < 10){
            timer += "0"+timers[2];
        }else {
            timer += timers[2];
        }
        holder.setText(R.id.timer_time, timer);
    }
}
