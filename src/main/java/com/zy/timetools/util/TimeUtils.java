/*
 * Converts between millisecond times and date arrays with Calendar in the default time zone and
 * locale. It splits durations into day, hour, minute, second and millisecond parts, and formats
 * them as clock, timer, tomato and stopwatch strings. Months stay 1-12 in the arrays and are
 * shifted by one only where Calendar is read or set. Conversions from dates start from a cleared
 * Calendar, so they give local midnight.
 */
package com.zy.timetools.util;

import android.content.Context;

import com.zy.timetools.MainApplication;
import com.zy.timetools.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期与时间计算。日期数组为 {年, 月(1-12), 日}；时长拆分按毫秒计。
 */
public class TimeUtils {
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * @return 当前的 {年, 月(1-12), 日, 时, 分, 秒}
     */
    public static int[] getNumberToadyDate() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so one is added to give 1-12.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    /**
     * @param dates 至少含 {年, 月(1-12), 日}，多出的元素不用
     * @return 该日 0 点的毫秒时间
     */
    public static long getMillisecondFromDates(int[] dates) {
        Calendar c = Calendar.getInstance();
        // Clearing zeroes the hour, minute, second and millisecond, which would otherwise carry
        // over from the current time.
        c.clear();
        // The default Calendar is lenient, so an out-of-range day rolls over. For example, {2024,
        // 2, 30} becomes 1 March 2024.
        c.set(dates[0], dates[1] - 1, dates[2]);
        return c.getTimeInMillis();
    }

    /**
     * @return 该时刻所在日期 {年, 月(1-12), 日}
     */
    public static int[] getDateArrayFromMillisecond(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * @return 现在到该日 0 点的毫秒数，已过去为负
     */
    public static long getMillisecondToSomeDay(int[] dates) {
        return getMillisecondFromDates(dates) - getTime();
    }

    /**
     * @return 今天到该日相差的天数：0 为今天，正数为还有几天，负数为已过几天
     */
    public static int getDayNumberToSomeDay(int[] dates) {
        // today also holds the time of day, but getMillisecondFromDates reads only the first three
        // entries, so both sides are midnights.
        int[] today = getNumberToadyDate();
        // Rounded, so a day of 23 or 25 hours (daylight saving) still counts as one.
        return (int) Math.round((getMillisecondFromDates(dates) - getMillisecondFromDates(today)) / (double) DAY);
    }

    /**
     * @return 现在到该日 0 点的 {天, 时, 分, 秒}，已过去时各项为负
     */
    public static int[] getTimeToSomeDay(int[] dates) {
        long time = getMillisecondToSomeDay(dates);
        // Java division and remainder truncate toward zero, so each part keeps the sign. For
        // example, -90061000 ms (1 day, 1 hour, 1 minute and 1 second ago) gives {-1, -1, -1, -1}.
        return new int[]{(int) (time / DAY), (int) (time % DAY / HOUR), (int) (time % HOUR / MINUTE), (int) (time % MINUTE / SECOND)};
    }

    /**
     * 拆分时长
     *
     * @return {天, 时, 分, 秒, 毫秒}
     */
    public static int[] getTimesFromMillisecond(long time) {
        // For example, 90061005 ms gives {1, 1, 1, 1, 5}.
        return new int[]{(int) (time / DAY), (int) (time % DAY / HOUR), (int) (time % HOUR / MINUTE),
                (int) (time % MINUTE / SECOND), (int) (time % SECOND)};
    }

    /**
     * @return 计时器时长 {时, 分, 秒}，时不按天折算
     */
    public static int[] getTimerFromMillisecond(long time) {
        // For example, 90000000 ms gives {25, 0, 0}, because hours are not carried into days.
        return new int[]{(int) (time / HOUR), (int) (time % HOUR / MINUTE), (int) (time % MINUTE / SECOND)};
    }

    public static long getMillisecondFromTime(int hour, int min, int sec) {
        // HOUR, MINUTE and SECOND are long, so each product is computed as a long.
        return hour * HOUR + min * MINUTE + sec * SECOND;
    }

    private static String two(long number) {
        // Values of 10 and above are not truncated, so 5 gives "05" and 123 gives "123".
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    //时:分，如 09:05
    public static String getClockString(int hour, int min) {
        return two(hour) + ":" + two(min);
    }

    //计时器 时:分:秒，如 00:15:00
    public static String getTimerString(long time) {
        int[] t = getTimerFromMillisecond(time);
        return two(t[0]) + ":" + two(t[1]) + ":" + two(t[2]);
    }

    //番茄钟 分:秒，分钟不折算成小时，如 25:00
    public static String getTomatoTimeString(long time) {
        // For example, 1500000 ms gives "25:00", and 3900000 ms gives "65:00".
        return two(time / MINUTE) + ":" + two(time % MINUTE / SECOND);
    }

    //秒表 [时:]分:秒.百分秒，如 01:02.35
    public static String getSecondTimeString(long time) {
        int[] t = getTimesFromMillisecond(time);
        // Days are folded back into hours, and the milliseconds are cut to hundredths. For
        // example, 62350 ms gives "01:02.35", and 3723450 ms gives "01:02:03.45".
        int hour = t[0] * 24 + t[1];
        return (hour != 0 ? two(hour) + ":" : "") + two(t[2]) + ":" + two(t[3]) + "." + two(t[4] / 10);
    }

    /**
     * 倒计时日期，如 2024年03月05日 星期二
     */
    public static String getDsrDateString(Context context, int year, int month, int date) {
        long time = getMillisecondFromDates(new int[]{year, month, date});
        // The format resource receives year, month and day in that order, and the weekday name is
        // appended after a space.
        return String.format(Locale.getDefault(), context.getString(R.string.dsr_date_format), year, month, date)
                + " " + getTodayWeekStr(time);
    }

    /**
     * 待办日期：今年的省略年份，如 3月5日；其他年份如 2023年3月5日
     */
    public static String getToDoDateString(Context context, int year, int month, int date) {
        // The comparison is against the current year in the default time zone.
        if (year == getNumberToadyDate()[0]) {
            return String.format(Locale.getDefault(), context.getString(R.string.todo_date_format), month, date);
        }
        return String.format(Locale.getDefault(), context.getString(R.string.todo_date_year_format), year, month, date);
    }

    /**
     * @return 该时刻是星期几，如 星期二
     */
    public static String getTodayWeekStr(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        String[] weeks = MainApplication.getContext().getResources().getStringArray(R.array.week_names);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week_names must start with
        // Sunday.
        return weeks[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static boolean isToday(long time) {
        return isSameDay(time, getTime());
    }

    public static boolean isTomorrow(long time) {
        // Tomorrow is taken as the calendar day of now plus 24 hours.
        return isSameDay(time, getTime() + DAY);
    }

    private static boolean isSameDay(long time1, long time2) {
        int[] d1 = getDateArrayFromMillisecond(time1);
        int[] d2 = getDateArrayFromMillisecond(time2);
        // Two times count as the same day when year, month and day all match in local time.
        return d1[0] == d2[0] && d1[1] == d2[1] && d1[2] == d2[2];
    }
}
