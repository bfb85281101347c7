/*
 * Shows a bottom-anchored dialog of share channels and reports the chosen one to ResultDateBack as
 * a number. The dialog is its own click listener for all buttons. onClick drops rapid repeats,
 * maps each button to a channel from 1 to 5, and then dismisses for every handled click, close
 * included. showSave decides whether the save button is shown and is kept in the arguments so a
 * recreated dialog keeps it.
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
import com.zy.timetools.util.ViewUtils;

/**
 * @Title：选择对话框
 */
public class ShareChoiceDialog extends BaseDialogFragment implements View.OnClickListener {

    private ResultDateBack mDateBack;
    /**
     * Defaults to true, so the no-arg constructor leaves the save button visible.
     */
    private boolean showSave = true;

    public interface ResultDateBack {
        void shareChannel(int channel);
    }

    /**
     * For the system, which recreates a shown dialog (rotation, process restore) through this
     * constructor; onCreate then takes showSave back from the arguments.
     */
    public ShareChoiceDialog() {
    }

    public ShareChoiceDialog(boolean showSave) {
        this.showSave = showSave;
        Bundle args = new Bundle();
        args.putBoolean("showSave", showSave);
        setArguments(args);
    }

    public void resultDate(ResultDateBack dateBack) {
        mDateBack = dateBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to true when the key is absent.
            showSave = getArguments().getBoolean("showSave", true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_choice, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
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

        // Must follow setContentView because the buttons are looked up in contentView.
        initView();
        return mDialog;
    }


    private void initView() {
        contentView.findViewById(R.id.close).setOnClickListener(this);
        contentView.findViewById(R.id.share_wx).setOnClickListener(this);
        contentView.findViewById(R.id.share_pyq).setOnClickListener(this);
        contentView.findViewById(R.id.share_qq).setOnClickListener(this);
        contentView.findViewById(R.id.share_qqzone).setOnClickListener(this);
        contentView.findViewById(R.id.save).setOnClickListener(this);
        // GONE removes the save button from the layout entirely, so it takes no space.
        if (!showSave)
            contentView.findViewById(R.id.save).setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        // A repeated click returns before the switch, so it neither reports a channel nor
        // dismisses.
        if (ViewUtils.isRepeatClick())
            return;
        switch (view.getId()) {

            // Mapping: share_wx 1, share_pyq 2, share_qq 3, share_qqzone 4, save 5.
            case R.id.share_wx:
                if (mDateBack != null)
                    mDateBack.shareChannel(1);
                break;
            case R.id.share_pyq:
                if (mDateBack != null)
                    mDateBack.shareChannel(2);
                break;
            case R.id.share_qq:
                if (mDateBack != null)
                    mDateBack.shareChannel(3);
                break;
            case R.id.share_qqzone:
                if (mDateBack != null)
                    mDateBack.shareChannel(4);
                break;
            case R.id.save:
                if (mDateBack != null)
                    mDateBack.shareChannel(5);
                break;
            // The close button lands here, so nothing is reported but the dialog still closes.
            default:
                break;
        }
        // Unlike the other dialogs in this package, the callback runs before dismissal.
        mDialog.dismiss();
    }
}
