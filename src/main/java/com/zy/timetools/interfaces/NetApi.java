/*
 * Retrofit service with eight GET endpoints, each taking all its query parameters as one map and
 * returning a Call typed to the bean that the reply is parsed into. Callers fill the map, then
 * execute or enqueue the Call.
 */
package com.zy.timetools.interfaces;

import com.zy.timetools.beans.BgmBean;
import com.zy.timetools.beans.CheckUpdateBean;
import com.zy.timetools.beans.CodeBean;
import com.zy.timetools.beans.DetailBgBean;
import com.zy.timetools.beans.GoogleInfoBean;
import com.zy.timetools.beans.NetBaseBean;
import com.zy.timetools.beans.TokenBean;
import com.zy.timetools.beans.UserInfoBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * No path has a leading slash, so Retrofit resolves each one against the base URL's own path
 * rather than the host root.
 */
public interface NetApi {
    //检查更新
    @GET("ApiVersion/")
    Call<CheckUpdateBean> checkUpdate(@QueryMap Map<String, Object> map);

    //获取token
    @GET("ApiToken/")
    Call<TokenBean> token(@QueryMap Map<String, Object> map);

    //登录
    @GET("ApiLogin/")
    Call<UserInfoBean> login(@QueryMap Map<String, Object> map);

    //反馈
    @GET("ApiFeedBack/add/")
    Call<NetBaseBean> postSuggest(@QueryMap Map<String, Object> map);

    //获取广告信息
    @GET("ApiBg/getGoogleAdInfoTwo/")
    Call<GoogleInfoBean> getGoogleAdInfo(@QueryMap Map<String, Object> map);

    //获取验证码
    @GET("ApiVerifyCode/get/")
    Call<CodeBean> getCode(@QueryMap Map<String, Object> map);

    //获取背景列表
    @GET("ApiBg/getList/")
    Call<DetailBgBean> getBgList(@QueryMap Map<String, Object> map);

    //获取背景音乐列表
    @GET("ApiInfo/bgm/")
    Call<BgmBean> getBgmList(@QueryMap Map<String, Object> map);
}
