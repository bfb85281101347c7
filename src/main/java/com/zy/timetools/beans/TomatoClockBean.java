/*
 * Serializable data holder for one tomato clock, with plain getters and setters for its id,
 * display name, background key, duration, music string, remaining fraction and completion count.
 * TomatoLvAdapter reads the name, duration, background key, remaining fraction and count to draw a
 * row. It then passes the whole bean to the timer screen as an intent extra.
 */
package com.zy.timetools.beans;

import java.io.Serializable;

/** 番茄钟JavaBean  */
public class TomatoClockBean implements Serializable {

    int id; //ID
    String name; //名称，用于提示
    /**
     * The value is a key into TomatoMgr.BG_SOURCE_IDS, not a drawable resource itself.
     */
    int bg_source_id; //btn背景ID
    /**
     * Held in milliseconds, since the adapter divides it by 60*1000 to show minutes.
     */
    long time; //时长
    String bgm; //音乐
    //剩余时间
    float remaining = 1;
    //完成次数
    int finish_times = 0;

    public String getBgm() {
        return bgm;
    }
    public void setBgm(String bgm) {
        this.bgm = bgm;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public int getBg_source_id() {
        return bg_source_id;
    }

    public void setBg_source_id(int bg_source_id) {
        this.bg_source_id = bg_source_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getRemaining() {
        return remaining;
    }

    public void setRemaining(float remaining) {
        this.remaining = remaining;
    }

    public int getFinish_times() {
        return finish_times;
    }

    public void setFinish_times(int finish_times) {
        this.finish_times = finish_times;
    }


    @Override
    public String toString() {
        return "TomatoClockBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", bg_source_id=" + bg_source_id +
                ", time=" + time +
                ", bgm='" + bgm + '\'' +
                ", remaining=" + remaining +
                ", finish_times=" + finish_times +
                '}';
    }
}
