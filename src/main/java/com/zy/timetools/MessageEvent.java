package com.zy.timetools;

/**
 * EventBus 消息：code 区分事件，data 携带数据（可为 null）
 */
public class MessageEvent {

    /**
     * Named codes used by the older classes. The newer code posts plain numbers (2, 3, 9, 10, 100,
     * 401, 503, 601, 801-812, 9999), so these stay clear of them.
     */
    public static class EventCode {
        public static final int RewardVideoCall = 1001;//激励视频播放完成
        public static final int FullVideoCall = 1002;//插屏视频关闭
        public static final int SERVICE_SECOND = 1003;//服务每秒刷新
    }

    private final int code;
    private final Object data;

    public MessageEvent(int code) {
        this(code, null);
    }

    public MessageEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MessageEvent{code=" + code + ", data=" + data + '}';
    }
}
