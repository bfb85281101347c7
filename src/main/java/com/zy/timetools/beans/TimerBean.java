/*
 * Pairs a timer name with its duration in milliseconds; both values come only from the
 * constructor, since there are no setters.
 */
package com.zy.timetools.beans;

import java.io.Serializable;

/** 计时器JavaBean：名称和时长（毫秒） */
public class TimerBean implements Serializable {

    String name; //名称
    long time; //时长，毫秒

    public TimerBean(String name, long time) {
        this.name = name;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }
}
