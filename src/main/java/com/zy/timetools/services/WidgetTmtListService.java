/*
 * Supplies the tomato clock list widget rows straight from TomatoMgr, one row per bean in list
 * order. Each row carries two fill-in URIs with the same index, one on the row and one on the
 * start icon, so a tap on the icon and a tap elsewhere reach the template with different actions.
 */
package com.zy.timetools.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zy.timetools.R;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.manager.TomatoMgr;

import java.util.List;

/**
 * 番茄钟列表小组件（4x4）的数据源。行号即 TomatoMgr 列表中的位置：点击行打开编辑
 * （widget://tmt?action=edit_tmt&curr=N），点击开始图标开始计时（start_tmt）。
 */
public class WidgetTmtListService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TmtFactory(getApplicationContext());
    }

    static class TmtFactory extends WidgetListFactory<TomatoClockBean> {

        TmtFactory(Context context) {
            super(context, R.layout.widget_tmt_list_item);
        }

        @Override
        protected List<TomatoClockBean> loadList() {
            // Read and copied on each refresh, so row indices follow the manager's order as it was
            // at that refresh.
            return TomatoMgr.getInstance().getTomatoClockBeans();
        }

        @Override
        protected void bindRow(RemoteViews views, TomatoClockBean bean, int position) {
            // getTime is in milliseconds and is divided by 60000 for the hint below; for example,
            // 1,500,000 gives 25.
            views.setTextViewText(R.id.widget_item_tittle_tv, bean.getName());
            // 与番茄钟列表相同的提示：时长（分钟）和今日完成次数
            views.setTextViewText(R.id.widget_item_time_tv, String.format(mContext.getString(R.string.item_tomato_tips),
                    bean.getTime() / (60 * 1000), bean.getFinish_times()));
            Intent editIntent = new Intent();
            editIntent.setData(Uri.parse("widget://tmt?action=edit_tmt&curr=" + position));
            views.setOnClickFillInIntent(R.id.widget_item_root, editIntent);
            Intent startIntent = new Intent();
            startIntent.setData(Uri.parse("widget://tmt?action=start_tmt&curr=" + position));
            // The icon has its own fill-in intent, so tapping it starts the timer rather than
            // opening the editor.
            views.setOnClickFillInIntent(R.id.widget_item_start_iv, startIntent);
        }
    }
}
