package com.ellenex.ggtalk.ui.voice;

import android.os.Handler;

import com.ellenex.ggtalk.service.UploadVoiceFileService;

/**
 * One file upload for a post, run by VoiceFileUploadControl. Each run reports once to the
 * handler (VoiceFileUploadControl.MSG_SUCCESS or MSG_FAIL) and may be run again after a failure.
 */
public abstract class UploadFileRunnable implements Runnable {
    /**
     * 1：上传成功 2：上传失败 0：未上传
     */
    private int mState = 0;
    private String mFileId;
    private Handler mHandler;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public int getState() {
        return mState;
    }

    public String getFileId() {
        return mFileId;
    }

    /**
     * VoiceCreateBaseActivity.VOICE_UPLOAD_IMG or VOICE_UPLOAD_AUDIO, the type
     * UploadVoiceFileService uploads the file as.
     */
    protected abstract int getType();

    protected abstract String getPath();

    @Override
    public void run() {
        // Cleared first so a rerun after a failure never reports the previous run's id or state.
        mState = 0;
        mFileId = null;
        // Any exception is printed and counts as a failure (state 2) instead of leaving run().
        try {
            mFileId = UploadVoiceFileService.uploadFile(getType(), getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty id both count as a failure.
        if (mFileId != null && !mFileId.isEmpty()) {
            mState = 1;
            // Without a handler the state is still set and can be read through getState().
            if (mHandler != null) {
                mHandler.sendMessage(VoiceFileUploadControl.getSuccessMsg());
            }
        } else {
            mState = 2;
            if (mHandler != null) {
                mHandler.sendMessage(VoiceFileUploadControl.getFailMsg());
            }
        }
    }
}
