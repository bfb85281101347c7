/*
 * Lists countdown entries in a swipe-menu list: a row swipe offers edit, pin to top and delete, a
 * row tap opens the detail screen after an interstitial ad, and the add button slides off while
 * the list scrolls. refreshList rebuilds dateList as the top entry, a null tip row while SHOW_TIPS
 * is true, then the sorted entries, and the periodic runnable patches rows in place using that
 * same layout. Event code 10 triggers a full rebuild and code 9999 the in-place update.
 */
package com.zy.timetools.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zy.mylibrary.SwipeMenuCreator;
import com.zy.mylibrary.SwipeMenuItem;
import com.zy.mylibrary.SwipeMenuListView;
import com.zy.timetools.Constants;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.activitys.EditDsrActivity;
import com.zy.timetools.activitys.KfActivity;
import com.zy.timetools.activitys.YearVipActivity;
import com.zy.timetools.adapters.DjsListAdapter;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.csjAd.CSJAdUtils;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DsrFragment extends BaseFragment {

    private SwipeMenuListView mMenuListView;
    DjsListAdapter mListAdapter;
    private ArrayList<DjsInfo> dateList = new ArrayList<>();
    /**
     * Created with the constructing thread's looper; eventBusCall posts mRunnable through it, so
     * the row updates run there rather than on the thread that sent the event.
     */
    Handler mHandler = new Handler();
    private ImageView addIv;
    ObjectAnimator lObjectAnimator;

    @Override
    protected int setContentViewId() {
        return R.layout.fragment_dsr;
    }

    @Override
    public void eventBusCall(MessageEvent messageEvent) {
        if (messageEvent.getCode() == 9999) {
            mHandler.post(mRunnable);
        } else if (messageEvent.getCode() == 10) {
            // Clears the recorded touch position before rebuilding, so the runnable's row 0 check
            // no longer sees an old touch.
            mMenuListView.mTouchPosition = -1;
            refreshList();
        }
    }

    @Override
    protected void initAllViews() {
        mMenuListView = rootView.findViewById(R.id.djs_list);

        SwipeMenuCreator creator = menu -> {
            // create "edit" item
            SwipeMenuItem editItem = new SwipeMenuItem(
                    getSoftReferenceContext());
            // set item background
            editItem.setBackground(R.drawable.yellow_corner_bg);
            // set item width
            editItem.setWidth(DpiUtils.dipTopx(50));
            // set item title
            editItem.setTitle(getString(R.string.edit));
            // set item title fontsize
            editItem.setTitleSize(14);
            // set item title font color
            editItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(editItem);

            // create "top" item
            SwipeMenuItem topItem = new SwipeMenuItem(
                    getSoftReferenceContext());
            // set item background
            topItem.setBackground(R.color.colorAccent);
            // set item width
            topItem.setWidth(DpiUtils.dipTopx(50));
            topItem.setTitle(getString(R.string.top));         // set item title
            topItem.setTitleSize(14);         // set item title fontsize
            topItem.setTitleColor(Color.WHITE);         // set item title font color
            // add to menu
            menu.addMenuItem(topItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getSoftReferenceContext());
            // set item background
            deleteItem.setBackground(R.drawable.red_corner_bg);
            // set item width
            deleteItem.setWidth(DpiUtils.dipTopx(50));
            deleteItem.setTitle(getString(R.string.delete));         // set item title
            deleteItem.setTitleSize(14);         // set item title fontsize
            deleteItem.setTitleColor(Color.WHITE);         // set item title font color
            // add to menu
            menu.addMenuItem(deleteItem);


        };
        // set creator
        mMenuListView.setMenuCreator(creator);

        //绑定监听
        mMenuListView.setOnMenuItemClickListener((position, menu, index) -> {
            // Indices follow the order the items were added in the creator: 0 is edit, 1 is top,
            // and any other index is treated as delete.
            switch (index) {
                // Edit goes through an interstitial ad; EditDsrAfterAd opens the editor in its
                // end() callback.
                case 0:
                    //去编辑
                    CSJAdUtils.getInstance().showInterstitialAd(getReferenceActivity(), new EditDsrAfterAd(this, position), true);
                    break;
                case 1:
                    //置顶
                    DjsInfo topBean = mListAdapter.getRealItemData(position);
                    if (topBean != null) {
                        // Stores the pinned id, then rebuilds the list so the rows reflect the new
                        // top entry.
                        DjsMg.setTopId(topBean.id);
                        refreshList();
                    }
                    break;

                default:
                    //删除方法的实现
                    DjsInfo bean = mListAdapter.getRealItemData(position);
                    if (bean != null) {
                        DjsMg.deleteInfoById(bean.id);
                        refreshList();
                    }
                    break;
            }
            return false;
        });

        mMenuListView.setOnItemClickListener((parent, view, position, id) -> {
            //点击广告
            //进入详情
            CSJAdUtils.getInstance().showInterstitialAd(getActivity(), new DetailAfterAd(this, position), true);
        });

        mMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The isHide checks make each scroll state change start at most one animation:
                // hiding on the first non-idle state, showing again on idle.
                if (scrollState != SCROLL_STATE_IDLE && !isHide) {
                    hideAddIv();
                } else if (scrollState == SCROLL_STATE_IDLE && isHide) {
                    showAddIv();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Starts at -1 so no row counts as touched before the first refresh.
        mMenuListView.mTouchPosition = -1;
        mListAdapter = new DjsListAdapter(getSoftReferenceContext(), dateList);
        mMenuListView.setTypeDrs(true);
        mMenuListView.setAdapter(mListAdapter);

        refreshList();

        rootView.findViewById(R.id.vip).setOnClickListener(v -> {
            if (!Constants.IsVip) {
                startActivity(new Intent(getReferenceActivity(), YearVipActivity.class));
            } else {
                ToastUtils.showToast("您已开通Vip");
            }
        });

        rootView.findViewById(R.id.kf).setOnClickListener(v -> startActivity(new Intent(getSoftReferenceContext(), KfActivity.class)));

        addIv = rootView.findViewById(R.id.add_dsr);
        addIv.setOnClickListener(v -> goToEdit());
    }

    /**
     * True from the moment a hide starts until a show starts, even while the slide is still
     * running.
     */
    boolean isHide = false;

    private void hideAddIv() {
        isHide = true;
        // Cancels any running slide first so two animators never drive translationX at once; the
        // new slide starts from wherever the button currently is.
        if (lObjectAnimator != null) {
            lObjectAnimator.cancel();
        }
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), DpiUtils.dipTopx(67));
        // Duration scales with the distance left: from 0 it takes 300 ms, from halfway (33.5dp) it
        // takes 150 ms.
        lObjectAnimator.setDuration((long) ((DpiUtils.dipTopx(67) - addIv.getTranslationX()) / DpiUtils.dipTopx(67) * 300));
        lObjectAnimator.start();
    }

    private void showAddIv() {
        isHide = false;
        if (lObjectAnimator != null) {
            lObjectAnimator.cancel();
        }
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), 0);
        // Duration is the share of 67dp still to travel back times 300 ms, so from fully hidden it
        // takes 300 ms and from 0 it takes 0.
        lObjectAnimator.setDuration((long) ((addIv.getTranslationX()) / DpiUtils.dipTopx(67) * 300));
        lObjectAnimator.start();
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onHide() {

    }

    /**
     * When getDjsList(false) is empty the list stays empty and the view is hidden with GONE;
     * otherwise the top entry goes first.
     */
    private void refreshList() {
        dateList.clear();
        if (DjsMg.getDjsList(false).size() > 0) {
            dateList.add(DjsMg.getTopInfo());
            if (SharedPreferencesUtil.getBoolean("SHOW_TIPS", true)) {
                // A null slot at index 1 stands for the tip row while SHOW_TIPS is unset or true,
                // which shifts every later entry by one.
                dateList.add(null);
            }
            dateList.addAll(DjsMg.getDjsList(true));
        }
        LogUtil.d("dsr数据更新");
        mListAdapter.notifyDataSetChanged();
        mMenuListView.setVisibility(dateList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            //确保数据的准确
            BacklogMgr.getInstance().checkIsRing();
            BacklogMgr.getInstance().checkIsOverTime();
            // The backlog checks above run even when this returns early with no entries.
            if (DjsMg.getDjsList(false).size() <= 0) {
                return;
            }
            //必须拿到所有的去比较
            List<Integer> needRefreshIndex = DjsMg.checkAllDjsIsOvertime();
            if (needRefreshIndex.size() > 0) {
                for (int index : needRefreshIndex) {
                    if (SharedPreferencesUtil.getBoolean("SHOW_TIPS", true)) {
                        // Offset 2 skips the top row and the tip row; for example, index 3 becomes
                        // dateList position 5 here, or position 4 in the branch without tips.
                        dateList.set(index + 2, DjsMg.getDjsList(true).get(index));
                        mListAdapter.refreshItem(mMenuListView, index + 2, dateList.get(index + 2));
                    } else {
                        dateList.set(index + 1, DjsMg.getDjsList(true).get(index));
                        mListAdapter.refreshItem(mMenuListView, index + 1, dateList.get(index + 1));
                    }
                }
            }

            // Row 0 holds the top entry and is refreshed on every run unless the recorded touch
            // position is 0.
            if (mMenuListView.mTouchPosition != 0 && mListAdapter != null) {
                mListAdapter.refreshItem(mMenuListView, 0, DjsMg.getTopInfo());
            }
        }
    };

    //去编辑
    private void goToEdit() {
        // VIP users always reach the editor; other users are blocked at 8 or more entries, so 7
        // opens the editor but 8 shows a toast and the VIP screen.
        if (Constants.IsVip) {
            EventUtils.sendEvent("click_add_event_btn");
            Intent intent = new Intent(getReferenceActivity(), EditDsrActivity.class);
            getReferenceActivity().startActivity(intent);
        } else {
            if (DjsMg.getDjsList(false).size() >= 8) {
                ToastUtils.showLongToast(getString(R.string.not_event_number));
                startActivity(new Intent(getReferenceActivity(), YearVipActivity.class));
            } else {
                EventUtils.sendEvent("click_add_event_btn");
                Intent intent = new Intent(getReferenceActivity(), EditDsrActivity.class);
                getReferenceActivity().startActivity(intent);
            }
        }
    }

}
