/*
 * Edits one tomato clock entry that arrives as a serialized "bean" extra, letting the user rename
 * it, change its length in whole minutes, or delete it. The bean is read in setRootView and
 * checked in doSomethingOnCreate, so this code relies on setRootView running first. Name and time
 * changes are applied to the local bean, and they reach TomatoMgr only when the save button calls
 * refreshBean. Delete goes straight to TomatoMgr.deleteBean. Save and delete both close the screen
 * afterwards.
 */
package com.zy.timetools.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.dialogs.ChoiceMinTimeDialog;
import com.zy.timetools.manager.TomatoMgr;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.viewHold.CustomBarViewHold;

public class EditTomatoActivity extends BaseActivity {
    private TomatoClockBean mTomatoClockBean;
    private EditText tittleEt;
    private TextView timeTv;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit_tomato);
        setStatusViewColor(R.color.title_bar_color);
        mTomatoClockBean= (TomatoClockBean) getIntent().getSerializableExtra("bean");

    }

    @Override
    public void doSomethingOnCreate() {
        // Without a bean there is nothing to edit, so the screen closes before any view is set up.
        if(mTomatoClockBean ==null){
            onBackPressed();
            return;
        }

        View titleView = rootView.findViewById(R.id.title_bar_layout);
        titleView.setBackgroundResource(R.color.title_bar_color);
        CustomBarViewHold titleBar = new CustomBarViewHold(titleView);
        titleBar.titleTv.setText(R.string.tomato_clock);
        titleBar.leftIv.setVisibility(View.VISIBLE);
        titleBar.leftIv.setOnClickListener((v) -> onBackPressed());
        titleBar.rightTv.setText(mContext.getString(R.string.save));
        titleBar.rightTv.setPadding(DpiUtils.dipTopx(5), DpiUtils.dipTopx(2), DpiUtils.dipTopx(5), DpiUtils.dipTopx(2));
        titleBar.rightTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        titleBar.rightTv.setBackgroundResource(R.drawable.shape_c12_green);
        titleBar.rightTv.setVisibility(View.VISIBLE);
        titleBar.rightTv.setOnClickListener((v) -> {
            // An empty title is refused with a toast, and neither the bean nor TomatoMgr changes.
            if(TextUtils.isEmpty(tittleEt.getText())){
                ToastUtils.showToast(mContext.getString(R.string.tittle_is_empty));
                return;
            }
            mTomatoClockBean.setName(tittleEt.getText().toString());
            TomatoMgr.getInstance().refreshBean(mTomatoClockBean);
            onBackPressed();
        });
        // The listener above reads tittleEt only when it is clicked, which is after this
        // assignment has run.
        tittleEt=rootView.findViewById(R.id.tittle_et);
        timeTv=rootView.findViewById(R.id.time_tv);
        tittleEt.setText(mTomatoClockBean.getName());
        // Stored time is in milliseconds and is shown in minutes using integer division: 1500000
        // ms becomes 25, and any leftover seconds are dropped.
        timeTv.setText(String.format(mContext.getString(R.string.min),(mTomatoClockBean.getTime()/60000L)));

        rootView.findViewById(R.id.time_ll).setOnClickListener((v)->{
            ChoiceMinTimeDialog dialog=new ChoiceMinTimeDialog();
            dialog.setSelectMin((int) (mTomatoClockBean.getTime()/60000L));
            // The chosen minutes are converted back to milliseconds, so 25 becomes 1500000. This
            // changes only the in-memory bean and the label until save is pressed.
            dialog.setOnSelectDataChanged((ChoiceMinTimeDialog.OnSelectDataChanged<Integer>) (position, minutes) -> {
                        mTomatoClockBean.setTime(minutes*60*1000);
                        timeTv.setText(String.format(mContext.getString(R.string.min),minutes));
                    }
            );
            dialog.show(getSupportFragmentManager());

        });
        // Deletion happens right away, with no confirmation step, and then the screen closes.
        rootView.findViewById(R.id.delete).setOnClickListener((v)->{
            TomatoMgr.getInstance().deleteBean(mTomatoClockBean);
            onBackPressed();
        });
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {


    }

    @Override
    public void eventBusCall(MessageEvent event) {

    }
}
