/*
 * Lets the user pick a detail-screen background for one countdown item passed in the intent as
 * "DJS_Info". Grid position 0 opens a picture path: an interstitial ad is shown, then storage
 * permission is checked, then the gallery opens with request 1000. The picked image is then
 * cropped to screen size into a new JPG with request 1001. Other positions only mark a preset as
 * selected until the finish button is pressed. Either way the choice is posted on the event bus as
 * code 401 with the item id and the background value, saved through DjsMg, and the screen closes.
 */
package com.zy.timetools.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.adapters.BgGridViewAdapter;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.csjAd.CSJAdUtils;
import com.zy.timetools.interfaces.FullVideoListener;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.FileUtils;
import com.zy.timetools.util.SystemUtils;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.util.ViewUtils;
import com.zy.timetools.viewHold.CustomBarViewHold;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SetDetailBgActivity extends BaseActivity implements View.OnClickListener {
    GridView mGridView;
    /**
     * Item whose background is being set. Its id keys both the posted event and the saved value,
     * so it must be present in the intent.
     */
    DjsInfo mDjsInfo;

    private BgGridViewAdapter mViewAdapter;
    /**
     * Crop target created when the gallery result comes back and read again when the crop result
     * arrives, so the two results share it across calls.
     */
    private File outFile;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_set_detail_bg);
        CustomBarViewHold titleBar = new CustomBarViewHold(rootView.findViewById(R.id.title_bar_layout));
        titleBar.bar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.titleTv.setText(R.string.choice_bg);
        titleBar.leftTv.setVisibility(View.VISIBLE);
        titleBar.leftTv.setText(mContext.getString(R.string.cancel));
        titleBar.leftTv.setTextColor(ContextCompat.getColor(this, R.color.cancel_color));
        titleBar.rightTv.setVisibility(View.VISIBLE);
        titleBar.rightTv.setText(mContext.getString(R.string.finish));
        titleBar.rightTv.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        titleBar.rightTv.setOnClickListener(this);
        titleBar.leftTv.setOnClickListener(this);
        mGridView = rootView.findViewById(R.id.bg_gv);
    }

    @Override
    public void doSomethingOnCreate() {
        mDjsInfo = (DjsInfo) getIntent().getSerializableExtra("DJS_Info");
        setStatusViewColor(R.color.white);
        mViewAdapter = new BgGridViewAdapter(this, DataMgr.getInstance().getDetailBGBeanList());
        mGridView.setAdapter(mViewAdapter);
        mGridView.setOnItemClickListener((parent, view, select_id, id) -> {
            // Position 0 is not a preset. The picker continues only from the ad's end callback, so
            // the gallery opens after the ad closes.
            if (select_id == 0) {
                CSJAdUtils.getInstance().showInterstitialAd(mActivity, new FullVideoListener() {
                    @Override
                    public void show() {
                    }

                    @Override
                    public void end() {
                        checkPermission();
                    }
                }, true);
            } else {
                // The selection is stored on the adapter, and the finish button reads it back from
                // there. The redraw lets the grid show the new choice.
                mViewAdapter.select_id = select_id;
                mViewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void eventBusCall(MessageEvent messageEvent) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: a null intent means nothing was picked, and no crop starts.
        if (requestCode == 1000) {
            if (data != null) {
                outFile = FileUtils.getNewJPGFile();
                // Screen width and height are each passed twice, as the crop size and as the
                // output size, so the image fills the screen. The crop result comes back under
                // request 1001.
                SystemUtils.resizeImage(this, data.getData(), outFile, DpiUtils.getWidth(), DpiUtils.getHeight(), DpiUtils.getWidth(), DpiUtils.getHeight(), 1001);
            }
        } else if (requestCode == 1001 && resultCode != RESULT_CANCELED) {
            // Posts event 401 with the item id and the cropped file path, stores the same path
            // through DjsMg, then closes. A cancelled crop wrote nothing and keeps the screen.
            Map<String, String> map = new HashMap<>();
            map.put("id", String.valueOf(mDjsInfo.id));
            map.put("detail_bg_id", outFile.getPath());
            EventBus.getDefault().post(new MessageEvent(401, map));//设置详情界面的背景
            DjsMg.setBgIdById(String.valueOf(mDjsInfo.id), outFile.getPath());
            onBackPressed();//退出
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped, so one tap cannot post, save or close twice.
        if (ViewUtils.isRepeatClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.left_tv:
                onBackPressed();
                break;
            case R.id.right_tv:
                // Grid positions are offset by one from the preset list because position 0 is the
                // picture tile; for example, select_id 3 reads preset index 2. When select_id is
                // not above 0, nothing is saved and the screen just closes.
                if (mViewAdapter.select_id > 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", String.valueOf(mDjsInfo.id));
                    map.put("detail_bg_id", DataMgr.getInstance().getDetailBGBeanList().get(mViewAdapter.select_id - 1).getImg());
                    EventBus.getDefault().post(new MessageEvent(401, map));//设置详情界面的背景
                    DjsMg.setBgIdById(String.valueOf(mDjsInfo.id), DataMgr.getInstance().getDetailBGBeanList().get(mViewAdapter.select_id - 1).getImg());
                }
                onBackPressed();
                break;
        }
    }

    /**
     * 检查权限并从系统相册选择图片
     */
    final void checkPermission() {
        // The gallery opens right away only when the permission is already held. Otherwise the
        // answer arrives in onRequestPermissionsResult under code 12345.
        if (SystemUtils.checkPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12345)) {
            SystemUtils.choicePhotoFromSystem(this, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12345) {
            // Each entry in grantResults is handled on its own: a grant opens the gallery and a
            // denial shows a toast.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    SystemUtils.choicePhotoFromSystem(this, 1000);
                } else {
                    ToastUtils.showToast("not permission");
                }
            }
        }
    }
}
