package com.zy.timetools.beans;

/** ApiToken 返回，data 即 token */
public class TokenBean extends NetBaseBean {

    String data; //token

    public String getData() {
        return data;
    }
}
