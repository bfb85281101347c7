/*
 * Collects a name and a duration for a new tomato clock in a bottom sheet. The duration is kept in
 * whole minutes in min, starting at 25 and replaced by whatever ChoiceMinTimeDialog reports. On
 * finish the dialog builds a TomatoClockBean and does not store it; it posts the bean as
 * MessageEvent code 804 for whichever subscriber handles that code.
 */
package com.zy.timetools.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.fragments.BaseDialogFragment;
import com.zy.timetools.manager.TomatoMgr;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加番茄钟弹窗：输入名称、选择时长，完成后以事件804发出新的番茄钟
 */
public class AddNewClockDialog extends BaseDialogFragment {

    private EditText tittleEt;
    private TextView timeTv;
    private int min = 25; //时长，分钟

    public AddNewClockDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_new_clock, null);
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);
        initView();
        return mDialog;
    }

    private void initView() {
        tittleEt = contentView.findViewById(R.id.tittle_et);
        timeTv = contentView.findViewById(R.id.time_tv);
        timeTv.setText(String.format(getString(R.string.min), min));
        contentView.findViewById(R.id.time_ll).setOnClickListener(v -> {
            // Opens on the child fragment manager with the current minutes preselected. The
            // listener unboxes the Integer choice into min and rewrites the label.
            ChoiceMinTimeDialog dialog = new ChoiceMinTimeDialog();
            dialog.setSelectMin(min);
            dialog.setOnSelectDataChanged((ChoiceMinTimeDialog.OnSelectDataChanged<Integer>) (position, data) -> {
                min = data;
                timeTv.setText(String.format(getString(R.string.min), min));
            });
            dialog.show(getChildFragmentManager());
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> mDialog.dismiss());
        contentView.findViewById(R.id.finish).setOnClickListener(v -> {
            // Empty text blocks creation; a name of only spaces still passes.
            if (TextUtils.isEmpty(tittleEt.getText())) {
                ToastUtils.showToast(getString(R.string.tittle_is_empty));
                return;
            }
            TomatoClockBean bean = new TomatoClockBean();
            bean.setName(tittleEt.getText().toString());
            // Converts minutes to milliseconds, and the long literal keeps the product a long: 25
            // gives 1,500,000.
            bean.setTime(min * 60 * 1000L);
            // Picks a random index from 0 to size - 1: with 5 ids, a random value of 0.99 gives
            // 4.95, which truncates to 4.
            bean.setBg_source_id((int) (Math.random() * TomatoMgr.BG_SOURCE_IDS.size()));
            EventBus.getDefault().post(new MessageEvent(804, bean));
            mDialog.dismiss();
        });
    }
}
