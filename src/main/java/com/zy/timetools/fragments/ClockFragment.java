/*
 * Clock home screen. It shows live timer and stopwatch readouts fed by events, a tips banner that
 * can be closed for good, and a swipe-menu list of tomato clocks from TomatoMgr with edit and
 * delete actions. An add button slides away while the list scrolls. initAllViews wires the views,
 * and eventBusCall handles the codes: 801 timer ticks, 802 stopwatch time, 804 a newly added
 * clock, 805 a full reload. The text views are null-checked because events can arrive before
 * initAllViews has found them.
 */
package com.zy.timetools.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.mylibrary.SwipeMenuCreator;
import com.zy.mylibrary.SwipeMenuItem;
import com.zy.mylibrary.SwipeMenuListView;
import com.zy.timetools.Constants;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.activitys.EditTomatoActivity;
import com.zy.timetools.activitys.KfActivity;
import com.zy.timetools.activitys.SecondActivity;
import com.zy.timetools.activitys.TimerActivity;
import com.zy.timetools.activitys.YearVipActivity;
import com.zy.timetools.adapters.TomatoLvAdapter;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.dialogs.AddNewClockDialog;
import com.zy.timetools.manager.TomatoMgr;
import com.zy.timetools.services.TimerService;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.views.AutoScrollTextSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClockFragment extends BaseFragment {

    private ImageView addIv;
    private SwipeMenuListView tomatoClockRv;
    private TextView timerTimeTv;
    private TextView timerNameTv;
    private TextView secondTimeTv;
    /**
     * Created with the fragment and handed to the adapter; refreshList refills this same object.
     */
    private List<TomatoClockBean> mBeanList = new ArrayList<>();
    private TomatoLvAdapter mTomatoLvAdapter;

    @Override
    protected int setContentViewId() {
        return R.layout.fragment_clock;
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        if (event.getCode() == 801) {
            // Code 801 carries a map with a Long under "time" and an optional String under "name".
            // A missing name keeps the current label.
            Map map = (Map) event.getData();
            if (map != null) {
                long time = (Long) map.get("time");
                if (timerTimeTv != null) {
                    timerTimeTv.setText(TimeUtils.getTimerString(time));
                }
                String timerName = (String) map.get("name");
                if (timerNameTv != null && timerName != null) {
                    timerNameTv.setText(timerName);
                }
            } else {
                // A null map resets the readout to zero and the label to the default timer text.
                if (timerTimeTv != null) {
                    timerTimeTv.setText(TimeUtils.getTimerString(0L));
                }
                if (timerNameTv != null) {
                    timerNameTv.setText(getString(R.string.timer));
                }
            }
        } else if (event.getCode() == 802) {
            // Code 802 carries the stopwatch's elapsed time as a Long, formatted by
            // getSecondTimeString.
            long time = (Long) event.getData();
            if (secondTimeTv != null) {
                secondTimeTv.setText(TimeUtils.getSecondTimeString(time));
            }
        } else if (event.getCode() == 804) {
            // Code 804 saves the new bean through TomatoMgr and puts it at the top of the shown
            // list without a reload, but only if the bean is not null.
            TomatoClockBean tomatoClockBean = (TomatoClockBean) event.getData();
            TomatoMgr.getInstance().addNewBean(tomatoClockBean);
            EventUtils.sendEvent("add_tomato_clock");
            if (tomatoClockBean != null) {
                mBeanList.add(0, tomatoClockBean);
                mTomatoLvAdapter.notifyDataSetChanged();
            }
        } else if (event.getCode() == 805) {
            refreshList();
        }
    }

    @Override
    protected void initAllViews() {
        rootView.findViewById(R.id.vip).setOnClickListener(v -> {
            // Opens the purchase screen only while Constants.IsVip is false; otherwise it shows a
            // toast.
            if (!Constants.IsVip) {
                startActivity(new Intent(getReferenceActivity(), YearVipActivity.class));
            } else {
                ToastUtils.showToast(getString(R.string.opened_vip));
            }
        });
        rootView.findViewById(R.id.kf).setOnClickListener(v -> {
            startActivity(new Intent(getSoftReferenceContext(), KfActivity.class));
        });
        addIv = rootView.findViewById(R.id.add_clock);
        addIv.setOnClickListener(v -> {
            showAddTomatoDialog();
        });
        AutoScrollTextSwitcher autoScrollTextSwitcher = rootView.findViewById(R.id.auto_scroll_ts);
        autoScrollTextSwitcher.setText(getContext().getString(R.string.tomato_tips));
        autoScrollTextSwitcher.startAutoScroll();
        // Closing hides the tips and stores that, so they stay hidden.
        rootView.findViewById(R.id.close).setOnClickListener(v -> {
            rootView.findViewById(R.id.tips_layout).setVisibility(View.GONE);
            SharedPreferencesUtil.putBoolean("show_tips_tomato", false);
        });
        // Defaults to true, so the tips show until the user closes them once, which stores false.
        if (SharedPreferencesUtil.getBoolean("show_tips_tomato", true)) {
            rootView.findViewById(R.id.tips_layout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tips_layout).setVisibility(View.GONE);
        }
        secondTimeTv = rootView.findViewById(R.id.second_time_tv);
        rootView.findViewById(R.id.second_rl).setOnClickListener(v -> {
            startActivity(new Intent(getReferenceActivity(), SecondActivity.class));
            EventUtils.sendEvent("click_mb");
        });
        timerNameTv = rootView.findViewById(R.id.timer_name_tv);
        timerTimeTv = rootView.findViewById(R.id.timer_time_tv);
        rootView.findViewById(R.id.timer_rl).setOnClickListener(v -> {
            Intent intent = new Intent(getReferenceActivity(), TimerActivity.class);
            // Passes TimerService's current timer bean as the "timer" extra.
            intent.putExtra("timer", TimerService.getInstance().getTimerBean());
            startActivity(intent);
            EventUtils.sendEvent("click_jsq");
        });
        tomatoClockRv = rootView.findViewById(R.id.tomato_clock_rv);
        // Item order fixes the menu index: 0 is edit, 1 is delete.
        SwipeMenuCreator creator = menu -> {
            // create "edit" item
            SwipeMenuItem editItem = new SwipeMenuItem(
                    getSoftReferenceContext());
            editItem.setBackground(R.drawable.yellow_corner_bg);
            editItem.setWidth(DpiUtils.dipTopx(50));
            editItem.setTitle(getString(R.string.edit));
            editItem.setTitleSize(14);
            editItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(editItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getSoftReferenceContext());
            deleteItem.setBackground(R.drawable.red_corner_bg);
            deleteItem.setWidth(DpiUtils.dipTopx(50));
            deleteItem.setTitle(getString(R.string.delete));
            deleteItem.setTitleSize(14);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        };
        tomatoClockRv.setMenuCreator(creator);
        tomatoClockRv.setOnMenuItemClickListener((position, menu, index) -> {
            // Index 0 opens EditTomatoActivity with the row's bean; index 1 deletes it through
            // TomatoMgr and reloads.
            if (index == 0) {
                Intent intent = new Intent(getReferenceActivity(), EditTomatoActivity.class);
                intent.putExtra("bean", mTomatoLvAdapter.getRealItemData(position));
                getReferenceActivity().startActivity(intent);
            } else if (index == 1) {
                TomatoMgr.getInstance().deleteBean(mTomatoLvAdapter.getRealItemData(position));
                refreshList();
            }
            return false;
        });
        tomatoClockRv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The isHide flag keeps each scroll gesture to one hide animation, and the return
                // to idle brings the button back.
                if (scrollState != SCROLL_STATE_IDLE && !isHide) {
                    hideAddIv();
                } else if (scrollState == SCROLL_STATE_IDLE && isHide) {
                    showAddIv();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {

            }
        });
        mTomatoLvAdapter = new TomatoLvAdapter(getContext(), mBeanList);
        tomatoClockRv.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getReferenceActivity(), EditTomatoActivity.class);
            // The displayed position is mapped to a list index with getRealPosition before reading
            // the bean, while the swipe menu uses getRealItemData.
            intent.putExtra("bean", mBeanList.get(mTomatoLvAdapter.getRealPosition(position)));
            getReferenceActivity().startActivity(intent);
        });
        tomatoClockRv.setTypeDrs(false);
        tomatoClockRv.setAdapter(mTomatoLvAdapter);
        // Loads the first data after the adapter is attached. Unlike the backlog screen, no empty
        // state is shown.
        refreshList();
    }

    private void showAddTomatoDialog() {
        AddNewClockDialog addNewClockDialog = new AddNewClockDialog();
        // Uses the fragment manager this fragment belongs to, not the activity's support manager.
        addNewClockDialog.show(getFragmentManager());
    }

    /**
     * Shared by hideAddIv and showAddIv so each can cancel an animation still running.
     */
    ObjectAnimator lObjectAnimator;
    boolean isHide = false;

    private void hideAddIv(){
        isHide = true;
        if(lObjectAnimator != null){
            lObjectAnimator.cancel();
        }
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), DpiUtils.dipTopx(67));
        // The time scales with the distance left to 67dp. If the button is already a third of the
        // way out, it takes (2/3)*300 = 200 ms.
        lObjectAnimator.setDuration((long) (((DpiUtils.dipTopx(67)-addIv.getTranslationX()) / DpiUtils.dipTopx(67)) * 300f));
        lObjectAnimator.start();
    }

    private void showAddIv(){
        isHide = false;
        if(lObjectAnimator != null){
            lObjectAnimator.cancel();
        }
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), 0f);
        // The time is proportional to the current offset: 300 ms from fully hidden, 0 ms from 0.
        lObjectAnimator.setDuration((long) ((addIv.getTranslationX() / DpiUtils.dipTopx(67)) * 300f));
        lObjectAnimator.start();
    }

    private void refreshList(){
        mBeanList.clear();
        // Replaces the contents from TomatoMgr, then tells the adapter to refresh.
        mBeanList.addAll(TomatoMgr.getInstance().getTomatoClockBeans());
        mTomatoLvAdapter.refreshData();
    }

    /**
     * Nothing runs on visibility changes; the readouts and list are kept current by events.
     */
    @Override
    protected void onVisible() {

    }

    @Override
    protected void onHide() {

    }
}
