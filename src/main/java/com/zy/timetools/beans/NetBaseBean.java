/*
 * Shared status part that the response beans here extend, each adding its own data field.
 */
package com.zy.timetools.beans;

/** 接口返回的公共部分：是否成功和提示信息 */
public class NetBaseBean {

    boolean is_success; //是否成功
    String message; //提示信息

    public boolean isIs_success() {
        return is_success;
    }

    public String getMessage() {
        return message;
    }
}
