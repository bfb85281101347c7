/*
 * Holds one looping MediaPlayer for background music and exposes it through MyBinder. The binder's
 * methods read and write the service's player fields, so every binder returned by onBind controls
 * the same player. A track is prepared asynchronously, and mPrepared and mPaused let onPlay and
 * onPause be called at any time, including during preparation, without touching an unprepared
 * player.
 */
package com.zy.timetools.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.zy.timetools.util.LogUtil;

/**
 * 番茄钟背景音乐服务：TomatoActivity绑定后通过MyBinder播放选中的音乐地址
 */
public class TomatoBgmService extends Service {

    private MediaPlayer mMediaPlayer;
    private boolean mPrepared = false; //准备完成才能播放、暂停
    private boolean mPaused = false;   //准备期间被暂停，准备完成后不播放

    public class MyBinder extends Binder {

        /**
         * 从头播放地址；空地址表示不播放
         */
        public void onReplay(String url) {
            // Releases any previous player first, which also clears mPrepared, so two tracks never
            // overlap.
            onStop();
            // An empty or null url leaves the music stopped.
            if (TextUtils.isEmpty(url)) return;
            // A pause left over from the previous track must not block the new one.
            mPaused = false;
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnPreparedListener(mp -> {
                mPrepared = true;
                // Starts only if no onPause arrived during preparation.
                if (!mPaused) mp.start();
            });
            try {
                mMediaPlayer.setDataSource(url);
                // Returns at once; playback begins in the prepared listener.
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                LogUtil.e("bgm 播放失败:" + e);
                // Releases the failed player, so hadInitMediaplay then reports false.
                onStop();
            }
        }

        public void onPlay() {
            mPaused = false;
            // Before preparation ends, this only clears mPaused, and the prepared listener then
            // starts playback.
            if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        }

        public void onPause() {
            // Set even when nothing is playing yet, so a track that is still preparing will not
            // start.
            mPaused = true;
            if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }

        public void onStop() {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mPrepared = false;
        }

        public boolean hadInitMediaplay() {
            // Also true while the track is still preparing or is paused.
            return mMediaPlayer != null;
        }

        public void onDestroy() {
            onStop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
