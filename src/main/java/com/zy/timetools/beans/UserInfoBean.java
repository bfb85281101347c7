/*
 * Holds the login response's user record. Only username and head image address have getters;
 * user_id can be read outside the package only through toString.
 */
package com.zy.timetools.beans;

/** ApiLogin 返回的用户信息 */
public class UserInfoBean extends NetBaseBean {

    DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        int user_id; //用户ID
        String username; //用户名
        String head_img_url; //头像地址

        public String getUsername() {
            return username;
        }

        public String getHead_img_url() {
            return head_img_url;
        }

        @Override
        public String toString() {
            return "user_id=" + user_id + ", username=" + username + ", head_img_url=" + head_img_url;
        }
    }
}
