/*
 * Shows one of two agreement texts under a title bar whose left icon goes back. Any "type" other
 * than 1, such as 2 or 0, shows the user agreement, and a missing extra falls back to 1.
 */
package com.zy.timetools.activitys;

import android.view.View;
import android.widget.TextView;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.viewHold.CustomBarViewHold;

/**
 * 协议界面："type" 为 1 显示隐私政策，为 2 显示用户协议
 */
public class AgreementActivity extends BaseActivity {
    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_agreement);
    }

    @Override
    public void doSomethingOnCreate() {
        // This works here because BaseActivity calls setRootView, which creates mStatusView,
        // before doSomethingOnCreate.
        setStatusViewColor(R.color.title_bar_color);
        CustomBarViewHold bar = new CustomBarViewHold(findViewById(R.id.title_bar_layout));
        bar.leftIv.setVisibility(View.VISIBLE);
        bar.leftIv.setOnClickListener(v -> onBackPressed());

        boolean isPrivacy = getIntent().getIntExtra("type", 1) == 1;
        bar.titleTv.setText(isPrivacy ? R.string.agreement_page_privacy : R.string.agreement_page_user);
        ((TextView) rootView.findViewById(R.id.agreement_content_tv))
                .setText(isPrivacy ? R.string.agreement_page_privacy_text : R.string.agreement_page_user_text);
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }

    /**
     * BaseActivity subscribes every screen, so every MessageEvent arrives here and all of them are
     * ignored.
     */
    @Override
    public void eventBusCall(MessageEvent event) {

    }
}
