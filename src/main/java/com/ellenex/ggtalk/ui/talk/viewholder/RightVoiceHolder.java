/*
 * Right-side voice message row, mirroring LeftVoiceHolder. It applies the right-side autoFit and
 * then scales the voice box, duration text and sound ViewFlipper with their margin slots swapped.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class RightVoiceHolder extends ChatHolder{

    private AutoFitProxy mAutoFitProxy;
    public View mVoiceContent;
    public TextView mTextDuration;
    public ViewFlipper mFlipperSound;

    public RightVoiceHolder(AutoFitProxy autoFitProxy, View itemView) {
        super(itemView);
        mImgHead = (ImageView) itemView.findViewById(R.id.chat_rightvoice_imgHead);
        mVoiceContent = itemView.findViewById(R.id.chat_rightvoice_content);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.chat_rightvoice_progress);
        mImgFailure = (ImageView) itemView.findViewById(R.id.chat_rightvoice_failure);
        mTextDuration = (TextView) itemView.findViewById(R.id.chat_rightvoice_duration);
        mFlipperSound = (ViewFlipper) itemView.findViewById(R.id.chat_rightvoice_sound);
        // Only the interval of 500 ms is configured here; flipping is not started in this
        // constructor.
        mFlipperSound.setFlipInterval(500);
        mAutoFitProxy = autoFitProxy;
        autoFit(mAutoFitProxy, false);
        // autoFit does not know mVoiceContent, so it gets CONTENT_HGAP here in the third slot,
        // where LeftVoiceHolder uses the first.
        mAutoFitProxy.autoFitMargin(mVoiceContent, 0, 0, ChatHolder.CONTENT_HGAP, 0);
        mAutoFitProxy.autoFitTextSize(mTextDuration, 42);
        mAutoFitProxy.autoFitMargin(mTextDuration, 60, 0, 0, 0);
        mAutoFitProxy.autoFitMargin(mFlipperSound, 0, 0 ,60, 0);
    }


}
