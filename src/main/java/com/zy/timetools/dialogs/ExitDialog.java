/*
 * Shows a bottom-anchored confirmation with exit and continue buttons. Exit dismisses and calls
 * the registered callback with true; continue, or a tap outside, dismisses without calling it, so
 * the callback never sees false from this dialog. The Dialog and its view are locals captured by
 * the button lambdas, not the base class fields the other dialogs use.
 */
package com.zy.timetools.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zy.timetools.R;
import com.zy.timetools.fragments.BaseDialogFragment;
import com.zy.timetools.util.DpiUtils;

/**
 * 退出dialog
 */
public class ExitDialog extends BaseDialogFragment {


    /**
     * Receives true when the user picks exit; no path in this dialog passes false.
     */
    public interface ResultDateBack {
        void back(boolean exit);
    }

    private ResultDateBack mDateBack;

    public void resultDate(ResultDateBack dateBack) {
        mDateBack = dateBack;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit_edit, null);
        dialog.setContentView(view);
        // A tap outside closes the dialog without invoking the callback, the same as continue.
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        /*
         * lp.x与lp.y表示相对于原始位置的偏移. 当参数值包含Gravity.LEFT时,对话框出现在左边,所以lp.x就表示相对左边的偏移,负值忽略.
         * 当参数值包含Gravity.RIGHT时,对话框出现在右边,所以lp.x就表示相对右边的偏移,负值忽略. 当参数值包含Gravity.TOP时,对话框出现在上边,所以lp.y就表示相对上边的偏移,负值忽略.
         * 当参数值包含Gravity.BOTTOM时,对话框出现在下边,所以lp.y就表示相对下边的偏移,负值忽略.
         * 当参数值包含Gravity.CENTER_HORIZONTAL时
         * ,对话框水平居中,所以lp.x就表示在水平居中的位置移动lp.x像素,正值向右移动，负值向左移动.
         * 当参数值包含Gravity.CENTER_VERTICAL时,对话框垂直居中,所以lp.y就表示在垂直居中的位置移动lp.y像素,正值向右移动，负值向左移动.
         * gravity的默认值为Gravity.CENTER,即Gravity.CENTER_HORIZONTAL |
         * Gravity.CENTER_VERTICAL.
         * 本来就居中显示,如果调整lp.x与lp.y,可以决定对话框在显示的位置.
         */
        lp.gravity = Gravity.BOTTOM;
        lp.width = DpiUtils.getWidth();
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);

        // Dismisses before notifying, so the callback runs with the dialog already closing.
        view.findViewById(R.id.exit).setOnClickListener(v -> {
            dialog.dismiss();
            if (mDateBack != null)
                mDateBack.back(true);
        });
        // Continue only closes the dialog; no callback is made.
        view.findViewById(R.id.go_on).setOnClickListener(v -> {
            dialog.dismiss();

        });
        return dialog;
    }
}
