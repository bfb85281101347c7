/*
 * Runs one countdown session for the TomatoClockBean passed in the intent, resuming from the
 * fraction of time it still had left, and plays that bean's background music through a bound
 * TomatoBgmService. setRootView reads the bean and binds the service, then doSomethingOnCreate
 * wires the buttons, draws the starting time and starts the timer, on some launches only after an
 * interstitial ad. A Handler runnable ticks every 500 ms and works out the remaining time from the
 * wall-clock start, the total time spent paused and the time already used in earlier sessions; it
 * also swaps two stacked background images every five minutes of run time. Finishing, stopping or
 * destroying the screen leaves the remaining fraction in the bean, which onDestroy hands to
 * TomatoMgr and announces with event 805.
 */
package com.zy.timetools.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zy.timetools.Constants;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.csjAd.CSJAdUtils;
import com.zy.timetools.dialogs.ChoiceBgmDialog;
import com.zy.timetools.interfaces.FullVideoListener;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.manager.TomatoMgr;
import com.zy.timetools.services.TomatoBgmService;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.SystemUtils;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.views.RoundProgressView;

import org.greenrobot.eventbus.EventBus;

public class TomatoActivity extends BaseActivity {


    private TextView mTittleTv;
    private RoundProgressView mProgressView;
    private TextView mTimeTv;
    private TextView mStateTv;
    private TextView mPauseTv;
    private TextView mOrientationTv;
    private TextView mPauseTv2;
    private TextView mOrientationTv2;
    private TomatoClockBean mTomatoClockBean;
    /**
     * Milliseconds of the session already used before this launch, set once in doSomethingOnCreate
     * and subtracted on every tick.
     */
    private long offTime = 0;
    /**
     * Any value other than portrait means landscape is requested, so changeOrientation's next call
     * takes the portrait branch.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * True only while counting. The runnable keeps rescheduling itself while this is false but
     * skips the countdown.
     */
    private boolean isStared = false;
    /**
     * Wall-clock time of the first start. Zero means never started, which is how startTimer knows
     * to post the runnable only once.
     */
    private long startTime = 0;
    /**
     * Total milliseconds spent paused, built up by startTimer on each resume and subtracted from
     * elapsed time.
     */
    private long emptyTime = 0;
    private long pauseTime = 0;
    private Space mActionSp;
    private ImageView bgIv;
    private ImageView bgIv2;
    private long bgChangeTime = 1000 * 60 * 5;
    /**
     * Run-time threshold for the next background swap; it grows by bgChangeTime on each swap,
     * giving swaps at 5, 10 and 15 minutes of run time.
     */
    private long nextBgChangeTime = bgChangeTime;
    private MyConnection mConnection;
    /**
     * Null until the service connects, so every use is null-checked: the timer can start before
     * binding completes.
     */
    private TomatoBgmService.MyBinder mBinder;

