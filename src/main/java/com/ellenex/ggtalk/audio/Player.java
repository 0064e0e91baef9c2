package com.ellenex.ggtalk.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one local voice file (AMR) at a time. The stop listener is told whenever a clip stops:
 * played to the end, failed, or stopped through stopPlay. Callers set the listener after
 * startPlay, so it is read only when the clip stops.
 */
public class Player {
    private MediaPlayer mMediaPlayer;
    private OnPlayerStopListener mOnPlayerStopListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnPlayerStopListener {
        void onPlayerStop();
    }

    public void setOnPlayerStopListener(OnPlayerStopListener listener) {
        mOnPlayerStopListener = listener;
    }

    /**
     * 播放本地文件；正在播放的先停止
     */
    public void startPlay(String localPath) {
        // Stopping first releases the previous clip and tells the listener it stopped.
        stopPlay();
        final MediaPlayer player = new MediaPlayer();
        // Made current before prepare, so the check in stopPlayer accepts this player when
        // preparing fails below.
        mMediaPlayer = player;
        try {
            player.setDataSource(localPath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayer(mp);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopPlayer(mp);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // 监听器在 startPlay 之后才设置，所以播放失败的通知晚一步发出
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Does nothing if another startPlay has made a newer player current before
                    // this runs.
                    stopPlayer(player);
                }
            });
        }
    }

    /**
     * 停止播放；没有在播放时什么都不做
     */
    public void stopPlay() {
        if (mMediaPlayer != null) {
            stopPlayer(mMediaPlayer);
        }
    }

    /**
     * Releases the given player and tells the listener, but only while it is still the current
     * one, so a late callback from an earlier clip does nothing.
     */
    private void stopPlayer(MediaPlayer player) {
        if (player != mMediaPlayer) {
            return;
        }
        // Cleared before the listener runs, so the listener can start another clip.
        mMediaPlayer = null;
        try {
            player.stop();
        } catch (IllegalStateException e) {
            // 未开始或已结束的播放器不能 stop
        }
        player.release();
        if (mOnPlayerStopListener != null) {
            mOnPlayerStopListener.onPlayerStop();
        }
    }
}
