/*
 * Stand-in for the share/sign-in SDK com.umeng.socialize (Umeng share), written from the app's
 * callers (DetailActivity): a picture to share.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap mBitmap;

    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Android's share sheet draws its own preview, so no thumbnail is kept. */
    public void setThumb(UMImage thumb) {
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
