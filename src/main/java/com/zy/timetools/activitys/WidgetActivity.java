/*
 * Shows a plain screen of widget instructions: it loads the layout, colours the status area, turns
 * on the title bar's back arrow to close the screen and sets the title text.
 */
package com.zy.timetools.activitys;

import android.view.View;
import android.widget.TextView;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.viewHold.CustomBarViewHold;

public class WidgetActivity extends BaseActivity {
    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_widget);
    }

    @Override
    public void doSomethingOnCreate() {
        setStatusViewColor(R.color.title_bar_color);
        CustomBarViewHold viewHold = new CustomBarViewHold(findViewById(R.id.title_bar_layout));
        viewHold.leftIv.setVisibility(View.VISIBLE);
        viewHold.leftIv.setOnClickListener(view -> onBackPressed());

        TextView title = rootView.findViewById(R.id.title_tv);
        title.setText(getString(R.string.widget_instructions));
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
