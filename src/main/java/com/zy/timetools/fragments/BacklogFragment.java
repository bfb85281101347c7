/*
 * Shows the backlog as a swipe-menu list of BacklogMgr's ranked beans, with edit and delete swipe
 * actions, a floating add button and an empty-state image. BaseFragment calls initAllViews once
 * the root view is in place, and it builds the list copy, adapter and listeners. refreshList
 * reloads the same list object from the manager after event codes 810 to 812 or a delete, then
 * updates the adapter and the empty state. While the list scrolls, the add button slides off to
 * the right, and it slides back when scrolling stops.
 */
package com.zy.timetools.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zy.mylibrary.SwipeMenuCreator;
import com.zy.mylibrary.SwipeMenuItem;
import com.zy.mylibrary.SwipeMenuListView;
import com.zy.timetools.Constants;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.activitys.EditBacklogActivity;
import com.zy.timetools.activitys.KfActivity;
import com.zy.timetools.activitys.YearVipActivity;
import com.zy.timetools.adapters.BacklogRvAdapter;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.dialogs.AddNewBacklogDialog;
import com.zy.timetools.manager.BacklogMgr;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.ToastUtils;

import java.util.ArrayList;

public class BacklogFragment extends BaseFragment {
    private SwipeMenuListView mMenuListView;
    private BacklogRvAdapter mBacklogRvAdapter;
    /**
     * The adapter holds this exact list, so refreshList clears and refills it in place rather than
     * assigning a new list.
     */
    private ArrayList<BacklogBean> mBeanList;
    private ImageView addIv;

    private ImageView emptyIv;

    @Override
    protected int setContentViewId() {
        return R.layout.fragment_backlog;
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        // Any of these three codes triggers a full reload; every other code is ignored.
        if (event.getCode() == 810 || event.getCode() == 811 ||
                event.getCode() == 812) {
            refreshList();
        }
    }

    /**
     * Order matters: refill the list first, then notify the adapter, then checkIsEmpty, which
     * reads the refilled list.
     */
    private void refreshList() {
        mBeanList.clear();
        mBeanList.addAll(BacklogMgr.getInstance().getRankBacklogBeans());
        mBacklogRvAdapter.refreshData();
        checkIsEmpty();
    }

    @Override
    protected void initAllViews() {
        rootView.findViewById(R.id.vip).setOnClickListener(v -> {
            // Opens the purchase screen only while Constants.IsVip is false; otherwise it just
            // shows a toast.
            if (!Constants.IsVip) {
                startActivity(new Intent(getReferenceActivity(), YearVipActivity.class));
            } else {
                ToastUtils.showToast(getString(R.string.opened_vip));
            }
        });
        rootView.findViewById(R.id.kf).setOnClickListener(v -> {
            startActivity(new Intent(getSoftReferenceContext(), KfActivity.class));
        });
        addIv = rootView.findViewById(R.id.add_backlog);
        addIv.setOnClickListener(v -> {

            // Logs the click, then shows AddNewBacklogDialog through the activity's fragment
            // manager.
            EventUtils.sendEvent("click_add_backlog");

            AddNewBacklogDialog addNewBacklogDialog = new AddNewBacklogDialog();
            addNewBacklogDialog.show(getReferenceActivity().getSupportFragmentManager());

        });
        emptyIv = rootView.findViewById(R.id.empty_iv);
        // Starts hidden; checkIsEmpty at the end of setup decides the real visibility.
        emptyIv.setVisibility(View.GONE);

        mMenuListView = rootView.findViewById(R.id.backlog_rv);
        // Each row gets two items, and their order fixes the index passed to the menu click
        // listener: 0 is edit, 1 is delete.
        SwipeMenuCreator creator = menu -> {
            // create "edit" item
            SwipeMenuItem editItem = new SwipeMenuItem(
                    getSoftReferenceContext());
            editItem.setBackground(R.drawable.yellow_corner_bg);
            // The width is 50dp converted to pixels, so the buttons are the same physical size on
            // any screen density.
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
        // The list must be filled before the adapter is built around it.
        mBeanList = new ArrayList<>();
        mBeanList.addAll(BacklogMgr.getInstance().getRankBacklogBeans());
        mBacklogRvAdapter = new BacklogRvAdapter(getContext(), mBeanList, mMenuListView);
        mMenuListView.setMenuCreator(creator);
        mMenuListView.setOnMenuItemClickListener((position, menu, index) -> {
            // Index 0 opens EditBacklogActivity with the row's bean as the "bean" extra. Index 1
            // deletes that bean through BacklogMgr and reloads, which also shows the empty image
            // if that was the last item.
            if (index == 0) {
                Intent intent = new Intent(getReferenceActivity(), EditBacklogActivity.class);
                intent.putExtra("bean", mBacklogRvAdapter.getRealItemData(position));
                getReferenceActivity().startActivity(intent);
            } else if (index == 1) {
                BacklogMgr.getInstance().deleteBean(mBacklogRvAdapter.getRealItemData(position));
                refreshList();
            }
            return false;
        });
        mMenuListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getSoftReferenceContext(), EditBacklogActivity.class);
            intent.putExtra("bean", mBacklogRvAdapter.getRealItemData(position));
            startActivity(intent);
        });
        mMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The isHide flag makes each scroll gesture start only one hide animation, and
                // only the return to idle starts the show animation.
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

        mMenuListView.setTypeDrs(false);
        mMenuListView.setAdapter(mBacklogRvAdapter);
        mMenuListView.mSwipeMenuAdapter.setBacklog(true);
        mMenuListView.mSwipeMenuAdapter.setBacklogOffset(DpiUtils.dipTopx(36));
        // Sets the list and empty-image visibility from the first load.
        checkIsEmpty();
    }

    /**
     * Shared by hideAddIv and showAddIv, so either one can cancel an animation that is still
     * running before starting its own.
     */
    ObjectAnimator lObjectAnimator;
    boolean isHide = false;

    private void hideAddIv() {
        isHide = true;
        if (lObjectAnimator != null) {
            lObjectAnimator.cancel();
        }
        // Starts from the button's current offset, so reversing mid-animation does not jump.
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), DpiUtils.dipTopx(67));
        // The duration scales with the distance left. From offset 0 it is (67dp-0)/67dp*300 = 300
        // ms. From halfway it is 150 ms.
        lObjectAnimator.setDuration((long) (((DpiUtils.dipTopx(67) - addIv.getTranslationX()) / DpiUtils.dipTopx(67)) * 300f));
        lObjectAnimator.start();
    }

    private void showAddIv() {
        isHide = false;
        if (lObjectAnimator != null) {
            lObjectAnimator.cancel();
        }
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), 0f);
        // The duration is proportional to the current offset: 300 ms when fully out at 67dp, 0 ms
        // when already at 0.
        lObjectAnimator.setDuration((long) ((addIv.getTranslationX() / DpiUtils.dipTopx(67)) * 300f));
        lObjectAnimator.start();
    }

    /**
     * Nothing runs on visibility changes; the data is refreshed by events and deletes instead.
     */
    @Override
    protected void onVisible() {

    }

    private void checkIsEmpty() {
        // Exactly one of the list and the empty image is visible at any time.
        if (mBeanList.isEmpty()) {
            //当为空时, 执行操作
            mMenuListView.setVisibility(View.GONE);
            emptyIv.setVisibility(View.VISIBLE);
        } else {
            //当不为空时, 执行操作
            mMenuListView.setVisibility(View.VISIBLE);
            emptyIv.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onHide() {

    }
}
