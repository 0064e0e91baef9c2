package com.ellenex.ggtalk.ui.voice;

/**
 * Uploads a post's recorded voice (AMR); the duration in seconds goes with it into the post.
 */
public class UploadVoiceSoundRunnable extends UploadFileRunnable {
    private String mSoundPath;
    private int mDuration;

    /**
     * The duration is not part of the upload; only the path is sent, and the duration is read back
     * through getDuration().
     */
    public UploadVoiceSoundRunnable(String soundPath, int duration) {
        mSoundPath = soundPath;
        mDuration = duration;
    }

    public String getSoundPath() {
        return mSoundPath;
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    protected int getType() {
        return VoiceCreateBaseActivity.VOICE_UPLOAD_AUDIO;
    }

    @Override
    protected String getPath() {
        return mSoundPath;
    }
}
