/*
 * Plays one local audio file at a time. A start command stores realPath and calls play, which
 * always releases the previous player first, so a second start replaces playback rather than
 * overlapping it. Bound clients get a PlaybackBinder that works on the same mediaPlayer field and
 * completed flag. Each binder call checks for a null player, which is the state before the first
 * start, after a missing file and after onDestroy.
 */
package com.peldalor.loveenglish.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

/**
 * 播放音频。每次启动播放 realPath 指向的文件，替换之前的音频；准备好并开始播放时广播 actionPrepared，
 * 播放完广播 actionCompletion；文件不存在时广播 actionRedownload。
 */
public class AudioPlayService extends Service {
    public static final String actionPrepared = "com.peldalor.loveenglish.action.PREPARED";
    public static final String actionCompletion = "com.peldalor.loveenglish.action.COMPLETION";
    public static final String actionRedownload = "com.peldalor.loveenglish.action.REDOWNLOAD";

    private final PlaybackBinder binder = new PlaybackBinder();
    private MediaPlayer mediaPlayer;
    private String realPath;
    /**
     * Set only by the completion listener and cleared when play starts over or resume is called.
     * This lets isCompleted tell a finished track from a paused one.
     */
    private boolean completed;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        realPath = intent.getStringExtra("realPath");
        play();
        // With START_NOT_STICKY, a killed service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    private void play() {
        // The release comes before the file check, so a missing file also stops whatever was
        // playing.
        releasePlayer();
        completed = false;
        if (!binder.isFileExists()) {
            sendBroadcast(new Intent(actionRedownload));
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
                sendBroadcast(new Intent(actionCompletion));
            }
        });
        try {
            mediaPlayer.setDataSource(realPath);
            // prepare runs synchronously on the service's main thread. actionPrepared is sent only
            // after both prepare and start have succeeded.
            mediaPlayer.prepare();
            mediaPlayer.start();
            sendBroadcast(new Intent(actionPrepared));
        } catch (Exception e) {
            Log.e("AudioPlayService", "play: " + realPath, e);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public class PlaybackBinder extends Binder {
        public boolean isPlaying() {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        }

        public void pause() {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }

        public void resume() {
            // completed is cleared before start, so after a resume isCompleted reports false
            // again, including when resuming a finished track.
            completed = false;
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }

        public void seekTo(int ms) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(ms);
            }
        }

        public void stop() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }

        /**
         * Both this and getPosition return 0 when there is no player. Otherwise the value is in
         * milliseconds, widened to long.
         */
        public long getDuration() {
            return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
        }

        public long getPosition() {
            return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        }

        public boolean isCompleted() {
            return completed;
        }

        public boolean isFileExists() {
            // The path is checked at call time, so a file deleted after playback began reports
            // false.
            return realPath != null && new File(realPath).exists();
        }
    }
}