    private class MyConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            LogUtil.d("bgm 服务连接成功");
            mBinder = (TomatoBgmService.MyBinder) iBinder;
            // If the timer started before the connection arrived, startTimer could not start the
            // music, so it is started here with the bean's bgm.
            if (isStared) {
                mBinder.onReplay(mTomatoClockBean.getBgm());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d("bgm 服务断开连接");

        }
    }

    @Override
    public void setRootView() {
        DataMgr.getInstance().checkHadInitData();
        setRootViewId(R.layout.activity_tomato);
        hideStatusView();
        AppUtils.hideStatusBar(this);

        mTomatoClockBean = (TomatoClockBean) getIntent().getSerializableExtra("bean");
        // Without a bean, MainActivity is opened and no service is bound; doSomethingOnCreate and
        // onDestroy both check the bean for null and skip their work.
        if (mTomatoClockBean == null) {
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        // A remaining of 0, as endTimer leaves it, is reset to 1 so the new session runs the full
        // time instead of ending at once.
        if (mTomatoClockBean.getRemaining() == 0f) {
            mTomatoClockBean.setRemaining(1f);
            LogUtil.d("tomato bean:" + mTomatoClockBean);
        }

        Intent intent = new Intent(mContext, TomatoBgmService.class);
        mConnection = new MyConnection();
        // BIND_AUTO_CREATE creates the service if needed. The connection arrives asynchronously,
        // and onDestroy unbinds under the same non-null bean condition.
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void doSomethingOnCreate() {
        if (mTomatoClockBean == null) {
            return;
        }

        bgIv = rootView.findViewById(R.id.bg);
        bgIv2 = rootView.findViewById(R.id.bg2);
        // The two images are stacked; the runnable alternates which one is visible.
        bgIv2.setVisibility(View.INVISIBLE);
        setBgImg();

        mTittleTv = rootView.findViewById(R.id.tittle_tv);
        mProgressView = rootView.findViewById(R.id.round_pv);
        mProgressView.setMaxAngle(356);
        mTimeTv = rootView.findViewById(R.id.time_tv);
        mStateTv = rootView.findViewById(R.id.state_tv);
        mStateTv.setText(R.string.not_start);

        mTittleTv.setText(mTomatoClockBean.getName());
        mActionSp = rootView.findViewById(R.id.action_space);
        mPauseTv = rootView.findViewById(R.id.pause);
        mOrientationTv = rootView.findViewById(R.id.orientation);
        mPauseTv2 = rootView.findViewById(R.id.pause_2);
        mOrientationTv2 = rootView.findViewById(R.id.orientation_2);
        // Each action is wired to two views, the plain id and its _2 twin, so both copies behave
        // the same.
        mOrientationTv2.setOnClickListener(view -> {

            changeOrientation();

        });
        mOrientationTv.setOnClickListener(view -> {
            changeOrientation();
        });
        mPauseTv2.setOnClickListener(view -> {
            pauseBtnAction();
        });
        mPauseTv.setOnClickListener(view -> {
            pauseBtnAction();
        });

        rootView.findViewById(R.id.stop).setOnClickListener(view -> {
            stopTimer();
        });
        rootView.findViewById(R.id.stop_2).setOnClickListener(view -> {
            stopTimer();
        });
        rootView.findViewById(R.id.music).setOnClickListener(view -> {
            showBgmDialog();
        });
        rootView.findViewById(R.id.music_2).setOnClickListener(view -> {
            showBgmDialog();
        });

        // Example: time 1,500,000 ms and remaining 0.4 give leftTime 600,000 and offTime 900,000,
        // so the countdown resumes at 10 minutes.
        long leftTime = (long) (mTomatoClockBean.getTime() * mTomatoClockBean.getRemaining());
        offTime = mTomatoClockBean.getTime() - leftTime;
        refreshTime(leftTime);

        //开始计时
        if (Constants.StartTomatoTimes % 3 == 0) {
            if (SharedPreferencesUtil.getBoolean("is_first_start_tomato", true)) {
                SharedPreferencesUtil.putBoolean("is_first_start_tomato", false);
                startTimer();
            } else {
                CSJAdUtils.getInstance().showInterstitialAd(this, new FullVideoListener() {
                    @Override
                    public void end() {
                        startTimer();
                    }

                    @Override
                    public void show() {

                    }
                },true);
            }
        } else {
            startTimer();
        }
        //总开始次数+1
        Constants.StartTomatoTimes++;

    }

    /**
     * Draws two independent random indexes in 0..size-1, so both views may get the same image. An
     * empty list leaves both views unchanged.
     */
    private void setBgImg() {
        if (!DataMgr.getInstance().getDetailBGBeanList().isEmpty()) {
            int index = (int) (Math.random() * DataMgr.getInstance().getDetailBGBeanList().size());
            Glide.with(mContext)
                    .load(DataMgr.getInstance().getDetailBGBeanList().get(index).getImg())
                    .centerCrop()
                    .into(bgIv);
            int index2 = (int) (Math.random() * DataMgr.getInstance().getDetailBGBeanList().size());
            Glide.with(mContext)
                    .load(DataMgr.getInstance().getDetailBGBeanList().get(index2).getImg())
                    .centerCrop()
                    .into(bgIv2);
        }
    }

    /**
     * Pending dialog pick: position 0 means no music, and position n > 0 means list entry n-1.
     * Nothing is committed to the bean until finish.
     */
    String choice_path = "";// 选中的音乐地址
    int choice_index = 0;//选中的音乐id
    private void showBgmDialog() {
        EventUtils.sendEvent("click_tomato_music");
        if (DataMgr.getInstance().getBacklogBgmBean() != null) {
            ChoiceBgmDialog dialog = new ChoiceBgmDialog();
            // indexOf gives -1 when the bean's bgm is not listed, so adding 1 maps it to position
            // 0 (no music); a match at list index k becomes position k+1.
            int currentPostion = DataMgr.getInstance().getBacklogBgmBean()
                    .getData().getList().get_$0().indexOf(mTomatoClockBean.getBgm()) + 1;
            dialog.setSelect(currentPostion);
            choice_index = currentPostion;
            choice_path = currentPostion > 0 ? mTomatoClockBean.getBgm() : "";
            dialog.setOnSelectDataChanged(new ChoiceBgmDialog.OnSelectBgmChanged<String>() {
                @Override
                public void change(int selectPostion, String value) {
                    choice_index = selectPostion;
                    choice_path = value;
                    if (selectPostion == 0) {
                        if (mBinder != null) {
                            mBinder.onStop();
                        }
                    } else {
                        if (mBinder != null) {
                            mBinder.onReplay(choice_path);
                        }
                    }
                }

                @Override
                public void cancel() {
                    // Restores the music saved in the bean, undoing any preview.
                    if (mBinder != null) {
                        mBinder.onReplay(mTomatoClockBean.getBgm());
                    }
                }

                @Override
                public void finish() {
                    // Commits choice_path to the bean, unless the chosen track is still locked.
                    LogUtil.d("选中的id=" + choice_index);
                    // 非会员看激励视频选择音乐
                    if (choice_index > 0) {
                        // Converts the dialog position back to a list index for the lock and name
                        // lists.
                        choice_index--;
                        if (true != DataMgr.getInstance().getBacklogBgmBean().getData()
                                .getList().getIsUnClock().get(choice_index)) {
                            // A locked track needs a reward video. Only a fully watched video
                            // unlocks it: the flag is set to true, the unlock is persisted under
                            // the track's name, and the choice is saved. In every case the saved
                            // bgm replays, and a timer that was running resumes; one the user
                            // had paused stays paused with its paused span kept.
                            final boolean wasRunning = isStared;
                            if (wasRunning) {
                                pauseTimer();
                            }
                            CSJAdUtils.getInstance().showRewardVideos(mActivity, isPlayFullScreen -> {
                                if (isPlayFullScreen) {// 看完激励视频
                                    // Remove-then-insert at the same index replaces the flag in
                                    // place, keeping the list's size and order.
                                    DataMgr.getInstance().getBacklogBgmBean().getData()
                                            .getList().getIsUnClock().remove(choice_index);
                                    DataMgr.getInstance().getBacklogBgmBean().getData()
                                            .getList().getIsUnClock().add(choice_index, true);
                                    // The unlock is stored under the track's zhcn name as the
                                    // preference key.
                                    SharedPreferencesUtil.putBoolean(DataMgr.getInstance()
                                            .getBacklogBgmBean().getData().getList().getZhcn().get(choice_index), true);
                                    mTomatoClockBean.setBgm(choice_path);
                                }
                                if (mBinder != null) {
                                    mBinder.onReplay(mTomatoClockBean.getBgm());
                                }
                                if (wasRunning) {
                                    startTimer();
                                }
                            });
                        } else {
                            mTomatoClockBean.setBgm(choice_path);
                        }
                    } else {
                        mTomatoClockBean.setBgm(choice_path);
                    }

                }
            });
            dialog.show(getSupportFragmentManager());
        }
    }

    /**
     * Toggles on isStared: a running timer pauses and a paused or unstarted one starts.
     */
    private void pauseBtnAction() {
        if (isStared) {
            pauseTimer();
        } else {
            startTimer();
        }
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止计时循环,避免界面销毁后仍不断投递
        mHandler.removeCallbacks(mRunnable);
        if (mTomatoClockBean != null) {
            // Pausing records pauseTime and pauses the music. The bean keeps the fraction from the
            // last refreshTime, or 0 after endTimer.
            pauseTimer();
            TomatoMgr.getInstance().refreshBean(mTomatoClockBean);
            EventBus.getDefault().post(new MessageEvent(805));
            if (mBinder != null) {
                mBinder.onDestroy();
            }

            unbindService(mConnection);
        }
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        // Event code 3 reloads both background images.
        if (event.getCode() == 3) {
            setBgImg();
        }
    }

    /**
     * The button labels name the orientation the next tap switches to, and the action spacer's
     * weight is 0.6 in landscape and 1 in portrait.
     */
    private void changeOrientation() {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//切换横屏
            mOrientationTv.setText(R.string.portrait);
            mOrientationTv2.setText(R.string.portrait);
            orientation = 2;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rootView.findViewById(R.id.action_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.bottom_space).setVisibility(View.GONE);
            rootView.findViewById(R.id.action_ll_2).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mActionSp.getLayoutParams();
            params.weight = 0.6f;
            mActionSp.setLayoutParams(params);
        } else {//切换竖屏
            mOrientationTv.setText(R.string.landscape);
            mOrientationTv2.setText(R.string.landscape);
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setRequestedOrientation(orientation);
            rootView.findViewById(R.id.action_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.bottom_space).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.action_ll_2).setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mActionSp.getLayoutParams();
            params.weight = 1f;
            mActionSp.setLayoutParams(params);
        }
    }

    private static final int IntervalTime = 500;

    /**
     * Created during field initialisation on the main thread, so ticks run on the main looper and
     * may touch views.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStared) {
                // Example: started at 0, paused 60,000 ms in total, now 400,000 gives runtime
                // 340,000.
                long runtime = System.currentTimeMillis() - startTime - emptyTime;
                if (runtime > nextBgChangeTime) {
                    nextBgChangeTime += bgChangeTime;
                    // Shows the hidden image and hides the shown one, then loads a fresh random
                    // image into the newly hidden view, ready for the next swap.
                    if (bgIv.getVisibility() == View.VISIBLE) {
                        bgIv2.setVisibility(View.VISIBLE);
                        bgIv.setVisibility(View.INVISIBLE);
                        if (!DataMgr.getInstance().getDetailBGBeanList().isEmpty()) {
                            Glide.with(mContext)
                                    .load(DataMgr.getInstance().getDetailBGBeanList()
                                            .get((int) (Math.random() * DataMgr.getInstance().getDetailBGBeanList().size()))
                                            .getImg())
                                    .centerCrop()
                                    .into(bgIv);
                        }
                    } else {
                        bgIv.setVisibility(View.VISIBLE);
                        bgIv2.setVisibility(View.INVISIBLE);
                        if (!DataMgr.getInstance().getDetailBGBeanList().isEmpty()) {
                            Glide.with(mContext)
                                    .load(DataMgr.getInstance().getDetailBGBeanList()
                                            .get((int) (Math.random() * DataMgr.getInstance().getDetailBGBeanList().size()))
                                            .getImg())
                                    .centerCrop()
                                    .into(bgIv2);
                        }
                    }
                }

                // Example: time 1,500,000, runtime 340,000 and offTime 900,000 leave 260,000 ms.
                long leftTime = mTomatoClockBean.getTime()
                        - runtime
                        - offTime;
                // This branch does not repost the runnable, so ticking ends. endTimer closes the
                // screen, and onDestroy then saves the bean.
                if (leftTime <= 0) {
                    isStared = false;
                    endTimer();
                } else {
                    mHandler.postDelayed(mRunnable, IntervalTime);
                    refreshTime(leftTime);
                }
            } else {
                // While paused, the runnable keeps polling so that a resume needs no new post,
                // since startTimer posts only on the first start.
                mHandler.postDelayed(mRunnable, IntervalTime);
            }

        }
    };

    private void refreshTime(long leftTime) {
        mTimeTv.setText(TimeUtils.getTomatoTimeString(leftTime));
        // Remaining share of the full time, e.g. 600,000 / 1,500,000 = 0.4. It is stored in the
        // bean so a later launch resumes from it.
        float currentPro = (leftTime * 1.0f / mTomatoClockBean.getTime());
        mProgressView.setCurrentPro(currentPro);
        mTomatoClockBean.setRemaining(currentPro);
    }

    private void startTimer() {
        mStateTv.setText(R.string.running);
        mPauseTv.setText(R.string.pause);
        mPauseTv2.setText(R.string.pause);
        mPauseTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tomato_pause, 0, 0);
        mPauseTv2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tomato_pause, 0, 0);
        isStared = true;
        // Resumes the existing player if it is ready, otherwise starts the bean's bgm from
        // scratch.
        if (mBinder != null) {
            if (mBinder.hadInitMediaplay()) {
                mBinder.onPlay();
            } else {
                mBinder.onReplay(mTomatoClockBean.getBgm());
            }
        }
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            mHandler.postDelayed(mRunnable, IntervalTime);
        } else {
            // pauseTime is set by an earlier pauseTimer; e.g. paused at 100,000 and resumed at
            // 130,000 adds 30,000 ms to emptyTime.
            emptyTime += System.currentTimeMillis() - pauseTime;
        }

    }


    private void pauseTimer() {
        mStateTv.setText(R.string.pausing);
        mPauseTv.setText(R.string.start);
        mPauseTv2.setText(R.string.start);
        mPauseTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tomato_play, 0, 0);
        mPauseTv2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tomato_play, 0, 0);
        isStared = false;
        pauseTime = System.currentTimeMillis();
        if (mBinder != null) {
            mBinder.onPause();
        }
    }

    private void endTimer() {
        // Counts a completed session and sets remaining to 0, which the next setRootView turns
        // back into a full run.
        mTomatoClockBean.setFinish_times(mTomatoClockBean.getFinish_times() + 1);//完成次数+1
        mTomatoClockBean.setRemaining(0f);
        //震动
        SystemUtils.vibrate(500);
        onBackPressed();
    }

    /**
     * Unlike endTimer, this leaves the remaining fraction from the last tick, so the session can
     * be resumed later.
     */
    private void stopTimer() {
        pauseTimer();
        onBackPressed();
    }
}
