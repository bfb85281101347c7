/*
 * Finds the title bar's title, left and right image and text views by id under the given root.
 * Screens then set text, icons and visibility through these public fields.
 */
package com.zy.timetools.viewHold;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.timetools.R;

/**
 * 标题栏（layout/title_bar）：左右按钮默认隐藏，由界面按需显示
 */
public class CustomBarViewHold {
    public View bar;
    public ImageView leftIv;
    public TextView leftTv;
    public TextView titleTv;
    public ImageView rightIv;
    public TextView rightTv;

    public CustomBarViewHold(View bar) {
        this.bar = bar;
        leftIv = bar.findViewById(R.id.left_iv);
        leftTv = bar.findViewById(R.id.left_tv);
        titleTv = bar.findViewById(R.id.title_tv);
        rightIv = bar.findViewById(R.id.right_iv);
        rightTv = bar.findViewById(R.id.right_tv);
    }
}
