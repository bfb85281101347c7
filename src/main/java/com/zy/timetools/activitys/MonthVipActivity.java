/*
 * Shows the monthly membership screen: it logs an "into_vip_month" event on creation, places the
 * close button below the status bar, logs a "subscribe_vip_month" event when the open button is
 * tapped, and closes itself when an event with code 9999 arrives while Constants.IsVip is true.
 */
package com.zy.timetools.activitys;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.timetools.Constants;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.StatusBarCompat;

public class MonthVipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        // Both conditions must hold; code 9999 with IsVip false keeps the screen open.
        if (event.getCode() == 9999 && Constants.IsVip) {
            onBackPressed();
        }
    }

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_month_vip);
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnCreate() {
        EventUtils.sendEvent("into_vip_month");
        hideStatusView();
        ImageView close = findViewById(R.id.close);
        // The status view is hidden, so the close button's top margin is set to the status bar
        // height to keep it below the bar; the cast requires its parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) close.getLayoutParams();
        layoutParams.topMargin = StatusBarCompat.getStatusBarHeight(MonthVipActivity.this);
        close.setLayoutParams(layoutParams);
        close.setOnClickListener(view -> {
            onBackPressed();
        });
        // Tapping this only sends the "subscribe_vip_month" event.
        findViewById(R.id.openVip).setOnClickListener(view -> {
            EventUtils.sendEvent("subscribe_vip_month");
        });
        TextView textView = findViewById(R.id.tips);
        String month_txt_3 = getString(R.string.month_txt_3);
    }
}
