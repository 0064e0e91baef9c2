/*
 * Base activity that plays AudioMsg voice clips and downloads missing ones. When the local file
 * exists, playAudio toggles playback. Otherwise it sets status 3 and sends a what=0 message to
 * VoiceHandler, which queues one VoiceDownRunnable per file id on a two-thread pool. A what=1
 * message with arg2 0 leads to downloadSuccess, which plays the downloaded file. Status 10 means
 * playing and 1 stopped; subclasses redraw through refreshView using the item position in arg1.
 */
package com.ellenex.ggtalk.ui.voice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.audio.Player;
import com.ellenex.ggtalk.model.AudioMsg;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class VoiceSoundBaseActivty extends BaseActivity {
    protected ExecutorService mExecutorService;
    protected Player mPlayer;
    protected VoiceHandler mVoiceHandler;
    /**
     * Position of the clip last started by playAudio, -1 when none has been.
     */
    private int mPlayPosition = -1;
    public static final int HOST_INDEX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two worker threads, so at most two downloads run together and further ones wait in the
        // pool's queue.
        mExecutorService = Executors.newFixedThreadPool(2);
        mPlayer = new Player();
        // Created in onCreate on the main thread, so the handler processes its messages there.
        mVoiceHandler = new VoiceHandler(this, mExecutorService, mPlayer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayPosition != -1) {
        }
    }

    protected abstract void refreshView(Message msg);

    /**
     * The player parameter shadows the field, so the calls below use the argument passed in.
     */
    protected void playAudio(final AudioMsg audioMsg, final int position, final Player mPlayer) {
        String localPath = audioMsg.getLocalPath();
        audioMsg.getStatus();
        File fileTemp = new File(localPath);
        if (fileTemp != null && fileTemp.exists()) {
            // Status 10 means this clip is playing, so calling again stops it, with no redraw from
            // this branch.
            if (audioMsg.getStatus() == 10) {
                //停止
                audioMsg.setStatus(1);
                mPlayer.stopPlay();
            } else {
                //播放
                mPlayer.stopPlay();
                // Pause between stopping any previous clip and starting this one; it blocks the
                // calling thread for 300 ms.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPlayer.startPlay(localPath);
                audioMsg.setStatus(10);
                Message msg = Message.obtain();
                msg.arg1 = position;
                mPlayPosition = position;
                refreshView(msg);
                //放音停止
                mPlayer.setOnPlayerStopListener(new Player.OnPlayerStopListener() {
                    @Override
                    public void onPlayerStop() {
                        audioMsg.setStatus(1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = Message.obtain();
                                msg.arg1 = position;
                                refreshView(msg);
                            }
                        });
                    }
                });
            }
        } else {
            // 本地文件不存在，交给 handler 下载
            audioMsg.setStatus(3);
            Message msgInit = Message.obtain();
            msgInit.arg1 = position;
            msgInit.what = 0;
            msgInit.obj = audioMsg;
            mVoiceHandler.sendMessage(msgInit);
            refreshView(msgInit);
        }
    }

    /**
     * Static and given the player and activity taken from weak references, so the handler holds
     * neither strongly. It repeats playAudio's stop, pause, start and listener steps for the
     * downloaded file and redraws with the finishing message.
     */
    private static void downloadSuccess(Message msg, Player player, VoiceSoundBaseActivty activity) {
        final AudioMsg msgAudio = (AudioMsg) msg.obj;
        final String localPath = msgAudio.getLocalPath();
        final int position = msg.arg1;
        if (msgAudio != null && player != null && activity != null) {
            player.stopPlay();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            player.startPlay(localPath);
            msgAudio.setStatus(10);
            activity.refreshView(msg);
            //放音停止
            player.setOnPlayerStopListener(new Player.OnPlayerStopListener() {
                @Override
                public void onPlayerStop() {
                    msgAudio.setStatus(1);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message stopMsg = Message.obtain();
                            stopMsg.arg1 = position;
                            activity.refreshView(stopMsg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Static with weak references, so a pending message does not keep the activity, pool or player
     * alive.
     */
    private static class VoiceHandler extends Handler {
        private WeakReference<ExecutorService> mService;
        private WeakReference<VoiceSoundBaseActivty> mActivity;
        private WeakReference<Player> mPlayer;
        /**
         * File ids whose download is in progress, used to drop repeated requests.
         */
        private ArrayList<String> mStrId;

        VoiceHandler(VoiceSoundBaseActivty activity, ExecutorService service, Player player) {
            mService = new WeakReference<>(service);
            mActivity = new WeakReference<>(activity);
            mPlayer = new WeakReference<>(player);
            mStrId = new ArrayList<>();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            /*
                0：下载
                1：下载结束
             */
            switch (msg.what) {
                case 0: {
                    AudioMsg msgAudio = (AudioMsg) msg.obj;
                    if (msgAudio != null) {
                        String msgId = msgAudio.getFileId();
                        boolean isOn = false;
                        int num = mStrId.size();
                        // Example: two taps on a clip that is not yet downloaded add its id once
                        // and start one runnable, because the second scan finds the id.
                        for (int i = 0; i < num; i++) {
                            String strTemp = mStrId.get(i);
                            if (strTemp.equals(msgId)) {
                                isOn = true;
                            }
                        }
                        if (!isOn) {
                            mStrId.add(msgAudio.getFileId());
                            // The runnable gets the original message and this handler.
                            VoiceDownRunnable run = new VoiceDownRunnable(msg, this);
                            // Nothing is submitted once the pool has been collected.
                            if (mService.get() != null) {
                                mService.get().execute(run);
                            }
                        }
                    }
                    break;
                }
                case 1:
                    AudioMsg msgAudio = (AudioMsg) msg.obj;
                    if (msgAudio != null) {
                        // The id is removed whatever the outcome, so a later tap can request the
                        // file again.
                        mStrId.remove(msgAudio.getFileId());
                        // Only arg2 0 leads to playback; other values just clear the id.
                        if (msg.arg2 == 0) {
                            downloadSuccess(msg, mPlayer.get(), mActivity.get());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
