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

    static class DsrFactory implements RemoteViewsFactory {
        private final Context mContext;
        private List<DjsInfo> mList = new ArrayList<>();

        DsrFactory(Context context) {
            mContext = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // 每次刷新都取一份新的快照，与 WidgetRefreshService.checkDsrData 的顺序一致
            List<DjsInfo> list = new ArrayList<>();
            if (DjsMg.getDjsList(false).size() > 0) {
                list.add(DjsMg.getTopInfo());
                list.addAll(DjsMg.getDjsList(true));
            }
            mList = list;
        }

        @Override
        public void onDestroy() {
            mList.clear();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.widget_dsr_list_item);
            if (position < 0 || position >= mList.size()) {
                return views;
            }
            DjsInfo info = mList.get(position);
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
            views.setTextViewText(R.id.widget_item_days_tv, days == 0 ? "" : String.valueOf(Math.abs(days)));
            views.setViewVisibility(R.id.widget_item_unit_tv, days == 0 ? View.GONE : View.VISIBLE);
            // 与模板 PendingIntent（MainActivity）合并
            Intent fillIn = new Intent();
            fillIn.setData(Uri.parse("widget://dsr?action=show_dsr&curr=" + position));
            views.setOnClickFillInIntent(R.id.widget_item_root, fillIn);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
