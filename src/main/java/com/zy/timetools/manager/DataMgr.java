package com.zy.timetools.manager;

import android.text.TextUtils;

import com.zy.timetools.MainApplication;
import com.zy.timetools.beans.BgmBean;
import com.zy.timetools.beans.CheckUpdateBean;
import com.zy.timetools.beans.CodeBean;
import com.zy.timetools.beans.DetailBgBean;
import com.zy.timetools.beans.UserInfoBean;
import com.zy.timetools.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 不用关心项目是否已启动，方法中记录，
 * 需要在完成网路请求后用的，1.检测是否加载了本地数据，2.检测是否读取了网络数据
 * 不需要的情况：1.网络数据加载
 */
public class DataMgr {
    private static DataMgr sDataMgr = null;
    private boolean hadInitLocalData = false;//是否加载了本地数据
    /**
     * Static, so the value outlives the DataMgr instance.
     */
    private static boolean loadedNetData = false;//是否加载了网络数据

    /**
     * Empty means no token yet; the list requests below wait for it.
     */
    private String token = "";//网络请求token
    private UserInfoBean.DataBean mUserInfoBean=null;//登录用户信息
    private CodeBean.DataBean mCodeBean=null;//验证码

    private List<DetailBgBean.DataBean> mDetailBGBeanList=null;//背景图片详情
    private BgmBean mBacklogBgmBean=null;//代办背景音乐列表
    private CheckUpdateBean.DataBean mLastVersionBean=null;//最新版本

    public static DataMgr getInstance() {
        if (sDataMgr == null) {
            sDataMgr = new DataMgr();
        }
        return sDataMgr;
    }


    /**
     * Local data is loaded first, then the network check decides the result.
     */
    public boolean checkHadInitData() {
        checkHadInitLocalData();
        return checkHadInitNetData();
    }

    public void checkHadInitLocalData() {
        if (!hadInitLocalData) {
            // Set before the inits so a nested call does not run them twice.
            hadInitLocalData = true;
            DjsMg.init();
            TomatoMgr.getInstance().init();
            BacklogMgr.getInstance().init();
        }
    }

    /**
     * Returns true at once in background without any request; otherwise fetches the token first,
     * and only on a later call with a token set requests whichever lists are still null. Once a
     * call finds both lists set, the flag stays true and no more requests are made.
     */
    public boolean checkHadInitNetData() {
        if (MainApplication.appIsBackground()) {
            return true;
        }

        if (loadedNetData) {
            return true;
        }
        if(TextUtils.isEmpty(token)){
            /**
             * 1.获取token
             */
            NetWorkUtils.getApiToken();
            loadedNetData = false;
        }else {
            // Loaded once both lists are there; a list still missing is requested below.
            loadedNetData = true;
            /**
             * 2.获取背景列表
             */
            if(mDetailBGBeanList==null){
                NetWorkUtils.getBgList();
                loadedNetData = false;
            }
            /**
             * 3.获取背景音乐列表
             */
            if(mBacklogBgmBean==null){
                NetWorkUtils.getBgmList();
                loadedNetData = false;
            }
        }


        return loadedNetData;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfoBean.DataBean getUserInfoBean() {
        return mUserInfoBean;
    }

    public void setUserInfoBean(UserInfoBean.DataBean userInfoBean) {
        mUserInfoBean = userInfoBean;
    }

    public CodeBean.DataBean getCodeBean() {
        return mCodeBean;
    }

    public void setCodeBean(CodeBean.DataBean codeBean) {
        mCodeBean = codeBean;
    }

    public List<DetailBgBean.DataBean> getDetailBGBeanList() {
        // Never returns null; calling this early stores an empty list, after which
        // checkHadInitNetData no longer requests the background list.
        if(mDetailBGBeanList==null){
            mDetailBGBeanList=new ArrayList<>();
        }
        return mDetailBGBeanList;
    }

    public void setDetailBGBeanList(List<DetailBgBean.DataBean> detailBGBeanList) {
        mDetailBGBeanList = detailBGBeanList;
    }

    public BgmBean getBacklogBgmBean() {
        return mBacklogBgmBean;
    }

    public void setBacklogBgmBean(BgmBean bgmBean) {
        mBacklogBgmBean = bgmBean;
    }

    public CheckUpdateBean.DataBean getLastVersionBean() {
        return mLastVersionBean;
    }

    public void setLastVersionBean(CheckUpdateBean.DataBean lastVersionBean) {
        mLastVersionBean = lastVersionBean;
    }
}
