/*
 * Base for the app's fragments. onCreate inflates the subclass's layout into rootView and
 * registers with EventBus. onCreateView places rootView in the shared base layout, runs
 * initAllViews and marks the fragment prepared. The visible hint is combined with resume and pause
 * to call onVisible and onHide. MessageEvents are delivered on the main thread to eventBusCall,
 * and onDestroy unregisters. Subclasses supply the layout id, view setup, event handling and the
 * visibility hooks.
 */
package com.zy.timetools.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.activitys.BaseActivity;
import com.zy.timetools.util.LogUtil;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends BackHandledFragment{
    protected String mTag;
    /**
     * Both soft references are set in onAttach. The getters fall back to the fragment, getContext
     * or getActivity while these are unset or cleared.
     */
    protected SoftReference<BaseFragment> mFragment;
    protected SoftReference<BaseActivity> mSoftReference;
    protected View rootView;
    protected boolean isVisible = false;
    protected boolean isPrepared = false;

    /**
     * Falls back to this only before onAttach; afterwards it returns whatever the reference still
     * holds.
     */
    protected Fragment getReferenceFragment(){
        if(mFragment != null){
            return mFragment.get();
        }else{
            return this;
        }
    }

    protected Context getSoftReferenceContext(){
        if(mSoftReference != null && mSoftReference.get() != null){
            return mSoftReference.get();
        }else{
            return getContext();
        }
    }

    protected BaseActivity getReferenceActivity(){
        if(mSoftReference != null && mSoftReference.get() != null){
            return mSoftReference.get();
        }else{
            return (BaseActivity) getActivity();
        }
    }

    protected void actionStartResultFromFragment(final Class activity, final Map params,
                                                 final int requestCode) {
        final Intent intent = new Intent(getReferenceActivity(), activity);
        if (params != null) {
            // The map is passed under "map" and must really be Serializable, or the cast throws
            // ClassCastException.
            intent.putExtra("map", (Serializable) params);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAttach(Context context) {
        mTag = getClass().getSimpleName() + "................>>>";
        super.onAttach(context);
        mFragment = new SoftReference<>(this);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mSoftReference = new SoftReference<>((BaseActivity) getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only while resumed; before that, onResume reports visibility instead.
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }

    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean invokeResumeAndPause) {
        if (isVisibleToUser) {
            LogUtil.d(getClass().getSimpleName() + "------------>>>onPageStart");
            isVisible = true;
            // onVisible is held back until initAllViews has run. onCreateView then calls it itself
            // if isVisible was set in the meantime. onHide runs whether or not the views exist.
            if (isPrepared)
                onVisible();
        } else {
            LogUtil.d(getClass().getSimpleName() + "------------>>>onPageEnd");
            isVisible = false;
            onHide();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");

        // Inflates here, in onCreate, so rootView exists before onCreateView. It uses the activity
        // context captured in onAttach.
        setContextView(setContentViewId());

        // Registered from onCreate until onDestroy, so events can arrive before initAllViews and
        // while the view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView was inflated in onCreate; it goes into the root frame of the shared base layout
        // before initAllViews looks up its children. When the view is created again (back stack,
        // pager), rootView first leaves the old frame it still sits in.
        View viewPage = inflater.inflate(R.layout.fragment_base, container, false);
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        ((FrameLayout) viewPage.findViewById(R.id.root_frame_layout)).addView(rootView);
        initAllViews();
        // The order is: views initialized, then prepared, then a visibility deferred from earlier
        // is delivered.
        isPrepared = true;
        if (isVisible)
            onVisible();
        return viewPage;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(mTag+"onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(mTag+"onResume()");
        // A resume counts as shown only while the visible hint is true, for example on the current
        // pager page.
        if (getUserVisibleHint())
            onVisibilityChangedToUser(true, false);
    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(mTag+"onPause()");
        if (getUserVisibleHint())
            onVisibilityChangedToUser(false, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(mTag+"onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(mTag+"onDestroy()");

        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(mTag+"onDestroyView()");
    }

    @Override
    public boolean onBackPressed() {
        LogUtil.d(mTag+"onBackPressed()");
        // False means the Back press is not consumed here.
        return false;
    }

    /**
     * Delivery on the main thread lets subclasses update views directly in eventBusCall.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event){
        eventBusCall(event);
    }

    /**
     * 视图对用户可见时调用
     */
    protected abstract void onVisible();

    /**
     * 视图对用户不可见时调用
     */
    protected abstract void onHide();


    private void setContextView(int contentViewId) {
        // Inflated with no parent, so it is not attached to anything until onCreateView adds it to
        // the base frame.
        rootView = LayoutInflater.from(getSoftReferenceContext()).inflate(contentViewId, null, false);
    }

    protected abstract int setContentViewId();

    public abstract void eventBusCall(MessageEvent event);

    protected abstract void initAllViews();
}
