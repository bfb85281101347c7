/*
 * Stand-in for the share/sign-in SDK com.umeng.socialize (Umeng share), written from the app's
 * callers (DetailActivity, MineFragment). share() hands the text, link or picture to Android's own
 * share sheet (ACTION_SEND through a chooser); the user picks the receiving app there, whatever
 * platform was asked for. A picture is written to share/ in the app's cache and handed over as a
 * content:// link from the app's FileProvider.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private String mText;
    private UMImage mImage;
    private UMWeb mWeb;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        StringBuilder text = new StringBuilder(mText == null ? "" : mText);
        if (mWeb != null) {
            if (!TextUtils.isEmpty(mWeb.getTitle())) {
                send.putExtra(Intent.EXTRA_SUBJECT, mWeb.getTitle());
                appendLine(text, mWeb.getTitle());
            }
            appendLine(text, mWeb.getDescription());
            appendLine(text, mWeb.getUrl());
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        send.setType("text/plain");
        if (mImage != null && mImage.getBitmap() != null) {
            File file = new File(mActivity.getCacheDir(), "share/share.png");
            try {
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    mImage.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
                send.putExtra(Intent.EXTRA_STREAM, uri);
                send.setType("image/*");
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException | RuntimeException e) {
                if (mListener != null) {
                    mListener.onError(mPlatform, e);
                }
                return;
            }
        }
        try {
            mActivity.startActivity(Intent.createChooser(send, mText));
            // The stub's callbacks end with onStart once the chooser opens. Umeng's SDK instead
            // goes on to report onResult, onError or onCancel from the chosen platform.
            if (mListener != null) {
                mListener.onStart(mPlatform);
            }
        } catch (ActivityNotFoundException e) {
            if (mListener != null) {
                mListener.onError(mPlatform, e);
            }
        }
    }

    private static void appendLine(StringBuilder text, String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }
}
