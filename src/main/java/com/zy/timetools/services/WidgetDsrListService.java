/*
 * Feeds the countdown-day list widgets through a WidgetListFactory subclass. loadList builds the
 * row order, and bindRow fills one row with the title, a state word and the day count. A row's
 * click intent adds only a data URI carrying its index; everything else comes from the widget's
 * template.
 */
package com.zy.timetools.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zy.timetools.R;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 倒数日列表小组件（4x1、4x2、4x4）的数据源。行的顺序与 DetailActivity 相同：置顶事项在前，
 * 其余事项在后，所以点击第 N 行打开 widget://dsr?action=show_dsr&curr=N 正好是详情页第 N 页。
 */
public class WidgetDsrListService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DsrFactory(getApplicationContext());
    }

    static class DsrFactory extends WidgetListFactory<DjsInfo> {

        DsrFactory(Context context) {
            super(context, R.layout.widget_dsr_list_item);
        }

        @Override
        protected List<DjsInfo> loadList() {
            // 与 WidgetRefreshService.checkDsrData 的顺序一致
            List<DjsInfo> list = new ArrayList<>();
            // An empty list for argument false gives no rows at all, not even the top row.
            if (DjsMg.getDjsList(false).size() > 0) {
                // The top item is row 0, and the list for argument true follows from row 1.
                list.add(DjsMg.getTopInfo());
                list.addAll(DjsMg.getDjsList(true));
            }
            return list;
        }

        @Override
        protected void bindRow(RemoteViews views, DjsInfo info, int position) {
            // The sign of days picks the state text: 0 gives is_today, a positive value is_still
            // and a negative value had_past.
            int days = TimeUtils.getDayNumberToSomeDay(info.choice_date);
            String state;
            if (days == 0) {
                state = mContext.getString(R.string.is_today);
            } else if (days > 0) {
                state = mContext.getString(R.string.is_still);
            } else {
                state = mContext.getString(R.string.had_past);
            }
            views.setTextViewText(R.id.widget_item_tittle_tv, info.title + " " + state);
            // The number is shown without its sign, so -3 and 3 both display 3 and the state text
            // tells them apart; today shows no number and hides the unit.
            views.setTextViewText(R.id.widget_item_days_tv, days == 0 ? "" : String.valueOf(Math.abs(days)));
            views.setViewVisibility(R.id.widget_item_unit_tv, days == 0 ? View.GONE : View.VISIBLE);
            // 与模板 PendingIntent（MainActivity）合并
            Intent fillIn = new Intent();
            // position is the row index in the snapshot; for example, the first item after the top
            // one gets curr=1.
            fillIn.setData(Uri.parse("widget://dsr?action=show_dsr&curr=" + position));
            views.setOnClickFillInIntent(R.id.widget_item_root, fillIn);
        }
    }
}
