/*
 * Fragment counterpart of the voice player base. playAudio takes a TopicCommentInfo and a list
 * adapter and toggles playback of the comment's local audio. If the file is missing, it marks the
 * clip as downloading and asks VoiceHandler to fetch it. The handler runs one download per file id
 * on a two-thread pool and, on a what=1 message with arg2 0, calls downloadSuccess.
 * downloadSuccess plays the file through the private playAudio overload and redraws via
 * refreshView. The pool, handler and player are created in onAttach, which therefore has to run
 * before playAudio.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import com.ellenex.ggtalk.BaseNavFragment;
import com.ellenex.ggtalk.audio.Player;
import com.ellenex.ggtalk.model.AudioMsg;
import com.ellenex.ggtalk.model.TopicCommentInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class VoiceSoundBaseFragment extends BaseNavFragment {
    protected ExecutorService mExecutorService;
    protected Player mPlayer;
    protected VoiceHandler mVoiceHandler;

    /**
     * Inner, non-static handler: it reaches the fragment's pool, mVoiceHandler and downloadSuccess
     * directly, while the activity is held weakly and checked on every message.
     */
    class VoiceHandler extends Handler {
        private WeakReference<Activity> mActivity;
        /**
         * File ids whose download is in progress.
         */
        private ArrayList<String> mStrId;

        VoiceHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
            mStrId = new ArrayList<>();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped unhandled.
            if (mActivity.get() != null) {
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
                            // A matching id means a download for this file is already running, so
                            // the request is ignored.
                            for (int i = 0; i < num; i++) {
                                String strTemp = mStrId.get(i);
                                if (strTemp.equals(msgId)) {
                                    isOn = true;
                                }
                            }
                            if (!isOn) {
                                mStrId.add(msgAudio.getFileId());
                                // mVoiceHandler is this same handler instance, so the runnable's
                                // reply comes back here.
                                VoiceDownRunnable run = new VoiceDownRunnable(msg, mVoiceHandler);
                                mExecutorService.execute(run);
                            }
                        }
                        break;
                    }
                    case 1:
                        AudioMsg msgAudio = (AudioMsg) msg.obj;
                        if (msgAudio != null) {
                            // Cleared whether or not the download worked, so the file can be
                            // requested again.
                            mStrId.remove(msgAudio.getFileId());
                            if (msg.arg2 == 0) {
                                downloadSuccess(msg);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new pool, handler and player are created on every attach; the pool has two worker
        // threads.
        mExecutorService = Executors.newFixedThreadPool(2);
        // onAttach runs on the main thread, so handleMessage runs there too.
        mVoiceHandler = new VoiceHandler(getActivity());
        mPlayer = new Player();
    }

    protected abstract void refreshView(Message msg);

    /**
     * The stop listener here redraws the whole list with adapter.notifyDataSetChanged rather than
     * calling refreshView for one position.
     */
    protected void playAudio(final TopicCommentInfo info, final int position, final Player player, final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        final AudioMsg audioMsg = info.getAudio();
        String localPath = audioMsg.getLocalPath();
        audioMsg.getStatus();
        File fileTemp = new File(localPath);
        if (fileTemp != null && fileTemp.exists()) {
            // Status 10 means playing, so a second call stops the clip.
            if (audioMsg.getStatus() == 10) {
                //停止
                audioMsg.setStatus(1);
                mPlayer.stopPlay();
            } else {
                //播放
                mPlayer.stopPlay();
                // 300 ms pause between stop and start, blocking the calling thread.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPlayer.startPlay(localPath);
                audioMsg.setStatus(10);
                Message msg = Message.obtain();
                msg.arg1 = position;
                refreshView(msg);
                //放音停止
                mPlayer.setOnPlayerStopListener(new Player.OnPlayerStopListener() {
                    @Override
                    public void onPlayerStop() {
                        audioMsg.setStatus(1);
                        // getActivity() is null once the fragment is detached, and the redraw is
                        // then skipped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        } else {
            // 本地文件不存在，交给 handler 下载
            audioMsg.setStatus(3);
            adapter.notifyDataSetChanged();
            Message msgInit = Message.obtain();
            msgInit.arg1 = position;
            msgInit.what = 0;
            // what 0 asks for a download; arg1 carries the position and obj the AudioMsg.
            msgInit.obj = info.getAudio();
            mVoiceHandler.sendMessage(msgInit);
        }
    }

    /**
     * Message.obtain(msg) copies what, arg1, arg2 and obj into a new pooled message. The original
     * is recycled after handleMessage returns, while the stop callback runs later.
     */
    private void downloadSuccess(Message msg) {
        final AudioMsg msgAudio = (AudioMsg) msg.obj;
        final Message msgCopy = Message.obtain(msg);
        playAudio(msgAudio, new Player.OnPlayerStopListener() {
            @Override
            public void onPlayerStop() {
                msgAudio.setStatus(1);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(msgCopy);
                        }
                    });
                }
            }
        });
        refreshView(msg);
    }

    /**
     * Same stop, pause and start as the public playAudio, but it installs the caller's stop
     * listener and sets status 10 after starting.
     */
    private void playAudio(final AudioMsg msgAudio, Player.OnPlayerStopListener mOnPlayerStopListener) {
        final String localPath = msgAudio.getLocalPath();
        if (msgAudio != null) {
            mPlayer.stopPlay();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mPlayer.startPlay(localPath);
            msgAudio.setStatus(10);
            //放音停止
            mPlayer.setOnPlayerStopListener(mOnPlayerStopListener);
        }
    }
}
