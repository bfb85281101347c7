/*
 * Holds one to-do item as stored in backlog_tb, plus two fields used only for display, and turns
 * its date and optional time into an epoch-millisecond due time. Month is kept 1-based and
 * converted for Calendar inside getBacklogMillTime. hour and min at -1 mean no time was set, and
 * the item is then due at the last second of its day.
 */
package com.zy.timetools.beans;

import java.io.Serializable;
import java.util.Calendar;

/** 待办事项JavaBean，对应表 backlog_tb */
public class BacklogBean implements Serializable {

    int id; //ID
    String name; //名称
    int year, month, date; //日期，月份从1开始
    /**
     * -1 means no time was chosen (hadSetTime is false); the item is then due at the end of its day.
     */
    int hour = -1, min = -1;
    /**
     * 0 不提醒, 1 准时, 2 提前5分钟, 3 提前1小时, 4 提前1天 (index into BacklogRemindPicker.remind_types)
     */
    int remind_type = 0;
    boolean isFinish; //是否完成
    boolean isRing; //是否已提醒
    // Not stored: BacklogMgr recomputes these two on every load and refresh.
    boolean hadOverTime; //是否过期
    String dateTittle; //列表分组标题

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getRemind_type() {
        return remind_type;
    }

    public void setRemind_type(int remind_type) {
        this.remind_type = remind_type;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public boolean isRing() {
        return isRing;
    }

    public void setRing(boolean ring) {
        isRing = ring;
    }

    public boolean isHadOverTime() {
        return hadOverTime;
    }

    public void setHadOverTime(boolean hadOverTime) {
        this.hadOverTime = hadOverTime;
    }

    public String getDateTittle() {
        return dateTittle;
    }

    public void setDateTittle(String dateTittle) {
        this.dateTittle = dateTittle;
    }

    /**
     * 是否设置了具体时间
     */
    public boolean hadSetTime() {
        // Both parts must be non-negative: hour 8 with min -1 still counts as no time.
        return hour >= 0 && min >= 0;
    }

    /**
     * 待办时间（毫秒）：设置了时间取当天该时刻，未设置时间取当天最后一秒（23:59:59），仍算同一天
     */
    public long getBacklogMillTime() {
        // Calendar.getInstance uses the device's default time zone, so the same fields give
        // different milliseconds in different zones.
        Calendar calendar = Calendar.getInstance();
        // clear() wipes every field of the current moment, milliseconds included, so a 9:30 item
        // yields exactly 09:30:00.000.
        calendar.clear();
        if (hadSetTime()) {
            // Calendar months start at 0, so month 3 is passed as index 2.
            calendar.set(year, month - 1, date, hour, min, 0);
        } else {
            calendar.set(year, month - 1, date, 23, 59, 59);
        }
        return calendar.getTimeInMillis();
    }

    @Override
    public String toString() {
        // Prints hour and min as stored, so an item with no time shows as -1:-1.
        return "BacklogBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", date=" + year + "-" + month + "-" + date +
                ", time=" + hour + ":" + min +
                ", remind_type=" + remind_type +
                ", isFinish=" + isFinish +
                ", isRing=" + isRing +
                ", hadOverTime=" + hadOverTime +
                ", dateTittle='" + dateTittle + '\'' +
                '}';
    }
}
