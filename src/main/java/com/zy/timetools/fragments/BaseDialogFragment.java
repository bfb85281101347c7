/*
 * A DialogFragment base that keeps one instance from being added twice. show adds the fragment
 * with a transaction committed allowing state loss, but only if it is not added, visible, removing
 * or already marked as shown. onDismiss clears the mark so it can be shown again. An
 * IllegalStateException from the transaction is swallowed, so the show is silently dropped.
 */
package com.zy.timetools.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * DialogFragment基类
 */

public class BaseDialogFragment extends DialogFragment {

    protected Dialog mDialog;

    protected View contentView;

    /**
     * Set as soon as the transaction is committed, before isAdded turns true, so quick repeated
     * calls are blocked too.
     */
    private boolean isShowed = false;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowed = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null or empty tag falls back to show(manager), which makes its tag from
        // Math.random()*1000, for example "523.71...".
        if (TextUtils.isEmpty(tag)) {
            show(manager);
        } else {
            try {
                if (!isAdded() && !isVisible() && !isRemoving() && !isShowed) {
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.add(this, tag);
                    ft.commitAllowingStateLoss();
                    isShowed = true;
                }
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void show(FragmentManager manager) {
        try {
            if (!isAdded() && !isVisible() && !isRemoving() && !isShowed) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, String.valueOf(Math.random() * 1000));
                ft.commitAllowingStateLoss();
                isShowed = true;
            }
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * True only while an activity is attached and not destroyed.
     */
    protected boolean activityIsNotNull() {
        return getActivity() != null && (!getActivity().isDestroyed());
    }
}
