/*
 * Keeps a static in-memory list of DjsInfo rows read from the djs_tb table, plus one pinned row,
 * and writes each change both to that list and to the table. reGetData reloads the list in the
 * order chosen by SORT_TYPE, restores the pinned row from preferences and posts event 10 so
 * listeners can refresh; most methods that change stored dates or alerts call it afterwards. init
 * reloads, then rolls overdue repeating dates forward, then checks the pinned row again.
 * checkAllDjsAlert stores today's date and time in the shared times array before checkIsAlert
 * reads it, so that order must hold.
 */
package com.zy.timetools.manager;

import com.zy.timetools.MainApplication;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.NotificationUtil;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.SqlUtils;
import com.zy.timetools.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DjsMg {

    /**
     * Shared by every method and replaced by reference on each reload rather than refilled.
     */
    private static List<DjsInfo> DjsList = new ArrayList<>();
    /**
     * -1 means no id is pinned, and setTopId then falls back to the list's first row.
     */
    private static int topId = -1;
    /**
     * Set by setTopId to an element of DjsList, so in-place edits such as checkOverTime's date
     * change show through both references; null until a row has been found.
     */
    private static DjsInfo topInfo = null;
    /**
     * Filled by TimeUtils.getNumberToadyDate; checkIsAlert compares indices 0 to 2 with
     * choice_date and indices 3 and 4 with choice_time.
     */
    private static int[] times = new int[6];

    public static void init() {
        //从数据库重新获取Djs列表数据
        reGetData();
        //查询是否有Djs过期,如有过期，按重复类型更新日期,并重新获取一遍
        checkAllDjsIsOvertime();
        //查询置顶的Djs是否过期,如过期则更新日期
        checkOverTime(getTopInfo());
    }


    /**
     * api供Djs相关更改完成后重新读取Djs数据列表
     */
    public static void reGetData() {
        LogUtil.d("Dsr reGetData");
        //首先获取一次Djs数据，按照排序规则
        if (SharedPreferencesUtil.getInt("SORT_TYPE", 1) == 1) {
            refreshDjsList();
        } else {
            refreshDjsListSort();
            //按照选择日期最近优先
            if (!DjsList.isEmpty())
                for (int i = 0; i < DjsList.size() - 1; i++)
                    for (int j = 0; j < DjsList.size() - i - 1; j++) {
                        DjsInfo djsInfo = DjsList.get(j);
                        DjsInfo nextDjsInfo = DjsList.get(j + 1);
                        if (Math.abs(TimeUtils.getMillisecondToSomeDay(djsInfo.choice_date)) > Math.abs(TimeUtils.getMillisecondToSomeDay(nextDjsInfo.choice_date))) {
                            DjsList.set(j, nextDjsInfo);
                            DjsList.set(j + 1, djsInfo);
                        }
                    }
        }
        //根据topId设置置顶事项
        topId = SharedPreferencesUtil.getInt("TOP_ID", -1);
        // Needed after every reload, because topInfo would otherwise still point at a row of the
        // replaced list.
        setTopId(topId);
        //发送数据刷新事件
        EventBus.getDefault().post(new MessageEvent(10));
    }

    /**
     * Stamps each row whose widget_refresh_date differs from today's year, month and day with
     * today's date, in memory and in djs_tb, so a row is written at most once per day.
     */
    public static void refreshWidgetTime() {
        for (DjsInfo djsInfo : DjsList) {
            // This local array hides the static times field, so the alert state is left untouched.
            int[] times = TimeUtils.getNumberToadyDate();
            if (times[0] != djsInfo.widget_refresh_date[0]
                    || times[1] != djsInfo.widget_refresh_date[1]
                    || times[2] != djsInfo.widget_refresh_date[2]) {
                Map<String, Object> values = new HashMap<>();
                values.put(DataBaseHelper.DjsTableInfo.widget_year, times[0]);
                values.put(DataBaseHelper.DjsTableInfo.widget_month, times[1]);
                values.put(DataBaseHelper.DjsTableInfo.widget_date, times[2]);
                djsInfo.widget_refresh_date[0] = times[0];
                djsInfo.widget_refresh_date[1] = times[1];
                djsInfo.widget_refresh_date[2] = times[2];
                SqlUtils.updateColumnByWhere("djs_tb", "id", String.valueOf(djsInfo.id), values);
            }
        }
        // getDjsList(false) never returns null, so this reloads only when the list is empty.
        if (getDjsList(false) == null || getDjsList(false).isEmpty())
            reGetData();
    }

    private static void refreshDjsList() {
        DjsList = SqlUtils.selectAllFormTable("djs_tb");
    }

    private static void refreshDjsListSort() {
        DjsList = SqlUtils.selectAllSortFormTable("djs_tb");
    }

    /**
     * Saves the id under TOP_ID and the resolved row under TOP_INFO. With -1, topInfo becomes the
     * first row while topId stays -1, so the pin follows whichever row sorts first. If no row has
     * the given id, or the list is empty with -1, topInfo keeps its previous value.
     */
    public static void setTopId(int topId) {
        DjsMg.topId = topId;
        SharedPreferencesUtil.putInt("TOP_ID", topId);
        if (topId != -1)
            for (DjsInfo djsInfo : DjsList) {
                if (djsInfo.id == DjsMg.topId) {
                    topInfo = djsInfo;
                    break;
                }
            }
        else {
            if (DjsList.size() > 0)
                topInfo = DjsList.get(0);
        }
        SharedPreferencesUtil.putObject("TOP_INFO", topInfo);
        LogUtil.d("topInfo：" + topInfo);
    }

    /**
     * The largest id in the list. Ids count up, so a row just saved has it, wherever the sort
     * lists it.
     */
    public static int getNewestId() {
        // Starting at 0 makes an empty list return 0.
        int newestId = 0;
        for (DjsInfo djsInfo : DjsList) {
            newestId = Math.max(newestId, djsInfo.id);
        }
        return newestId;
    }

    /**
     * Unpins the pinned item: the top goes to the first other item, or to -1 (the list's first)
     * when there is none.
     */
    public static void unpinTop() {
        List<DjsInfo> others = getDjsList(true);
        setTopId(others.isEmpty() ? -1 : others.get(0).id);
    }

    public static int getTopId() {
        return topId;
    }

    public static DjsInfo getTopInfo() {
        return topInfo;
    }

    /**
     * 参数excludeTop用于区分是否需要获取去除置顶后的Djs列表
     *
     * @param excludeTop 是否去除置顶事项
     * @return Djs列表
     */
    public static List<DjsInfo> getDjsList(boolean excludeTop) {
        if (excludeTop) {
            List<DjsInfo> djs = new ArrayList<>();
            if (DjsList.size() > 0 && topInfo != null) {
                for (DjsInfo djsInfo : DjsList) {
                    if (djsInfo.id != topInfo.id)
                        djs.add(djsInfo);
                }
            }
            return djs;
        } else {
            return DjsList != null ? DjsList : new ArrayList<>();
        }
    }

    public static void deleteInfoById(int id) {
        for (DjsInfo djsInfo : DjsList) {
            if (djsInfo.id == id) {
                LogUtil.d("实际删除的事件：" + djsInfo.title + " id=" + djsInfo.id);
                // The break right after remove keeps the for-each loop from advancing its iterator
                // over a changed list, which would throw ConcurrentModificationException.
                DjsList.remove(djsInfo);
                SqlUtils.deleteSQLData("djs_tb", id);
                break;
            }
        }
        // Deleting the pinned row falls back to -1, which pins the first remaining row.
        if (topInfo != null && topInfo.id == id)
            setTopId(-1);
    }

    /**
     * The returned indexes point into the list without the pinned row, not into DjsList. The
     * pinned row is checked separately after the loop, and its result is not added to the returned
     * list.
     */
    public static List<Integer> checkAllDjsIsOvertime() {
        List<Integer> overTimes = new ArrayList<>();
        //首先判断是否有Djs数据，没有则直接退出
        if (DjsList.size() <= 0) return overTimes;
        //判断集合中Djs是否有过期，如有则更新日期
        List<DjsInfo> djsInfos = getDjsList(true);
        for (int i = 0; i < djsInfos.size(); i++) {
            DjsInfo djsInfo = djsInfos.get(i);
            if (checkOverTime(djsInfo)) {
                overTimes.add(i);
            }
        }
        checkOverTime(getTopInfo());
        if (overTimes.size() > 0)
            //更新完成后，记得重新获取Djs数据
            reGetData();
        return overTimes;
    }

    /**
     * 检测并更新Djs日期信息
     *
     * @param djsInfo 要检测的Djs
     * @return 是否过期
     */
    public static boolean checkOverTime(DjsInfo djsInfo) {
        if (null == djsInfo) return false;
        // Repeat type 1 never moves. Types 2, 3 and 4 keep the date through its day, then advance it
        // by 7, 30 or 365 days once per call, so a date several periods behind needs repeated
        // calls. A week is 604,800,000 ms, which fits in int. 30 days is 2,592,000,000 ms, which
        // needs the long literal.
        if (TimeUtils.getDayNumberToSomeDay(djsInfo.choice_date) < 0
                && djsInfo.repeatType != 1) {
            // Example: a weekly row (type 2) dated 3 days ago gets 7 days added and ends up 4 days
            // ahead.
            long time = TimeUtils.getMillisecondFromDates(djsInfo.choice_date);
            if (djsInfo.repeatType == 2)
                time += 7 * 24 * 60 * 60 * 1000;
            else if (djsInfo.repeatType == 3)
                time += 30L * 24 * 60 * 60 * 1000;
            else if (djsInfo.repeatType == 4)
                time += 365L * 24 * 60 * 60 * 1000;
            // choice_date is changed in place, so DjsList and topInfo see the new date before any
            // reload.
            djsInfo.choice_date = TimeUtils.getDateArrayFromMillisecond(time);
            LogUtil.d("事件名称：" + djsInfo.title + " 重新设置日期：" + djsInfo.choice_date[0] + "-" + djsInfo.choice_date[1] + "-" + djsInfo.choice_date[2]);

            Map<String, Object> values = new HashMap<>();
            values.put(DataBaseHelper.DjsTableInfo.year, djsInfo.choice_date[0]);
            values.put(DataBaseHelper.DjsTableInfo.month, djsInfo.choice_date[1]);
            values.put(DataBaseHelper.DjsTableInfo.date, djsInfo.choice_date[2]);
            SqlUtils.updateColumnByID("djs_tb", djsInfo.id, values);
            return true;
        } else {
            return false;
        }
    }


    /**
     * 总体检测所有Djs是否需要提醒
     */
    public static void checkAllDjsAlert() {
        if (DjsList.size() <= 0) return;
        // checkIsAlert compares against this shared array, so it must be set before the loop.
        times = TimeUtils.getNumberToadyDate();
        int haveAlertNum = 0;
        for (int i = 0; i < DjsList.size(); i++) {
            DjsInfo djsInfo = DjsList.get(i);
            //判断是否需要提醒
            if (checkIsAlert(djsInfo))
                haveAlertNum++;
        }
        //更新完成后，记得重新获取Djs数据
        if (haveAlertNum > 0)
            reGetData();
    }

    /**
     * 检测单个Djs是否需要提醒
     *
     * @param djsInfo 要检测的Djs
     * @return 是否到达提醒时间
     */
    public static boolean checkIsAlert(DjsInfo djsInfo) {
        //设置了提醒、当前时间为提醒时间且上次提醒时间早于今天时
        if (djsInfo.remindType != 1/*不提醒*/
                && times[3] == djsInfo.choice_time[0]
                && times[4] == djsInfo.choice_time[1]
                && djsInfo.lastAlertTime < TimeUtils.getMillisecondFromDates(times)) {

            // Set in memory whenever the time matches, including types 3 and 4 on days when no
            // notification goes out; only the branches that notify write it to djs_tb. The method
            // returns true in all these cases.
            djsInfo.lastAlertTime = TimeUtils.getTime();

            //根据remindType判断是是否提醒
            if (djsInfo.remindType == 2/*每天*/) {
                Map<String, Object> values = new HashMap<>();
                values.put(DataBaseHelper.DjsTableInfo.lastAlertTime, djsInfo.lastAlertTime);
                SqlUtils.updateColumnByID("djs_tb", djsInfo.id, values);
                LogUtil.d("每天提醒事件：" + djsInfo.title);
                sendNotification(djsInfo);
            } else if (djsInfo.remindType == 3/*当天*/) {
                // Fires only when today's year, month and day all equal choice_date.
                if (times[0] == djsInfo.choice_date[0] && times[1] == djsInfo.choice_date[1] && times[2] == djsInfo.choice_date[2]) {
                    Map<String, Object> values = new HashMap<>();
                    values.put(DataBaseHelper.DjsTableInfo.lastAlertTime, djsInfo.lastAlertTime);
                    SqlUtils.updateColumnByID("djs_tb", djsInfo.id, values);
                    LogUtil.d("当天提醒事件：" + djsInfo.title);
                    sendNotification(djsInfo);
                }
            } else if (djsInfo.remindType == 4/*前一天*/) {
                long time1 = TimeUtils.getMillisecondFromDates(times);
                long time2 = TimeUtils.getMillisecondFromDates(djsInfo.choice_date);
                // Fires only when choice_date is exactly one day after today, i.e. time2 - time1
                // equals 86,400,000 ms, which fits in int; for example, today the 5th and a date
                // of the 6th of the same month.
                if (time2 - time1 == 1 * 24 * 60 * 60 * 1000) {
                    Map<String, Object> values = new HashMap<>();
                    values.put(DataBaseHelper.DjsTableInfo.lastAlertTime, djsInfo.lastAlertTime);
                    SqlUtils.updateColumnByID("djs_tb", djsInfo.id, values);
                    LogUtil.d("前一天提醒事件：" + djsInfo.title);
                    sendNotification(djsInfo);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private static void sendNotification(DjsInfo djsInfo) {
        String contentTitle, contentText;
        // A duration of 0 uses the notify_is_today title. A positive duration shows the days left
        // with goal_date, and a negative one shows the days passed with start_date.
        int duration = TimeUtils.getDayNumberToSomeDay(djsInfo.choice_date);
        if (duration == 0) {
            contentTitle = djsInfo.title + MainApplication.getContext().getString(R.string.notify_is_today);
            contentText = MainApplication.getContext().getString(R.string.goal_date) + djsInfo.choice_date[0] + "." + djsInfo.choice_date[1] + "." + djsInfo.choice_date[2];
        } else if (duration > 0) {
            contentTitle = djsInfo.title + " " + MainApplication.getContext().getString(R.string.is_still) + Math.abs(duration) + MainApplication.getContext().getString(R.string.day);
            contentText = MainApplication.getContext().getString(R.string.goal_date) + djsInfo.choice_date[0] + "." + djsInfo.choice_date[1] + "." + djsInfo.choice_date[2];
        } else {
            contentTitle = djsInfo.title + " " + MainApplication.getContext().getString(R.string.had_past) + Math.abs(duration) + MainApplication.getContext().getString(R.string.day);
            contentText = MainApplication.getContext().getString(R.string.start_date) + djsInfo.choice_date[0] + "." + djsInfo.choice_date[1] + "." + djsInfo.choice_date[2];
        }
        // The notification id is the row id plus 1001, so id 5 gives 1006 and each row gets a
        // distinct id.
        NotificationUtil.sendNotification(contentTitle, contentText, djsInfo.id + 1001, true, "widget://dsr");
    }

    /**
     * 向Djs列表应用背景图片id
     *
     * @param djsId        Djs的id
     * @param detail_bg_id 背景图片id
     */
    public static void setBgIdById(String djsId, String detail_bg_id) {
        for (int i = 0; i < DjsList.size(); i++) {
            DjsInfo djsInfo = DjsList.get(i);
            // Matches on the string form of the id, so djsId must be plain decimal: "07" matches
            // nothing. Only the first match changes, nothing happens without a match, and parseInt
            // runs only after a match.
            if (String.valueOf(djsInfo.id).equals(djsId)) {
                djsInfo.detail_bg_id = detail_bg_id;
                Map<String, Object> values = new HashMap<>();
                values.put("detail_bg_id", detail_bg_id);
                SqlUtils.updateColumnByID("djs_tb", Integer.parseInt(djsId), values);
                break;
            }
        }
    }
}
