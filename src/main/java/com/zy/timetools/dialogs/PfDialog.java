/*
 * Shows a centered star-rating dialog. When the user sets a rating, a task runs one second later
 * that shows a thank-you toast, opens KfActivity for ratings of 3 or less or calls AppUtils.goodPf
 * for higher ones, and then dismisses the dialog.
 */
package com.zy.timetools.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.zy.timetools.R;
import com.zy.timetools.activitys.KfActivity;
import com.zy.timetools.fragments.BaseDialogFragment;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.ToastUtils;

import per.wsj.library.AndRatingBar;

/**
 * 评分对话框
 */
public class PfDialog extends BaseDialogFragment {

    /**
     * Plain factory with no arguments; the dialog carries no state of its own.
     */
    public static PfDialog newInstance() {
        return new PfDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_pf, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        initView();
        return mDialog;
    }

    private void initView() {
        // Read now, while the fragment is attached. getString needs a context, and the delayed
        // task below may run after a tap outside has closed and detached the dialog, so it uses
        // the activity kept here.
        final String thanksText = this.getString(R.string.thanks_for_comment);
        final Activity activity = getActivity();
        AndRatingBar ratingBar = contentView.findViewById(R.id.ratingBar);

        // 低分跳转客服页面，高分跳转应用评分
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            // Only user changes count, so rating changes made by code do not trigger navigation.
            if (fromUser) {
                // The no-argument Handler posts to the looper of the current thread, here the UI
                // thread running the listener. Each user change posts its own delayed task.
                new Handler().postDelayed(() -> {
                    ToastUtils.showToast(thanksText);
                    // rating is a float: 3.0 goes to KfActivity, 3.5 to AppUtils.goodPf.
                    if (rating <= 3) {
                        activity.startActivity(new Intent(activity, KfActivity.class));
                    } else {
                        AppUtils.goodPf(activity);
                    }
                    // Dismissal happens after navigation has been started.
                    this.dismiss();

                }, 1000);
            }
        });
    }


}
