/*
 * Runs upload runnables on a two-thread pool and tells the owning Activity through Callback once
 * every task in the current batch has reported. Each runnable gets the UploadHandler and reports
 * with a MSG_SUCCESS or MSG_FAIL message. The handler counts these until finished plus failed
 * equals mTotalTask. A fresh handler per batch makes results from older batches drop out.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceFileUploadControl {

    private int mTotalTask = 0;
    private int mNowFinish = 0;
    private int mNowFail   = 0;

    private Activity mActivity;

    private ExecutorService mExecutorService;
    private UploadHandler   mUploadHandler;
    private ArrayList<UploadFileRunnable> mRunnables;

    private Callback mCallback;

    public static final int MSG_SUCCESS = 1;
    public static final int MSG_FAIL = 2;

    public VoiceFileUploadControl(Activity activity) {
        mActivity = activity;
        // The activity must implement Callback, or this cast throws ClassCastException.
        mCallback = (Callback) activity;
        mExecutorService = Executors.newFixedThreadPool(2);
        mRunnables = new ArrayList<>();
    }


    public void addTask(ArrayList<UploadFileRunnable> runnables) {
        // Replaces the list and resets counters; results from a batch still running when a new one
        // starts are ignored, since only the current handler counts them.
        mRunnables = runnables;
        mNowFinish = 0;
        mNowFail   = 0;
        mTotalTask = runnables.size();
        // An empty batch finishes at once, with no handler to receive results.
        if (mTotalTask == 0) {
            mUploadHandler = null;
            mCallback.onAllFinish(mRunnables);
        } else {
            // The handler is made with Handler's no-argument constructor, so addTask must run on a
            // thread that has a Looper.
            mUploadHandler = new UploadHandler(mActivity);
            for (int i = 0; i < mTotalTask; i++) {
                runnables.get(i).setHandler(mUploadHandler);
                mExecutorService.execute(runnables.get(i));
            }
        }
    }

    /**
     * Adds to the current batch, raising mTotalTask and setting the handler on the runnable.
     */
    public void addTask(UploadFileRunnable runnable) {
        mRunnables.add(runnable);
        // After an empty batch the handler is null, so one is created here.
        if (mUploadHandler == null) {
            mUploadHandler = new UploadHandler(mActivity);
        }
        // Counters are not reset here. If a batch of 3 has finished (3 + 0 == 3), adding one makes
        // the total 4, and its result fires onAllFinish again with the whole list.
        mTotalTask++;
        runnable.setHandler(mUploadHandler);
        mExecutorService.execute(runnable);
    }

    public void onDestory() {
        // Queued tasks still run, but any later addTask call makes execute throw
        // RejectedExecutionException.
        mExecutorService.shutdown();
    }

    /**
     * Builds the success message, one of the two codes the handler counts.
     */
    public static Message getSuccessMsg() {
        Message msg = Message.obtain();
        msg.what = MSG_SUCCESS;
        return msg;
    }

    public static Message getFailMsg() {
        Message msg = Message.obtain();
        msg.what = MSG_FAIL;
        return msg;
    }

    class UploadHandler extends Handler {

        private WeakReference<Activity> mActivity;

        UploadHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops results once the activity is gone or a newer batch has replaced this handler.
            if (mActivity.get() != null && this == mUploadHandler) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        mNowFinish++;
                        break;
                    case MSG_FAIL:
                        mNowFail++;
                        break;
                    default:
                        break;
                }

                // Checked after every message, including ones whose what is neither code.
                if (mNowFinish + mNowFail == mTotalTask) {
                    mCallback.onAllFinish(mRunnables);
                }
            }
        }

    }

    public interface Callback {
        void onAllFinish(ArrayList<UploadFileRunnable> runnables);
    }

}
