/*
 * Shows a bottom-anchored dialog with a grid of head images, some of them locked behind a rewarded
 * video, and reports the choice through ResultDateBack. Grid position 0 asks the caller for a
 * system picture, and position 1 can be selected at once. A position p of 2 or more can be
 * selected only when the stored flag "UNLOCK_ID" + (p - 1) is true. Tapping a locked cell records
 * it in unlockId and shows a rewarded video. Then either the award callback or an EventBus event
 * with code 501 runs getReward, which stores the flag, selects the cell and rebuilds the grid.
 */
package com.zy.timetools.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.adapters.PicGridAdapter;
import com.zy.timetools.csjAd.CSJAdUtils;
import com.zy.timetools.fragments.BaseDialogFragment;
import com.zy.timetools.interfaces.RewardVideoListener;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.SharedPreferencesUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoicePicDialog extends BaseDialogFragment {

    private GridView lGridView;


    //定义系统弹窗回调接口
    private ResultDateBack mDateBack;


    /**
     * Ten image resources. The unlock flag for index i is stored under "UNLOCK_ID" + (i + 1).
     */
    public static Integer[] head_id = {R.mipmap.head_1, R.mipmap.head_2, R.mipmap.head_3, R.mipmap.head_4, R.mipmap.head_5,
            R.mipmap.head_6, R.mipmap.head_7, R.mipmap.head_8, R.mipmap.head_9, R.mipmap.head_10};
    /**
     * Grid position of the selected cell, not an index into head_id.
     */
    public int select_id = 1;

    PicGridAdapter mGridAdapter;

    public ChoicePicDialog() {
    }


    public void resultDate(ResultDateBack dateBack) {
        this.mDateBack = dateBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choice_pic, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);
        initView();
        return mDialog;
    }

    int itemWidth;

    private void initView() {
        // Sizes four cells across with five 20 dp gaps. At 1080 px wide, with 20 dp as 60 px, this
        // is (1080 - 300) / 4 = 195 px.
        itemWidth = (DpiUtils.getWidth() - DpiUtils.dipTopx(20) * 5) / 4;
        lGridView = contentView.findViewById(R.id.pic_gv);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lGridView.getLayoutParams();
        // Three rows plus four gaps, which in the same example is 195 * 3 + 240 = 825 px.
        layoutParams.height = itemWidth * 3 + DpiUtils.dipTopx(20) * 4;
        lGridView.setLayoutParams(layoutParams);
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mDateBack != null) {     //必须判断不等于空
                    // Converts the grid position back by subtracting 2, so position 1 is reported
                    // as -1 and position 5 as 3.
                    mDateBack.picIndex(select_id - 2);
                }
            }
        });
        initList(itemWidth, lGridView);
    }

    int unlockId = -1;
    ArrayList<Boolean> isUnlockList;

    /**
     * Reads every unlock flag again from SharedPreferences and installs a new adapter, so each
     * call shows unlocks stored since the last call.
     */
    private void initList(int width, GridView lGridView) {
        ArrayList<Integer> mList = new ArrayList<>();
        isUnlockList = new ArrayList<>();
        for (int i = 0; i < head_id.length; i++) {
            mList.add(head_id[i]);
            isUnlockList.add(SharedPreferencesUtil.getBoolean("UNLOCK_ID" + (i + 1), false));
        }
        LogUtil.d("isUnlockList=" + isUnlockList);
        mGridAdapter = new PicGridAdapter(getContext(), mList, isUnlockList, width);
        mGridAdapter.selectId = select_id;
        lGridView.setAdapter(mGridAdapter);
        lGridView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                if (mDateBack != null) {
                    mDateBack.getSystemPic();
                }
            } else if (position == 1) {
                // Position 1 needs no unlock check, so only the current adapter's highlight is
                // updated.
                select_id = position;
                mGridAdapter.selectId = position;
                mGridAdapter.notifyDataSetChanged();
            } else {
                if (isUnlockList.get(position - 2)) {
                    select_id = position;
                    initList(itemWidth, lGridView);
                } else {
                    //弹出广告
                    unlockId = position - 2;
                    CSJAdUtils.getInstance().showRewardVideos(getActivity(), new RewardVideoListener() {
                        @Override
                        public void getAward(boolean isAward) {
                            if (isAward) {
                                getReward();
                            }
                        }
                    });
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        int code = messageEvent.getCode();
        // If no locked cell has been tapped, unlockId is still -1, so getReward writes
        // "UNLOCK_ID0" and selects position 1.
        if (code == 501) {
            getReward();
        }
    }

    /**
     * For unlockId 3, which comes from position 5, this stores "UNLOCK_ID4" as true and sets
     * select_id to 5 before the rebuild.
     */
    final void getReward() {
        LogUtil.d("获得激励视频奖励:" + unlockId);
        SharedPreferencesUtil.putBoolean("UNLOCK_ID" + (unlockId + 1), true);
        select_id = unlockId + 2;
        initList(itemWidth, lGridView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching this dialog once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    public interface ResultDateBack {
        void picIndex(int headIndex);

        void getSystemPic();
    }
}
