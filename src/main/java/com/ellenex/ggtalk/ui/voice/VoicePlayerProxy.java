/*
 * Drives the play button, elapsed-time label, duration label and spinner of a voice player layout
 * found inside the given view. showPlay starts a one-second fixed-rate timer kept in
 * VoiceDetailActivity's static mTimerSound. Its task counts mPlayingTime up and posts the
 * formatted value to the UI thread. stopTimer cancels the task and resets the count once it has
 * reached mDuration, which stays 0, so every stop resets, until setDuration is called.
 */
package com.ellenex.ggtalk.ui.voice;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.TextUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VoicePlayerProxy {
    private Context mContext;
    private View mView;
    private ImageView mImgPlay;
    private String STR_INITTIME = "00:00";
    private String STR_FLAG = "/";
    private ProgressBar mProgressBar;
    private TextView mTextNowTime;
    private TextView mTextDuration;
    /**
     * Elapsed whole seconds; incremented on the timer thread and read on the UI thread.
     */
    private int mPlayingTime = 0;
    private long mDuration = 0;
    private MyTimerTask mTimerTask;
    private TextView mTextPlayNum;

    public VoicePlayerProxy(Context context, View view) {
        this.mContext = context;
        mTextNowTime = (TextView) view.findViewById(R.id.voice_player_nowtime);
        mTextDuration = (TextView) view.findViewById(R.id.voice_player_duration);
        mTextPlayNum = (TextView) view.findViewById(R.id.voice_player_playnum);
        mImgPlay = (ImageView) view.findViewById(R.id.voice_player_play);
        mProgressBar = (ProgressBar) view.findViewById(R.id.voice_player_progress);
    }

    /**
     * Cancels any timer already in the shared static slot first, so the previous counter stops.
     * The first tick fires immediately, so one second is added at start; the count is not reset
     * here, so a resumed clip continues from its previous value.
     */
    public void showPlay() {
        mImgPlay.setSelected(true);
        if(VoiceDetailActivity.mTimerSound != null){
            VoiceDetailActivity.mTimerSound.cancel();
            VoiceDetailActivity.mTimerSound = null;
        }
        VoiceDetailActivity.mTimerSound = new Timer();
        mTimerTask = new MyTimerTask();
        VoiceDetailActivity.mTimerSound.scheduleAtFixedRate(mTimerTask, 0, 1000);
    }

    public void showStop() {
        mImgPlay.setSelected(false);
    }

    /**
     * Resets to 00:00 only when the count has reached or passed mDuration; a stop partway keeps
     * the count for the next showPlay.
     */
    public void stopTimer() {
        if(mPlayingTime >= mDuration){
            resetPlayTime();
        }
        if(mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if(VoiceDetailActivity.mTimerSound != null){
            VoiceDetailActivity.mTimerSound.cancel();
            mTimerTask = null;
        }
    }

    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress(){
        mProgressBar.setVisibility(View.GONE);
    }

    private void resetPlayTime(){
        mPlayingTime = 0;
        mTextNowTime.setText(STR_INITTIME);
    }

    public ImageView getPlayView() {
        return mImgPlay;
    }

    public void setDuration(long duration) {
        mDuration = duration;
        // The leading "/" makes this label read as the total after the elapsed-time label.
        mTextDuration.setText(STR_FLAG + TextUtil.secondsToMinute(duration));
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            mPlayingTime++;
            mTextNowTime.post(new Runnable() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the label update is posted to
                    // the view's UI thread.
                    mTextNowTime.setText(TextUtil.secondsToMinute(mPlayingTime));
                }
            });
        }
    }
}
