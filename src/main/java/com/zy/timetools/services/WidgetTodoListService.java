/*
 * Builds the to-do widget rows from BacklogMgr's ranked list. Finished items get the selected
 * circle and a light grey title, and open ones the empty circle and a dark title. Only the circle
 * carries a row index, so the receiver of do_finish has to resolve curr against the same ranked
 * order.
 */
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

    static class TodoFactory extends WidgetListFactory<BacklogBean> {

        TodoFactory(Context context) {
            super(context, R.layout.widget_todo_list_item);
        }

        @Override
        protected List<BacklogBean> loadList() {
            // Copied on each refresh; row N is the Nth item of the ranked list at that moment.
            return BacklogMgr.getInstance().getRankBacklogBeans();
        }

        @Override
        protected void bindRow(RemoteViews views, BacklogBean bean, int position) {
            views.setTextViewText(R.id.widget_item_tittle_tv, bean.getName());
            views.setTextViewText(R.id.widget_item_date_tv, bean.getDateTittle());
            // The circle icon follows isFinish and is redrawn on every refresh.
            views.setImageViewResource(R.id.widget_item_finish_iv, bean.isFinish() ? R.mipmap.icon_circle_select : R.mipmap.icon_circle);
            // The title colour also follows isFinish, so a finished item is shown greyed out.
            views.setTextColor(R.id.widget_item_tittle_tv, ContextCompat.getColor(mContext, bean.isFinish() ? R.color.grey_bbbbbb : R.color.grey_1A1A1A));
            Intent finishIntent = new Intent();
            finishIntent.setData(Uri.parse("widget://todo?action=do_finish&curr=" + position));
            views.setOnClickFillInIntent(R.id.widget_item_finish_iv, finishIntent);
            Intent showIntent = new Intent();
            // Carries no curr, so a tap on any row body sends the same show_todo URI.
            showIntent.setData(Uri.parse("widget://todo?action=show_todo"));
            views.setOnClickFillInIntent(R.id.widget_item_root, showIntent);
        }
    }
}
