package com.zy.timetools.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

public class ViewUtils {
    private static final long REPEAT_CLICK_TIME = 500;
    private static long sLastClickTime = 0;

    /**
     * @return true 时为 500ms 内的重复点击，应忽略；false 时记下本次点击时间
     */
    public static boolean isRepeatClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < REPEAT_CLICK_TIME) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * 把 view 按给定宽高画成 Bitmap；宽或高不大于 0 时（还没布局）返回 null。
     * A view not yet laid out at that size (one built in code for a widget) is measured and laid
     * out at it first.
     */
    public static Bitmap getBitmapByView(View view, int width, int height) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        if (view.getWidth() != width || view.getHeight() != height) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
