/*
 * Keeps the to-do list in memory as a lazily created singleton and mirrors it in the backlog_tb
 * table through SqlUtils. init loads every row, seeds three default items on the first empty
 * start, sorts by time and rebuilds each item's overdue flag and date label. The add, delete and
 * refresh methods write the table and post MessageEvent codes 810, 811 and 812, while
 * checkIsOverTime and checkIsRing mark items and push them back through refreshBean. init must run
 * before deleteBean, refreshBean and the two check methods, which read the list without a null
 * check.
 */
package com.zy.timetools.manager;

import com.zy.timetools.Constants;
import com.zy.timetools.MainApplication;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.NotificationUtil;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.SqlUtils;
import com.zy.timetools.util.SystemUtils;
import com.zy.timetools.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BacklogMgr {

    private static BacklogMgr sBacklogMgr = null;
    /**
     * Null until init runs; init and refreshBean leave it sorted by getBacklogMillTime ascending,
     * and deleteBean keeps that order.
     */
    private List<BacklogBean> mBacklogBeans = null;

    public static BacklogMgr getInstance() {
        if (sBacklogMgr == null) {
            sBacklogMgr = new BacklogMgr();
        }
        return sBacklogMgr;
    }

    public void init() {
        mBacklogBeans = SqlUtils.selectAllFormTable("backlog_tb");
        // A null or empty read counts as no data, and an empty list replaces it so later loops can
        // iterate.
        if (mBacklogBeans == null || mBacklogBeans.isEmpty()) {
            mBacklogBeans = new ArrayList<>();

            //是否需要添加默认待办（默认true，添加后置为false）
            boolean needAddDefaultBacklog = SharedPreferencesUtil.getBoolean("had_add_default_backlog", true);
            if (needAddDefaultBacklog) {
                // Cleared before seeding because each addNewBean below calls init again; if an
                // insert left the table empty, that nested init reads false here and does not seed
                // a second time.
                SharedPreferencesUtil.putBoolean("had_add_default_backlog", false);
                // Index 0, 1 and 2 are used as year, month and date; hour and min are never set
                // for the seeds.
                int[] todayDate = TimeUtils.getNumberToadyDate();

                //默认任务1
                BacklogBean backlogBean1 = new BacklogBean();
                backlogBean1.setName(MainApplication.getContext().getString(R.string.default_todo_tittle_1));
                backlogBean1.setYear(todayDate[0]);
                backlogBean1.setMonth(todayDate[1]);
                backlogBean1.setDate(todayDate[2]);
                // Each call inserts a row, reloads through a nested init and posts 810, so after
                // the third call the field holds all three rows read back from the table.
                addNewBean(backlogBean1);

                //默认任务2
                BacklogBean backlogBean2 = new BacklogBean();
                backlogBean2.setName(MainApplication.getContext().getString(R.string.default_todo_tittle_2));
                backlogBean2.setYear(todayDate[0]);
                backlogBean2.setMonth(todayDate[1]);
                backlogBean2.setDate(todayDate[2]);
                addNewBean(backlogBean2);

                //默认任务3
                BacklogBean backlogBean3 = new BacklogBean();
                backlogBean3.setName(MainApplication.getContext().getString(R.string.default_todo_tittle_3));
                backlogBean3.setYear(todayDate[0]);
                backlogBean3.setMonth(todayDate[1]);
                backlogBean3.setDate(todayDate[2]);
                addNewBean(backlogBean3);
            }
        }
        // After seeding, the field holds the list reloaded by the nested init calls, not the empty
        // placeholder, so this sorts the stored items.
        mBacklogBeans = popRank(mBacklogBeans);
        // hadOverTime and dateTittle are not table columns, so they are recomputed after every
        // load.
        checkBacklogsState();

        LogUtil.d("backlog list：" + mBacklogBeans);
    }

    private void checkBacklogsState() {
        if (mBacklogBeans == null || mBacklogBeans.isEmpty()) {
            return;
        }
        for (BacklogBean backlogBean : mBacklogBeans) {
            checkBacklogState(backlogBean);
        }
    }

    /**
     * 刷新单个代办状态
     * 待刷新：是否过期，dateTittle
     *
     * @param backlogBean
     */
    private void checkBacklogState(BacklogBean backlogBean) {
        // Example: an unfinished item due an hour ago gets hadOverTime true and the expired label;
        // one due later today gets the today label.
        long backlogMillTime = backlogBean.getBacklogMillTime();
        long currentTimeMillis = System.currentTimeMillis();
        //是否过期：当前时间>=待办时间，过期
        backlogBean.setHadOverTime(currentTimeMillis >= backlogMillTime);

        //是否完成
        if (backlogBean.isFinish()) {
            // Finished wins over expired: a completed item past its time keeps hadOverTime true
            // but shows the completed label.
            backlogBean.setDateTittle(MainApplication.getContext().getString(R.string.completed));
        }
        //是否过期：当前时间>=待办时间，过期
        else if (backlogBean.isHadOverTime()) {
            backlogBean.setDateTittle(MainApplication.getContext().getString(R.string.expired));
        } else {
            backlogBean.setDateTittle(getTimeDateString(backlogBean));
        }
    }


    /**
     * Only reached for unfinished items not yet due, so today means later today and tomorrow means
     * any time on the next day.
     */
    private String getTimeDateString(BacklogBean backlogBean) {
        //是否今天
        if (TimeUtils.isToday(backlogBean.getBacklogMillTime())) {
            return MainApplication.getContext().getString(R.string.today);
        }
        //是否明天
        else if (TimeUtils.isTomorrow(backlogBean.getBacklogMillTime())) {
            return MainApplication.getContext().getString(R.string.tomorrow);
        }
        //其他时间
        else {
            // English puts the weekday before the date; any other Constants.LANGUAGE puts the date
            // first, both joined by a comma and space.
            if ("en".equals(Constants.LANGUAGE)) {
                return TimeUtils.getTodayWeekStr(backlogBean.getBacklogMillTime()) + ", " + TimeUtils.getToDoDateString(MainApplication.getContext(), backlogBean.getYear(), backlogBean.getMonth(), backlogBean.getDate());
            } else {
                return TimeUtils.getToDoDateString(MainApplication.getContext(), backlogBean.getYear(), backlogBean.getMonth(), backlogBean.getDate()) + ", " + TimeUtils.getTodayWeekStr(backlogBean.getBacklogMillTime());
            }
        }
    }


    //    ****************************************************************数据处理********************************************************************************************
    public void addNewBean(BacklogBean bean) {
        // The id is not written; the block after init finds the new item as the largest id in the
        // reloaded list.
        Map<String, Object> values = new HashMap<>();
        values.put(DataBaseHelper.BacklogTbInfo.name, bean.getName());
        values.put(DataBaseHelper.BacklogTbInfo.year, bean.getYear());
        values.put(DataBaseHelper.BacklogTbInfo.month, bean.getMonth());
        values.put(DataBaseHelper.BacklogTbInfo.date, bean.getDate());
        values.put(DataBaseHelper.BacklogTbInfo.hour, bean.getHour());
        values.put(DataBaseHelper.BacklogTbInfo.min, bean.getMin());

        values.put(DataBaseHelper.BacklogTbInfo.remind_type, bean.getRemind_type());
        values.put(DataBaseHelper.BacklogTbInfo.is_finish, bean.isFinish() ? 1 : 0);
        values.put(DataBaseHelper.BacklogTbInfo.is_ring, bean.isRing() ? 1 : 0);
        SqlUtils.addSQLData("backlog_tb", values);
        EventUtils.sendEvent("add_backlog");

        LogUtil.d("backlog add success：" + bean);
        //添加之后重新读取一遍
        init();
        if (mBacklogBeans != null && !mBacklogBeans.isEmpty()) {
            // The list is sorted by time, so the item just added is found by its id: the
            // database gives the new row the largest one.
            BacklogBean addedBean = mBacklogBeans.get(0);
            for (BacklogBean backlogBean : mBacklogBeans) {
                if (backlogBean.getId() > addedBean.getId()) {
                    addedBean = backlogBean;
                }
            }
            // The posted object is the instance read back from the table, not the bean passed in.
            EventBus.getDefault().post(new MessageEvent(810, addedBean));
        }
    }

    /**
     * Matches by id rather than object identity; the break is required because removing during a
     * for-each and then continuing would throw ConcurrentModificationException.
     */
    public void deleteBean(BacklogBean backlogBean) {
        for (BacklogBean backlogBean1 : mBacklogBeans) {
            if (backlogBean1.getId() == backlogBean.getId()) {
                mBacklogBeans.remove(backlogBean1);
                break;
            }
        }
        // The row delete and the 811 event with the passed bean happen even when no in-memory item
        // matched.
        SqlUtils.deleteSQLData("backlog_tb", backlogBean.getId());
        LogUtil.d("backlog delete success：" + backlogBean);
        EventBus.getDefault().post(new MessageEvent(811, backlogBean));
    }

    /**
     * Puts the passed bean at its old position, re-sorts, then writes every editable column by id
     * and posts 812.
     */
    public void refreshBean(BacklogBean bean) {
        LogUtil.d("backlog refresh ：" + bean);
        //先刷新内存
        int toRefreshIndex = -1;
        for (BacklogBean backlogBean : mBacklogBeans) {
            if (backlogBean.getId() == bean.getId()) {
                toRefreshIndex = mBacklogBeans.indexOf(backlogBean);
                break;
            }
        }
        if (toRefreshIndex >= 0) {
            // Only a bean whose id is already in the list gets its label refreshed and enters
            // memory; an unknown id still reaches the table update below.
            checkBacklogState(bean);//刷新bean展示信息
            // The passed instance replaces the old one, so later changes to that object are seen
            // in memory.
            mBacklogBeans.remove(toRefreshIndex);
            mBacklogBeans.add(toRefreshIndex, bean);
        }
        mBacklogBeans = popRank(mBacklogBeans);//刷新整个列表顺序

        Map<String, Object> values = new HashMap<>();
        values.put(DataBaseHelper.BacklogTbInfo.name, bean.getName());
        values.put(DataBaseHelper.BacklogTbInfo.year, bean.getYear());
        values.put(DataBaseHelper.BacklogTbInfo.month, bean.getMonth());
        values.put(DataBaseHelper.BacklogTbInfo.date, bean.getDate());
        values.put(DataBaseHelper.BacklogTbInfo.hour, bean.getHour());
        values.put(DataBaseHelper.BacklogTbInfo.min, bean.getMin());

        values.put(DataBaseHelper.BacklogTbInfo.remind_type, bean.getRemind_type());
        values.put(DataBaseHelper.BacklogTbInfo.is_finish, bean.isFinish() ? 1 : 0);
        values.put(DataBaseHelper.BacklogTbInfo.is_ring, bean.isRing() ? 1 : 0);

        SqlUtils.updateColumnByID("backlog_tb", bean.getId(), values);
        LogUtil.d("backlog refresh success：" + bean);
        EventBus.getDefault().post(new MessageEvent(812, bean));
    }

    /**
     * 是否筛选
     *
     * @param needChoose 待办是否只保留未完成
     * @return
     */
    public List<BacklogBean> getBacklogBeans(boolean needChoose) {
        // true builds a new list of items neither finished nor overdue; false sorts and returns
        // the member list itself, shared with callers, or null before init.
        if (needChoose) {
            if (mBacklogBeans == null || mBacklogBeans.isEmpty()) {
                return new ArrayList<>();
            }
            List<BacklogBean> chooseResultBeans = new ArrayList<>();
            for (BacklogBean backlogBean : mBacklogBeans) {
                if (backlogBean.isFinish() || backlogBean.isHadOverTime()) {
                    continue;
                }
                chooseResultBeans.add(backlogBean);
            }
            return popRank(chooseResultBeans);
        }
        return popRank(mBacklogBeans);
    }

    public List<BacklogBean> getFinishedBacklogBeans() {
        if (mBacklogBeans == null || mBacklogBeans.isEmpty()) {
            return new ArrayList<>();
        }
        List<BacklogBean> chooseResultBeans = new ArrayList<>();
        for (BacklogBean backlogBean : mBacklogBeans) {
            if (backlogBean.isFinish()) {
                chooseResultBeans.add(backlogBean);
            }
        }
        return popRank(chooseResultBeans);
    }

    /**
     * Overdue here means hadOverTime and not finished, so no item is in both this list and the
     * finished one.
     */
    public List<BacklogBean> getOverTimeBacklogBeans() {
        if (mBacklogBeans == null || mBacklogBeans.isEmpty()) {
            return new ArrayList<>();
        }
        List<BacklogBean> chooseResultBeans = new ArrayList<>();
        for (BacklogBean backlogBean : mBacklogBeans) {
            //未完成的过期事项
            if (backlogBean.isHadOverTime() && !backlogBean.isFinish()) {
                chooseResultBeans.add(backlogBean);
            }
        }
        return popRank(chooseResultBeans);
    }

    /**
     * 获取处理后的顺序：过期的、未过期、已完成事项
     *
     * @return
     */
    public List<BacklogBean> getRankBacklogBeans() {
        // The three filters are disjoint and together cover every item, so each appears once.
        // Example: finished at 9:00, overdue at 8:00 and upcoming at 18:00 come out as 8:00,
        // 18:00, 9:00.
        List<BacklogBean> beanList = new ArrayList<>();
        //先添加过期事项
        beanList.addAll(getOverTimeBacklogBeans());

        //再添加未过期未完成事项
        beanList.addAll(getBacklogBeans(true));

        //最后添加已完成事项
        beanList.addAll(getFinishedBacklogBeans());

        return beanList;
    }

    /**
     * 排序：待办按时间升序
     *
     * @return
     */
    public List<BacklogBean> popRank(List<BacklogBean> backlogBeanList) {
        // Bubble sort in place, ascending by getBacklogMillTime; equal times are never swapped, so
        // their order is kept, and the same list object is returned.
        if (backlogBeanList == null || backlogBeanList.isEmpty()) {
            return backlogBeanList;
        }
        // Each outer pass moves the latest remaining time to the end, so the inner bound shrinks
        // by one. Example: times 30, 10, 20 become 10, 20, 30 in the first pass.
        int dataSize = backlogBeanList.size();
        //遍历所有数据
        for (int i = 0; i < dataSize; i++) {
            //若两两比较发现前一位比后一位的值大，则交换这两个数。
            for (int j = 0; j < dataSize - i - 1; j++) {
                BacklogBean backlogBean = backlogBeanList.get(j);
                BacklogBean backlogBean2 = backlogBeanList.get(j + 1);

                if (backlogBean.getBacklogMillTime() > backlogBean2.getBacklogMillTime()) {

                    // The swap removes and reinserts at each index, so the list must allow add and
                    // remove; the size stays constant, keeping the loop bounds valid.
                    backlogBeanList.remove(j + 1);
                    backlogBeanList.add(j + 1,backlogBean);

                    backlogBeanList.remove(j);
                    backlogBeanList.add(j,backlogBean2);
                }
            }
        }
        return backlogBeanList;
    }

    public void checkIsOverTime() {
        if (mBacklogBeans.size() <= 0) {
            return;
        }
        // refreshBean removes and reinserts items and reassigns the field, so the loop walks a
        // snapshot instead.
        List<BacklogBean> copy = new ArrayList<>(mBacklogBeans);//防止同时被修改报错
        for (BacklogBean backlogBean : copy) {
            //1.如果已过期，不再检测
            if (backlogBean.isHadOverTime()) {
                // An already flagged item is skipped, so each is refreshed once when it becomes
                // due until init recomputes the flag.
                continue;
            }

            //重新判断是否过期
            if (System.currentTimeMillis() >= backlogBean.getBacklogMillTime()) {
                // Finished items are flagged too; their label stays completed because
                // checkBacklogState tests isFinish first.
                backlogBean.setHadOverTime(true);

                //刷新这个待办代办表
                refreshBean(backlogBean);
            }
        }
    }

    public void checkIsRing() {
        if (mBacklogBeans.size() <= 0) {
            return;
        }
        List<BacklogBean> copy = new ArrayList<>(mBacklogBeans);
        for (BacklogBean backlogBean : copy) {
            checkIsRingOfBean(backlogBean);
        }
    }

    /**
     * Rings at most once per item: the is_ring column saved through refreshBean makes later passes
     * return early.
     */
    public void checkIsRingOfBean(BacklogBean backlogBean) {
        //如果为空，不用判断
        if (backlogBean == null) {
            return;
        }
        //如果已完成，不再检测
        if (backlogBean.isFinish()) {
            return;
        }
        //如果已过期，不再检测
        if (backlogBean.isHadOverTime()) {
            return;
        }
        //如果已经提醒过了，不再检测
        if (backlogBean.isRing()) {
            return;
        }
        // An item ringing at its due time does so only if this runs before checkIsOverTime flags
        // it, because overdue items return above.
        long currentTime = System.currentTimeMillis();

        long backlogTime = backlogBean.getBacklogMillTime();
        String content = MainApplication.getContext().getString(R.string.backlog_tips_1);
        // remind_type 2, 3 and 4 move the trigger 5 minutes, 1 hour or 1 day earlier with their
        // own tips; other nonzero types ring at the due time. Example: due at 10:00 with type 3
        // rings from 9:00.
        if (backlogBean.getRemind_type() == 2) {
            backlogTime = backlogTime - 300 * 1000;//提前5分钟
            content = MainApplication.getContext().getString(R.string.backlog_tips_2);
        } else if (backlogBean.getRemind_type() == 3) {
            backlogTime = backlogTime - 3600 * 1000;//提前1小时
            content = MainApplication.getContext().getString(R.string.backlog_tips_3);
        } else if (backlogBean.getRemind_type() == 4) {
            // 24 * 3600 * 1000 is 86,400,000, within int range, before it is subtracted from the
            // long time.
            backlogTime = backlogTime - 24 * 3600 * 1000;//提前一天
            content = MainApplication.getContext().getString(R.string.backlog_tips_4);
        }

        //如果非重点提醒，不再检测
        if (backlogBean.getRemind_type() == 0) {
            // Type 0 leaves only after the time math, so it never rings.
            return;
        }

        // The notification id is the item id plus a random 0 to 999 offset cast to int; id 7 gives
        // 7 to 1006.
        if (currentTime >= backlogTime) {
            // Saved before vibrating and notifying, so the next pass stops at the isRing check.
            backlogBean.setRing(true);
            refreshBean(backlogBean);
            //震动
            SystemUtils.vibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500, 500}, false);
            //通知
            NotificationUtil.sendNotification(content, MainApplication.getContext().getString(R.string.to_do) + ": " + backlogBean.getName(),
                    (int) (backlogBean.getId() + Math.random() * 1000), true, "widget://todo?action=show_todo");
        }
    }
}
