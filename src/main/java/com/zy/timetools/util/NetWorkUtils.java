/*
 * Sends the app's signed form requests through Retrofit and passes the results to DataMgr,
 * EventBus or toasts. Each request method builds a parameter map, puts sign in last from getSign,
 * builds a Retrofit client on the shared Constants.OkHttpClient and enqueues the call, so results
 * arrive in callbacks and never as return values. getApiToken starts a chain: once it has stored a
 * token it fetches the background list, the music list and a guest login, and each of these signs
 * with that token. Static fields hold state shared across calls: a flag for the pending token
 * request and two retry counters.
 */
package com.zy.timetools.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zy.timetools.Constants;
import com.zy.timetools.MainApplication;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.BgmBean;
import com.zy.timetools.beans.CheckUpdateBean;
import com.zy.timetools.beans.CodeBean;
import com.zy.timetools.beans.DetailBgBean;
import com.zy.timetools.beans.NetBaseBean;
import com.zy.timetools.beans.TokenBean;
import com.zy.timetools.beans.UserInfoBean;
import com.zy.timetools.interfaces.NetApi;
import com.zy.timetools.manager.DataMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWorkUtils {

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null,
     * and also when a network exists but is not connected yet.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }

    /**
     * True while a token request is in flight, so getApiToken sends one request at a time.
     */
    private static boolean isRequestingToken = false;

    /**
     * Retries of the background and music lists after a failure: at most 3 in a row, reset on
     * success. A later call still sends the request once.
     */
    private static int bgListRetryTimes = 0;
    private static int bgmListRetryTimes = 0;

    /**
     * 接口地址：系统属性 timetools.api.url 可把它指向本机的替身服务器
     */
    private static String getBaseUrl() {
        // Retrofit requires a base URL ending in a slash, so any value set through the property
        // needs one too.
        return System.getProperty("timetools.api.url", "https://api.service.example/Api/");
    }

    /**
     * 验签规则
     */
    public static String getSign(Map<String, Object> map) {
        //拿到排序的键值对
        List<Map.Entry<String, Object>> list = new ArrayList<>(map.entrySet());
        // String.compareTo orders keys by UTF-16 code, so the order is case-sensitive and
        // uppercase letters come before lowercase ones; the server must sort the same way for
        // signs to match.
        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            //升序排序
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        StringBuilder strBuilder = new StringBuilder();
        String token = "";
        // Values are joined in key order with no separator, and token is held back and appended
        // last. For example, {version=2, app_id=a, token=t} gives "a2t", and the sign is the MD5
        // of that string. A null value is appended as the text null.
        for (Map.Entry<String, Object> mapping : list) {
            if (!"token".equals(mapping.getKey())) {
                strBuilder.append(mapping.getValue());
            } else {
                token = String.valueOf(mapping.getValue());
            }
        }

        // An empty or missing token adds nothing, so a request signed before any token exists
        // still gets a sign over its other values alone.
        if (!TextUtils.isEmpty(token)) {
            strBuilder.append(token);
        }

        return MD5.md5(strBuilder.toString());
    }

    /**
     * Same setup as the clients built inline below, including the RxJava2 adapter, which only the
     * token request also adds.
     */
    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(getBaseUrl())
                //使用gson解析
                .addConverterFactory(GsonConverterFactory.create())
                //使用RxJavaCallAdapterFactory来适配rxjava
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static void getApiToken() {
        // A second call while a request is pending returns at once and sends nothing; each
        // callback path clears the flag first.
        if (isRequestingToken) return;
        isRequestingToken = true;

        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("app_id", "YOUR_APP_ID");
        map.put("app_secret", "YOUR_APP_SECRET");
        map.put("platform", Constants.Platform);
        // The sign is computed after the other four fields are in and before sign itself is added,
        // so it covers exactly those four.
        map.put("sign", getSign(map));


        Retrofit retrofit = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(getBaseUrl())
                //使用gson解析
                .addConverterFactory(GsonConverterFactory.create())
                //使用RxJavaCallAdapterFactory来适配rxjava
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        NetApi service = retrofit.create(NetApi.class);

        Call<TokenBean> call = service.token(map);
        call.enqueue(new Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                // Cleared before the body check, so a reply without data still lets the next call
                // send a new request; that case posts no event.
                isRequestingToken = false;
                if (response.body() == null || response.body().getData() == null)
                    return;

                // The token is set first because getBgList, getBgmList and ykLogin each read it
                // from DataMgr when they build and sign their maps. The copy under "TOKEN" keeps
                // it across restarts.
                DataMgr.getInstance().setToken(response.body().getData());
                SharedPreferencesUtil.putString("TOKEN", DataMgr.getInstance().getToken());
                LogUtil.d("存储本地 token");
                getBgList();
                getBgmList();
                ykLogin();
            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {
                isRequestingToken = false;
                if (!isConnected(MainApplication.getContext())) {
                    ToastUtils.showToast(MainApplication.getContext().getString(R.string.no_network));
                }
                // Posted on every failure, whether or not the network is up. The toast is shown
                // only when the device is offline.
                EventBus.getDefault().post(new MessageEvent(9));
            }
        });
    }

    // 微信登录
    public static void wxLogin(String openid, String access_token) {

        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("loginType", 1001);
        map.put("openid", openid);
        map.put("access_token", access_token);
        // The current token is sent as a field and, through getSign, appended last to the signed
        // string.
        map.put("token", DataMgr.getInstance().getToken());
        map.put("sign", getSign(map));

        login(map);
    }

    //游客登录
    public static void ykLogin() {
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        // 应用版本
        map.put("ver", AppUtils.getAppInfo(MainApplication.getContext()).versionCode);
        // 系统版本
        map.put("system_version", Build.VERSION.SDK_INT);
        // 登录类型
        map.put("loginType", 1000);
        // 手机唯一标识
        map.put("phoneId", AppUtils.getImei());
        // token
        map.put("token", DataMgr.getInstance().getToken());
        // 签名
        map.put("sign", getSign(map));

        login(map);
    }

    /**
     * Shared by wxLogin (loginType 1001) and ykLogin (1000). The map must hold loginType as an
     * Integer, because the callback unboxes it for its log switch.
     */
    public static void login(Map<String, Object> map) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(getBaseUrl())
                //使用gson解析
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NetApi service = retrofit.create(NetApi.class);

        Call<UserInfoBean> call = service.login(map);
        call.enqueue(new Callback<UserInfoBean>() {
            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {

                // A reply without data leaves the previous user info in DataMgr untouched.
                if (response.body() != null && response.body().getData() != null) {
                    DataMgr.getInstance().setUserInfoBean(response.body().getData());
                    // Only chooses a log line. Any other loginType logs nothing here but still
                    // stores the user info.
                    switch ((int) map.get("loginType")) {
                        case 1001:
                            LogUtil.d("微信登录成功");
                            break;
                        case 1000:
                            LogUtil.d("游客登录成功");
                            break;
                        case 1002:
                            LogUtil.d("手机号登录成功");
                            break;
                    }
                    LogUtil.d("用户信息：" + DataMgr.getInstance().getUserInfoBean());
                }
            }

            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable t) {
                // A failed login is only logged. There is no retry and no event, so callers are
                // not told.
                LogUtil.d("login Throwable:" + t);
            }
        });
    }

    public static void googlePay(String productID, String purchaseToken, String orderID, int quantity, boolean isSub) {
    }

    public static void postSuggest(String question, String contact) {
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("question", question);
        map.put("ver", AppUtils.getAppInfo(MainApplication.getContext()).versionCode);
        map.put("system_version", Build.VERSION.SDK_INT);
        map.put("contact", contact);
        map.put("phone_model", AppUtils.getPhoneModel());
        map.put("token", DataMgr.getInstance().getToken());
        map.put("sign", getSign(map));

        Retrofit retrofit = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(getBaseUrl())
                //使用gson解析
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NetApi service = retrofit.create(NetApi.class);

        Call<NetBaseBean> call = service.postSuggest(map);
        call.enqueue(new Callback<NetBaseBean>() {
            @Override
            public void onResponse(Call<NetBaseBean> call, Response<NetBaseBean> response) {
                // An HTTP error status or an empty body is ignored silently. Only a parsed reply
                // shows a toast: the success text or the server's own message.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isIs_success()) {
                        ToastUtils.showToast(MainApplication.getContext().getString(R.string.fkcg));
                        // Posted only when the server reports success, so listeners can react to a
                        // finished submission.
                        EventBus.getDefault().post(new MessageEvent(100));
                    } else {
                        ToastUtils.showToast(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<NetBaseBean> call, Throwable t) {
                LogUtil.d("Throwable:" + t);
            }
        });
    }

    public static void recoverPay(boolean isSub) {
    }

    public static void checkUpdate() {
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("phoneId", AppUtils.getImei());
        map.put("token", DataMgr.getInstance().getToken());
        map.put("sign", getSign(map));

        Retrofit retrofit = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(getBaseUrl())
                //使用gson解析
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NetApi service = retrofit.create(NetApi.class);

        Call<CheckUpdateBean> call = service.checkUpdate(map);
        call.enqueue(new Callback<CheckUpdateBean>() {
            @Override
            public void onResponse(Call<CheckUpdateBean> call, Response<CheckUpdateBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Nothing is posted when there is no update result, so listeners for event 601
                    // hear only about successful replies, which carry the data.
                    if (response.body().isIs_success()) {
                        LogUtil.d("CheckUpdateBean" + response.body().getData().toString());
                        EventBus.getDefault().post(new MessageEvent(601, response.body().getData()));
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckUpdateBean> call, Throwable t) {
                LogUtil.d("Throwable:" + t);
            }
        });
    }

    public static void getCode(String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("phone", phone);
        map.put("token", DataMgr.getInstance().getToken());
        map.put("sign", getSign(map));

        Retrofit retrofit = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(getBaseUrl())
                //使用gson解析
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NetApi service = retrofit.create(NetApi.class);

        Call<CodeBean> call = service.getCode(map);
        call.enqueue(new Callback<CodeBean>() {
            @Override
            public void onResponse(Call<CodeBean> call, Response<CodeBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isIs_success()) {
                        // The returned code data is kept in DataMgr for later checks. A failed
                        // send shows nothing to the user.
                        DataMgr.getInstance().setCodeBean(response.body().getData());
                        ToastUtils.showToast("发送成功");
                    }
                }
            }

            @Override
            public void onFailure(Call<CodeBean> call, Throwable t) {
                LogUtil.d("Throwable:" + t);
            }
        });
    }

    public static void getBgList() {
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("token", DataMgr.getInstance().getToken());
        map.put("sign", getSign(map));

        Retrofit retrofit = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(getBaseUrl())
                //使用gson解析
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NetApi service = retrofit.create(NetApi.class);

        Call<DetailBgBean> call = service.getBgList(map);
        call.enqueue(new Callback<DetailBgBean>() {
            @Override
            public void onResponse(Call<DetailBgBean> call, Response<DetailBgBean> response) {
                // Every outcome other than a successful is_success reply calls getBgList again
                // right away, up to 3 times in a row. Each retry rebuilds and re-signs the map with
                // the current token.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isIs_success()) {
                        // The counter resets only here, so the next failure run again gets three
                        // retries.
                        bgListRetryTimes = 0;
                        DataMgr.getInstance().setDetailBGBeanList(response.body().getData());
                        EventBus.getDefault().post(new MessageEvent(3));
                        LogUtil.d("背景列表获取成功");
                    } else if (bgListRetryTimes++ < 3) {
                        getBgList();
                    }
                } else if (bgListRetryTimes++ < 3) {
                    getBgList();
                }
            }

            @Override
            public void onFailure(Call<DetailBgBean> call, Throwable t) {
                LogUtil.d("Throwable:" + t);
                if (bgListRetryTimes++ < 3) {
                    getBgList();
                }
            }
        });
    }

    public static void getBgmList() {
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("token", DataMgr.getInstance().getToken());
        map.put("sign", getSign(map));

        Retrofit retrofit = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(getBaseUrl())
                //使用gson解析
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NetApi service = retrofit.create(NetApi.class);

        Call<BgmBean> call = service.getBgmList(map);
        call.enqueue(new Callback<BgmBean>() {
            @Override
            public void onResponse(Call<BgmBean> call, Response<BgmBean> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    bgmListRetryTimes = 0;
                    // Flags line up by index with the zhcn list. The first entry is always
                    // unlocked, and each of the rest reads a boolean keyed by its name (as
                    // TomatoActivity stores it), defaulting to false. For example, with three
                    // tracks where only the second is stored as true, the result is
                    // [true, true, false].
                    List<Boolean> unLocks = new ArrayList<>();
                    if (response.body() != null) {
                        boolean isFirst = true;
                        for (String url : response.body().getData().getList().getZhcn()) {
                            unLocks.add(isFirst ? true : SharedPreferencesUtil.getBoolean(url, false));
                            isFirst = false;
                        }

                    }
                    LogUtil.d("背景音乐列表获取成功");
                    // The bean is stored first, and the unlock flags are then set on the stored
                    // instance, so readers of DataMgr see the list and its flags together.
                    DataMgr.getInstance().setBacklogBgmBean(response.body());
                    DataMgr.getInstance().getBacklogBgmBean().getData().getList().setIsUnClock(unLocks);
                } else if (bgmListRetryTimes++ < 3) {
                    // Unlike getBgList, a successful HTTP reply with data is accepted without
                    // checking is_success. HTTP errors, replies without data and failures retry,
                    // up to 3 times in a row.
                    getBgmList();
                }
            }

            @Override
            public void onFailure(Call<BgmBean> call, Throwable t) {
                LogUtil.d("Throwable:" + t);
                if (bgmListRetryTimes++ < 3) {
                    getBgmList();
                }
            }
        });
    }
}
