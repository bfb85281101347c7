package com.zy.timetools.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** ApiInfo/bgm 返回的背景音乐列表："0" 为音乐地址，"zhcn" 为名称，按下标一一对应 */
public class BgmBean extends NetBaseBean {

    DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        ListBean list;

        public ListBean getList() {
            return list;
        }
    }

    public static class ListBean {
        @SerializedName("0")
        List<String> _$0; //音乐地址
        List<String> zhcn; //音乐名称
        // Not sent by the server: NetWorkUtils.getBgmList fills it, one flag per track.
        List<Boolean> isUnClock; //是否已解锁

        public List<String> get_$0() {
            return _$0;
        }

        public List<String> getZhcn() {
            return zhcn;
        }

        public List<Boolean> getIsUnClock() {
            return isUnClock;
        }

        public void setIsUnClock(List<Boolean> isUnClock) {
            this.isUnClock = isUnClock;
        }
    }
}
