package com.zy.timetools.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.zy.timetools.R;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.manager.BacklogMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办列表小组件（4x4）的数据源，顺序与 BacklogMgr.getRankBacklogBeans 相同。模板是发给
 * ToDoWidget4x4 的广播：圆圈发送 widget://todo?action=do_finish&curr=N 切换完成状态，
 * 点击行发送 show_todo 打开应用。
 */
public class WidgetTodoListService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TodoFactory(getApplicationContext());
    }

    static class TodoFactory implements RemoteViewsFactory {
        private final Context mContext;
        private List<BacklogBean> mList = new ArrayList<>();

        TodoFactory(Context context) {
            mContext = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            mList = new ArrayList<>(BacklogMgr.getInstance().getRankBacklogBeans());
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
            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.widget_todo_list_item);
            if (position < 0 || position >= mList.size()) {
                return views;
            }
            BacklogBean bean = mList.get(position);
            views.setTextViewText(R.id.widget_item_tittle_tv, bean.getName());
            views.setTextViewText(R.id.widget_item_date_tv, bean.getDateTittle());
            views.setImageViewResource(R.id.widget_item_finish_iv, bean.isFinish() ? R.mipmap.icon_circle_select : R.mipmap.icon_circle);
            views.setTextColor(R.id.widget_item_tittle_tv, ContextCompat.getColor(mContext, bean.isFinish() ? R.color.grey_bbbbbb : R.color.grey_1A1A1A));
            Intent finishIntent = new Intent();
            finishIntent.setData(Uri.parse("widget://todo?action=do_finish&curr=" + position));
            views.setOnClickFillInIntent(R.id.widget_item_finish_iv, finishIntent);
            Intent showIntent = new Intent();
            showIntent.setData(Uri.parse("widget://todo?action=show_todo"));
            views.setOnClickFillInIntent(R.id.widget_item_root, showIntent);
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
