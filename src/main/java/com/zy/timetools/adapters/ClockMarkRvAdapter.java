/*
 * Lists lap marks given as millisecond totals. Each row shows a lap number, the total time and the
 * gap to the next entry in the list.
 */
package com.zy.timetools.adapters;

import android.content.Context;
import android.widget.TextView;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetools.R;
import com.zy.timetools.util.TimeUtils;

import java.util.List;

public class ClockMarkRvAdapter extends EasyRVAdapter<Long> {

    public ClockMarkRvAdapter(Context context, List<Long> list) {
        super(context, list, R.layout.item_clock_mark);
    }

    @Override
    protected void onBindData(EasyRVHolder holder, int position, Long data) {
        // Rows count down: with 3 items, row 0 shows 03 and row 2 shows 01.
        int num = getItemCount() - position;
        holder.setText(R.id.mark_number_tv, num < 10 ? "0" + num : String.valueOf(num));
        TextView total_time_tv = holder.getView(R.id.mark_total_time);
        total_time_tv.setText(getTimeText(data));
        TextView last_time_tv = holder.getView(R.id.mark_last_time);
        // Subtracts the next entry's total. The last row is clamped onto itself, so its gap is
        // zero.
        long last_time = data - getData(Math.min(position + 1, getItemCount() - 1));
        last_time_tv.setText("+" + getTimeText(last_time));
    }

    private String getTimeText(Long time) {
        int[] times = TimeUtils.getTimesFromMillisecond(time);
        StringBuilder stringBuilder = new StringBuilder();
        // Days fold into hours, so 1 day 2 hours prints 26, and a zero hour part is left out.
        int hour = times[0] * 24 + times[1];
        if (hour != 0) {
            stringBuilder.append(hour < 10 ? "0" + hour : String.valueOf(hour)).append(":");
        }
        int min = times[2];
        stringBuilder.append(min < 10 ? "0" + min : String.valueOf(min)).append(":");
        int sec = times[3];
        stringBuilder.append(sec < 10 ? "0" + sec : String.valueOf(sec)).append(".");
        // The fifth field divided by ten gives two digits. Example: 0 hours, 4 min, 7 s and 350
        // give 04:07.35.
        int hun = times[4] / 10;
        stringBuilder.append(hun < 10 ? "0" + hun : String.valueOf(hun));
        return stringBuilder.toString();
    }
}
