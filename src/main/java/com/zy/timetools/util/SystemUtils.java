/*
 * Wraps Android services the app uses: runtime permissions, picking and cropping images through
 * system intents, listing and playing alarm ringtones, vibration and hiding the soft keyboard.
 * Ringtone playback shares one MediaPlayer in sMediaPlayer. playRing stops and releases any
 * earlier player first, and a looping ring keeps playing until stopRing. getRingTitleList and
 * getRingUriList each run their own ringtone query and both put the default alarm first, so their
 * entries pair up by index. Permission, pick and crop results come back to the activity under the
 * requestCode passed in.
 */
package com.zy.timetools.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zy.timetools.MainApplication;
import com.zy.timetools.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 系统功能：语言、权限、相册与裁剪、铃声、震动、软键盘
 */
public class SystemUtils {
    /**
     * The player that is currently playing, or null. Only playRing and stopRing create, release or
     * clear it.
     */
    private static MediaPlayer sMediaPlayer;

    /**
     * @return 系统语言代码，如 zh、en
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 检查权限，未全部授予时发起申请，结果在 onRequestPermissionsResult(requestCode) 中返回
     *
     * @return 是否已全部授予
     */
    public static boolean checkPermission(Activity activity, String[] permissions, int requestCode) {
        // Only permissions not yet granted are collected, so the system dialog asks only for
        // those. An empty permissions array returns true without any request.
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // The grant result arrives later in the activity callback, so false here means "asked",
        // not "refused".
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        return false;
    }

    //从相册选择图片
    public static void choicePhotoFromSystem(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    //裁剪成正方形
    public static void resizeImage(Activity activity, Uri uri, File outFile, int outputX, int outputY, int requestCode) {
        // An aspect of 1:1 gives a square crop, scaled to outputX by outputY.
        resizeImage(activity, uri, outFile, 1, 1, outputX, outputY, requestCode);
    }

    /**
     * 调用系统裁剪，按 aspectX:aspectY 裁剪并缩放到 outputX x outputY，结果写入 outFile
     */
    public static void resizeImage(Activity activity, Uri uri, File outFile, int aspectX, int aspectY,
                                   int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The read grant lets the cropping activity open a content URI that belongs to this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the cropper is asked to write the image to
        // outFile instead of returning a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(outFile));
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @return 闹钟铃声名称，第一项为系统默认铃声，与 getRingUriList 一一对应
     */
    public static ArrayList<String> getRingTitleList() {
        ArrayList<String> titles = new ArrayList<>();
        // The default-ring label is added first to line up with the default alarm URI at index 0
        // of getRingUriList.
        titles.add(MainApplication.getContext().getString(R.string.default_ring));
        Cursor cursor = getRingCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            }
            cursor.close();
        }
        return titles;
    }

    /**
     * @return 闹钟铃声 Uri，第一项为系统默认铃声
     */
    public static ArrayList<Uri> getRingUriList() {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        Cursor cursor = getRingCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each ringtone URI is built from the row's collection URI column, a "/", and the
                // row id.
                uris.add(Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/"
                        + cursor.getString(RingtoneManager.ID_COLUMN_INDEX)));
            }
            cursor.close();
        }
        return uris;
    }

    /**
     * Any failure creating or querying the manager returns null, which leaves both lists holding
     * only the default entry.
     */
    private static Cursor getRingCursor() {
        try {
            RingtoneManager manager = new RingtoneManager(MainApplication.getContext());
            manager.setType(RingtoneManager.TYPE_ALARM);
            return manager.getCursor();
        } catch (Exception e) {
            LogUtil.e("读取铃声失败：" + e);
            return null;
        }
    }

    /**
     * 播放铃声，先停掉正在播放的
     *
     * @param isLoop 是否循环播放
     */
    public static void playRing(Uri uri, boolean isLoop) {
        // Stopping first means a second call never leaves an earlier player running.
        stopRing();
        try {
            sMediaPlayer = new MediaPlayer();
            // Alarm usage makes playback follow the alarm volume stream rather than the media
            // stream.
            sMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            sMediaPlayer.setDataSource(MainApplication.getContext(), uri);
            sMediaPlayer.setLooping(isLoop);
            // prepare runs synchronously. Any failure from setDataSource to start ends in the
            // catch block.
            sMediaPlayer.prepare();
            sMediaPlayer.start();
        } catch (Exception e) {
            LogUtil.e("播放铃声失败：" + e);
            // This releases the half-built player and sets the field back to null.
            stopRing();
        }
    }

    public static void stopRing() {
        if (sMediaPlayer != null) {
            try {
                // stop throws IllegalStateException when the player never reached a started or
                // prepared state. It is ignored so that release still runs.
                sMediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }

    private static Vibrator getVibrator() {
        return (Vibrator) MainApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    //震动 milliseconds 毫秒
    public static void vibrate(long milliseconds) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        // VibrationEffect exists from API 26. Older versions use the deprecated duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * 按节奏震动
     *
     * @param pattern  停、震、停、震……的毫秒数
     * @param isRepeat 是否循环（从头重复，直到 stopVibrate）
     */
    public static void vibrate(long[] pattern, boolean isRepeat) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        // A repeat index of 0 loops the whole pattern from its first element, and -1 plays it
        // once.
        int repeat = isRepeat ? 0 : -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
        } else {
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void stopVibrate() {
        Vibrator vibrator = getVibrator();
        // cancel also ends a repeating pattern started by vibrate(pattern, true).
        if (vibrator != null) vibrator.cancel();
    }

    //隐藏软键盘
    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding uses the view's window token, so the view must be attached to a window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
