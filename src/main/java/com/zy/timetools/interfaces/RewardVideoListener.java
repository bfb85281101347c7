/*
 * Single callback ending a reward video, flagging whether it finished.
 */
package com.zy.timetools.interfaces;

public interface RewardVideoListener {
    //阅读激励视频结束，参数判断是否播放完成了
    void getAward(boolean finish);
}
