/*
 * Feeds UploadFileRunnable's run() the picture path and the image upload type; run() uploads it
 * and reports the result to its handler.
 */
package com.ellenex.ggtalk.ui.voice;

/**
 * Uploads a post's picture, sent as JPEG.
 */
public class UploadVoiceImgRunnable extends UploadFileRunnable {
    private String mImgPath;

    public UploadVoiceImgRunnable(String imgPath) {
        mImgPath = imgPath;
    }

    public String getImgPath() {
        return mImgPath;
    }

    @Override
    protected int getType() {
        return VoiceCreateBaseActivity.VOICE_UPLOAD_IMG;
    }

    @Override
    protected String getPath() {
        return mImgPath;
    }
}
