package com.ellenex.ggtalk.ui.voice;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * ImageView target for the image loader that asks for a fixed size instead of the view's own, so
 * a background is decoded at that size before the view has been laid out.
 */
public class VoiceImageAware extends ImageViewAware {
    private ImageSize mImageSize;

    public VoiceImageAware(ImageView imageView, ImageSize imageSize) {
        super(imageView);
        mImageSize = imageSize;
    }

    @Override
    public int getWidth() {
        // The loader sizes the decoded bitmap from these values, not from the view, which may
        // still measure 0 before layout.
        return mImageSize.getWidth();
    }

    @Override
    public int getHeight() {
        return mImageSize.getHeight();
    }
}
