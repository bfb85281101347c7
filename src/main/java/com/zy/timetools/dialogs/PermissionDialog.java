/*
 * Shows a centered dialog explaining a permission, with yes and no buttons. type picks the case: 1
 * targets the notification settings page and the ALLOW_SHOW_NOTIFICATION flag, 2 targets the alert
 * window settings page and the ALLOW_SHOW_ALERT_WINDOW flag. Values flow from the constructor into
 * both the fields and the arguments, come back from the arguments in onCreate, and reach the
 * TextViews in onCreateDialog. Yes reports true to the dismiss listener and opens the settings
 * page; no reports false and stores a flag from the checkbox.
 */
package com.zy.timetools.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zy.timetools.R;
import com.zy.timetools.fragments.BaseDialogFragment;
import com.zy.timetools.interfaces.OnDialogDismissListener;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.SharedPreferencesUtil;

/**
 * @Title：权限设置对话框
 */
public class PermissionDialog extends BaseDialogFragment {

    /**
     * 1 and 2 are the only values that trigger anything beyond dismissing and notifying the
     * listener.
     */
    int type;
    String titleStr;
    String contentStr;
    TextView title;
    TextView content;
    private OnDialogDismissListener mOnDialogDismissListener;

    /**
     * For the system, which recreates a shown dialog (rotation, process restore) through this
     * constructor; onCreate then takes the values back from the arguments.
     */
    public PermissionDialog() {
    }

    /**
     * Title and content are stored here because the TextViews do not exist until onCreateDialog
     * sets the stored strings. They are kept as arguments too, for a recreated dialog.
     */
    public PermissionDialog(int type, String title, String content) {
        setType(type);
        setTitle(title);
        setContent(content);
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        args.putString("content", content);
        setArguments(args);
    }


    public void addOnDismissListener(OnDialogDismissListener dialogDismissListener) {
        mOnDialogDismissListener = dialogDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the no-arg constructor is used directly; type then stays
        // 0 and the strings null.
        if (getArguments() != null) {
            setType(getArguments().getInt("type"));
            setTitle(getArguments().getString("title"));
            setContent(getArguments().getString("content"));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_permission, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        /*
         * lp.x与lp.y表示相对于原始位置的偏移. 当参数值包含Gravity.LEFT时,对话框出现在左边,所以lp.x就表示相对左边的偏移,负值忽略.
         * 当参数值包含Gravity.RIGHT时,对话框出现在右边,所以lp.x就表示相对右边的偏移,负值忽略. 当参数值包含Gravity.TOP时,对话框出现在上边,所以lp.y就表示相对上边的偏移,负值忽略.
         * 当参数值包含Gravity.BOTTOM时,对话框出现在下边,所以lp.y就表示相对下边的偏移,负值忽略. 当参数值包含Gravity.CENTER_HORIZONTAL时
         * ,对话框水平居中,所以lp.x就表示在水平居中的位置移动lp.x像素,正值向右移动，负值向左移动. 当参数值包含Gravity.CENTER_VERTICAL时,对话框垂直居中,所以lp.y就表示在垂直居中的位置移动lp.y像素,正值向右移动，负值向左移动.
         * gravity的默认值为Gravity.CENTER,即Gravity.CENTER_HORIZONTAL |
         * Gravity.CENTER_VERTICAL.
         * 本来就居中显示,如果调整lp.x与lp.y,可以决定对话框在显示的位置.
         */
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
        // The strings were stored earlier by the constructor or onCreate, since the TextViews did
        // not exist until now.
        title.setText(titleStr);
        content.setText(contentStr);
        TextView no = view.findViewById(R.id.no);
        TextView yes = view.findViewById(R.id.yes);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (mOnDialogDismissListener != null)
                    mOnDialogDismissListener.dismiss(false);
                // Stores the inverse of the checkbox: a ticked box writes false, an unticked one
                // true. Only the no button writes these flags.
                if (type == 1)
                    SharedPreferencesUtil.putBoolean("ALLOW_SHOW_NOTIFICATION", !checkBox.isChecked());
                else if (type == 2)
                    SharedPreferencesUtil.putBoolean("ALLOW_SHOW_ALERT_WINDOW", !checkBox.isChecked());
            }
        });

        yes.setOnClickListener(v -> {
            dialog.dismiss();
            if (mOnDialogDismissListener != null)
                mOnDialogDismissListener.dismiss(true);
            // The listener hears true before the settings page is opened; types other than 1 and 2
            // open nothing.
            if (type == 1) {
                AppUtils.gotoNotificationSetting(getActivity());
            } else if (type == 2) {
                AppUtils.gotoAlertWindowSetting(getActivity());
            }
        });
        return dialog;
    }


    private void setType(int type) {
        this.type = type;
    }

    /**
     * Before onCreateDialog the TextView is null, so only titleStr changes.
     */
    private void setTitle(String title) {
        this.titleStr = title;
        if (this.title != null)
            this.title.setText(title);
    }

    private void setContent(String content) {
        this.contentStr = content;
        if (this.content != null)
            this.content.setText(content);
    }
}
