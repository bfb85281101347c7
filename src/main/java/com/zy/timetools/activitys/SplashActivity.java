/*
 * Launch screen that walks through an agreement, permissions and an ad before opening
 * MainActivity. readAgreement shows the agreement dialog while the stored flag is false, and
 * continues to checkPermission on agree. On API 23 and up, the permission answer decides whether
 * to ask again or go on. Going on means loading ads when online, or opening the main screen after
 * one second when offline. All navigation goes through one Handler, and each scheduled jump
 * cancels any earlier pending one.
 */
package com.zy.timetools.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.csjAd.CSJAdUtils;
import com.zy.timetools.csjAd.WeakHandler;
import com.zy.timetools.dialogs.AgreementDialog;
import com.zy.timetools.interfaces.FullVideoListener;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.NetWorkUtils;
import com.zy.timetools.util.SharedPreferencesUtil;

/**
 * 闪屏界面：检查隐私政策和权限，加载广告后进入主界面
 * 没网络时直接进入应用
 */
public class SplashActivity extends BaseActivity implements WeakHandler.IHandler {
    private FrameLayout adFl;
    /**
     * Created on the thread that builds the activity, so its jumps run there. It holds both the
     * five-second fallback and the delayed move to MainActivity.
     */
    private Handler mAutoSkipHandler = new Handler();
    /**
     * Guards loadSplashAd so that the bus events, the permission result and the older-API path
     * cannot load ads twice.
     */
    private boolean hadLoadSplashAd = false;//是否已经请求过广告了


    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_splash);
        adFl = rootView.findViewById(R.id.splash_container);
    }

    @Override
    public void doSomethingOnCreate() {
        //隐藏状态栏和虚拟按键
        AppUtils.hideStatusBar(this);
        hideStatusView();
        ((ImageView) findViewById(R.id.logo_iv)).setImageResource(R.mipmap.logo_red);
        readAgreement();
    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void eventBusCall(MessageEvent messageEvent) {
        // Either bus code starts the ad step. The flag inside loadSplashAd makes any later call
        // return at once.
        if (messageEvent.getCode() == 2 || messageEvent.getCode() == 9) {
            //请求广告
            loadSplashAd();
        }
    }

    private void loadSplashAd() {
        if (hadLoadSplashAd) {
            return;
        }
        hadLoadSplashAd = true;
        CSJAdUtils.getInstance().loadRewardVideo(this);
        CSJAdUtils.getInstance().loadNativeAd();
        //5秒内显示广告
        mAutoSkipHandler.postDelayed(() -> {
            LogUtil.d("跳转 自动");
            delaySkipToMain(0);
        }, 5000);
        //显示插屏广告，5秒后会检查广告显示情况，未成功则跳转至主界面
        CSJAdUtils.getInstance().showInterstitialAd(this, new FullVideoListener() {
            @Override
            public void show() {
                //显示期间停止自动跳转的延时
                mAutoSkipHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void end() {
                LogUtil.d("跳转 广告后");
                delaySkipToMain(1000);
            }
        }, false);
    }

    private void delaySkipToMain(int delayMillis) {
        // Clearing first keeps a single pending jump; for example, if end() arrives without
        // show(), the 5000 ms fallback is replaced by a 1000 ms jump.
        mAutoSkipHandler.removeCallbacksAndMessages(null);
        mAutoSkipHandler.postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the splash from the back stack, so pressing back on the main
            // screen does not return here.
            mActivity.finish();
        }, delayMillis);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //阻止闪屏界面返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void readAgreement() {
        LogUtil.i("检查隐私政策");
        if (!SharedPreferencesUtil.getBoolean("HAD_READ_AGREEMENT", false)) {
            AgreementDialog agreementDialog = new AgreementDialog();
            agreementDialog.show(getSupportFragmentManager());
            agreementDialog.setOnAgreeCallBack(() -> {
                checkPermission();
            });
        } else {
            checkPermission();
        }
    }


    private void checkPermission() {
        LogUtil.i("检查权限");
        // Below API 23, permissions are granted at install, so the flow goes straight to the
        // network check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,}, 12345);
        } else {
            if (NetWorkUtils.isConnected(this)) {
                loadSplashAd();
            } else {
                //无网络时也要进入app
                delaySkipToMain(1000);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12345) {
            boolean showRationale = false;
            // showRationale ends true only if every denied permission may still show a rationale. Any
            // permanent denial breaks out with false, and all granted leaves it false.
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (!showRationale) {
                        break;
                    }
                }
            }
            // The request is repeated only when every refusal can still show a rationale.
            // Otherwise the flow proceeds with whatever was granted.
            if (showRationale) {
                checkPermission();
            } else {
                if (NetWorkUtils.isConnected(this)) {
                    loadSplashAd();
                } else {
                    //无网络时也要进入app
                    delaySkipToMain(1000);
                }
            }


        }
    }

    @Override
    public void handleMsg(Message msg) {

    }
}
