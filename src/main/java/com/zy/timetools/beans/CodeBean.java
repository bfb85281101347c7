/*
 * Holds the phone number and code from the verification response; DataBean exposes no getters.
 */
package com.zy.timetools.beans;

/** ApiVerifyCode/get 返回的验证码 */
public class CodeBean extends NetBaseBean {

    DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        String phone; //手机号
        String code; //验证码
    }
}
