/*
 * Serializable record for one countdown entry, holding its title, chosen date and time, widget
 * refresh date, repeat and remind codes, background choices, pin flag and last alert time.
 * toString prints every field for logging. Field defaults give a new entry a time of {9, 0} and a
 * random color from a fixed palette.
 */
package com.zy.timetools.beans;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class DjsInfo implements Serializable {
    /**
     * Palette of nine hex color strings, one of which becomes each new instance's default color.
     */
    public static final List<String> COLORS = Arrays.asList(
            "#cca56a", "#82a8b0", "#57cf69",
            "#00be9c", "#bf7eff", "#3f92ff",
            "#ff7b79", "#9b9bde", "#ffbe00"
    );
    public int id = 0;
    public String title = "";
    public int[] choice_date = new int[3];
    /**
     * Two-element time array that defaults to 9 and 0.
     */
    public int[] choice_time = {9, 0};
    public int[] widget_refresh_date = new int[3];
    public int repeatType = 1;
    public int remindType = 2;
    public String path = "";
    public String detail_bg_id = "";
    /**
     * Math.random() lies in [0, 1), so multiplying by 9 and truncating always gives an index from
     * 0 to 8. For example, 0.5 gives 4.5, truncated to 4, which picks "#bf7eff".
     */
    public String defaultColor = COLORS.get((int) (Math.random() * (COLORS.size())));
    public int mipmap_id = -1;
    public boolean isTop = false;
    public long lastAlertTime = 0L;

    @Override
    public String toString() {
        return "DjsInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", choice_date=" + Arrays.toString(choice_date) +
                ", choice_time=" + Arrays.toString(choice_time) +
                ", widget_refresh_date=" + Arrays.toString(widget_refresh_date) +
                ", repeatType=" + repeatType +
                ", remindType=" + remindType +
                ", path='" + path + '\'' +
                ", detail_bg_id='" + detail_bg_id + '\'' +
                ", defaultColor='" + defaultColor + '\'' +
                ", mipmap_id=" + mipmap_id +
                ", isTop=" + isTop +
                ", lastAlertTime=" + lastAlertTime +
                '}';
    }
}
