/*
 * Carries the latest version's code, name, notes and download address. DataBean has no getters, so
 * outside this package its fields show only through toString.
 */
package com.zy.timetools.beans;

/** ApiVersion 返回的最新版本 */
public class CheckUpdateBean extends NetBaseBean {

    DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        int version_code; //版本号
        String version_name; //版本名
        String content; //更新说明
        String url; //下载地址

        @Override
        public String toString() {
            return "version_code=" + version_code + ", version_name=" + version_name + ", content=" + content + ", url=" + url;
        }
    }
}
