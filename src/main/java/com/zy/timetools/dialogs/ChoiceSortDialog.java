/*
 * Shows a bottom-anchored dialog for picking a sort type and reports the choice through the
 * ResultDateBack callback. The dialog keeps the choice as a 1-based int in type, while SortPicker
 * works with 0-based ids, so each direction converts by one. The picker listener updates type as
 * the user scrolls, but only the finish button hands it to the callback; cancel just dismisses.
 * setType may be called before or after the view is built: before, initView applies the stored
 * value; after, it also moves the picker.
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
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.views.SortPicker;

public class ChoiceSortDialog extends BaseDialogFragment {
    private ResultDateBack mDateBack;
    private SortPicker mSortPicker;

    /**
     * Defaults to 1, which is picker id 0; held 1-based throughout, e.g. picker id 2 gives type 3.
     */
    int type = 1;

    public interface ResultDateBack {
        void sortType(int type);
    }

    public void resultDate(ChoiceSortDialog.ResultDateBack dateBack) {
        mDateBack = dateBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mDialog and contentView come from BaseDialogFragment and are kept so initView and the
        // click handlers can reach them later.
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choice_sort, null);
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
        // Changes to lp only take effect once written back through setAttributes.
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        // Must follow setContentView, since initView looks up its views inside contentView.
        initView();
        return mDialog;
    }

    private void initView() {
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The dialog closes first, then the current type is reported; with no callback
                // registered the choice is simply dropped.
                if (mDateBack != null) mDateBack.sortType(type);
            }
        });
        mSortPicker = contentView.findViewById(R.id.sort_picker);
        // Converts the 1-based type to the picker's 0-based id, e.g. type 1 selects id 0.
        mSortPicker.setSelectedId(type - 1);
        mSortPicker.setOnSelectedListener(new SortPicker.OnSelectedListener() {
            @Override
            public void onSelected(int sortId) {
                // Back to 1-based: picker id 0 becomes type 1.
                type = sortId + 1;
            }
        });
    }

    public void setType(int type) {
        this.type = type;
        LogUtil.d("设置初始类型：" + type);
        // Before onCreateDialog the picker is still null, so the value is only stored and initView
        // applies it later.
        if (mSortPicker != null) mSortPicker.setSelectedId(type - 1);
    }
}
