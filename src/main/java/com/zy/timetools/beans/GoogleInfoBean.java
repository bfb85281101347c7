/*
 * Holds the ad unit ids the server returns, one list per ad format, so each format can carry
 * several ids.
 */
package com.zy.timetools.beans;

import java.util.List;

/** ApiBg/getGoogleAdInfoTwo 返回的广告位ID */
public class GoogleInfoBean extends NetBaseBean {

    /**
     * data has no accessor, so only same-package code or reflection reads it.
     */
    DataBean data;

    public static class DataBean {
        List<String> banner_id; //横幅
        List<String> interstitial_id; //插屏
        List<String> reward_id; //激励视频
        List<String> native_id; //原生

        /**
         * banner_id has a setter but no getter, unlike the other three lists, which have both.
         */
        public void setBanner_id(List<String> banner_id) {
            this.banner_id = banner_id;
        }

        public List<String> getInterstitial_id() {
            return interstitial_id;
        }

        public void setInterstitial_id(List<String> interstitial_id) {
            this.interstitial_id = interstitial_id;
        }

        public List<String> getReward_id() {
            return reward_id;
        }

        public void setReward_id(List<String> reward_id) {
            this.reward_id = reward_id;
        }

        public List<String> getNative_id() {
            return native_id;
        }

        public void setNative_id(List<String> native_id) {
            this.native_id = native_id;
        }
    }
}
