/*
 * Base for fragments whose hosting activity must implement BackHandledInterface. onCreate checks
 * the host and stores it, and onStart registers this fragment with the host as the current one, so
 * the host can route physical Back presses to onBackPressed.
 */
package com.zy.timetools.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zy.timetools.interfaces.BackHandledInterface;

public abstract class BackHandledFragment extends Fragment {

    protected BackHandledInterface mBackHandledInterface;

    /**
     * 所有继承BackHandledFragment的子类都将在这个方法中实现物理Back键按下
     * 后的逻辑
     */
    protected abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking in onCreate means a wrong host fails at once, before onStart would use a null
        // field.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 告诉Activity，当前Fragment在栈顶
        mBackHandledInterface.setSelectedFragment(this);
    }

}
