/*
 * Saves bitmaps as JPEG files in the app's pictures directory and reports their file URI.
 * getPictureDir prefers the external app-specific pictures directory, falls back to a Pictures
 * folder in internal storage, and creates the directory. getNewJPGFile names a file there after
 * the current millisecond. saveImage writes the bitmap to that file, broadcasts a media scan and
 * optionally shows a result toast.
 */
package com.zy.timetools.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.zy.timetools.MainApplication;
import com.zy.timetools.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片文件：应用的图片目录下新建 jpg、保存 Bitmap
 */
public class FileUtils {

    private static File getPictureDir() {
        Context context = MainApplication.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files directory is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            // If creating the directory fails, the failure shows up later as the IOException
            // caught in saveImage.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return 一个新的（尚未写入的）jpg 文件，文件名带时间戳
     */
    public static File getNewJPGFile() {
        return new File(getPictureDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static Uri getUriForFile(File file) {
        return Uri.fromFile(file);
    }

    /**
     * 把图片存成 jpg 并通知相册
     *
     * @param showToast 是否提示保存结果
     * @return 保存后文件的 Uri 字符串，失败时为空串
     */
    public static String saveImage(Context context, Bitmap bitmap, boolean showToast) {
        if (bitmap == null) {
            if (showToast) ToastUtils.showToast(context.getString(R.string.save_pic_fail));
            return "";
        }
        File file = getNewJPGFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality. The stream is closed by try-with-resources
            // before the URI is built.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtil.e("保存图片失败：" + e);
            if (showToast) ToastUtils.showToast(context.getString(R.string.save_pic_fail));
            return "";
        }
        Uri uri = getUriForFile(file);
        // The scan broadcast asks the media scanner to index the new file so galleries can list
        // it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        if (showToast) ToastUtils.showToast(context.getString(R.string.save_pic_success));
        return uri.toString();
    }
}
