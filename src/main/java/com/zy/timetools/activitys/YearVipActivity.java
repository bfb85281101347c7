/*
 * Shows the yearly membership offer. It logs an analytics event on entry and places the close
 * button below the status bar using its measured height. A tap on the subscribe button is logged
 * as another event. Closing does not simply go back: it opens MonthVipActivity and finishes this
 * screen. While shown, it listens for event code 9999 and leaves once Constants.IsVip is true.
 */
package com.zy.timetools.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.timetools.Constants;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.StatusBarCompat;

public class YearVipActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_year_vip);
    }

    @Override
    public void doSomethingOnCreate() {

        EventUtils.sendEvent("into_vip_year");
        hideStatusView();

        ImageView close = (ImageView) findViewById(R.id.close);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) close.getLayoutParams();
        // The top margin equals the status bar height, so the close button sits just below the
        // status bar.
        params.topMargin = StatusBarCompat.getStatusBarHeight(this);
        close.setLayoutParams(params);

        close.setOnClickListener(view -> {
            startActivity(new Intent(mActivity, MonthVipActivity.class));
            finish();
        });
        findViewById(R.id.openVip).setOnClickListener(view -> {
            EventUtils.sendEvent("subscribe_vip_year");
        });
        TextView tips = (TextView) findViewById(R.id.tips);
        mContext.getString(R.string.year_txt_3);
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        if (event.getCode() == 9999) {
            if (Constants.IsVip) {
                onBackPressed();
            }
        }

    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }
}
