/*
 * Left-side voice message row. It looks up the voice box, duration text and sound ViewFlipper in
 * addition to the shared views, applies the left-side autoFit, and then scales the voice-specific
 * views that autoFit does not know about.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class LeftVoiceHolder extends ChatHolder{

    public View mVoiceContent;
    public TextView mTextDuration;
    public ViewFlipper mFlipperSound;



    public LeftVoiceHolder(AutoFitProxy autoFitProxy, View itemView) {
        super(itemView);
        mImgHead = (ImageView) itemView.findViewById(R.id.chat_leftvoice_imgHead);
        mImgFresh = (ImageView) itemView.findViewById(R.id.chat_leftvoice_freshguy);
        mVoiceContent = itemView.findViewById(R.id.chat_leftvoice_content);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.chat_leftvoice_progress);
        mImgFailure = (ImageView) itemView.findViewById(R.id.chat_leftvoice_failure);
        mTextDuration = (TextView) itemView.findViewById(R.id.chat_leftvoice_duration);
        mFlipperSound = (ViewFlipper) itemView.findViewById(R.id.chat_leftvoice_sound);
        // Only the flip interval of 500 ms is set here; nothing in this constructor starts the
        // flipping.
        mFlipperSound.setFlipInterval(500);
        autoFit(autoFitProxy, true);
        // mVoiceContent is not a ChatHolder field, so autoFit never scales it. It gets
        // CONTENT_HGAP in the first margin slot, where RightVoiceHolder uses the third.
        autoFitProxy.autoFitMargin(mVoiceContent, ChatHolder.CONTENT_HGAP, 0, 0, 0);
        autoFitProxy.autoFitTextSize(mTextDuration, 42);
        // Both the duration and the flipper take a margin of 60 design units, in opposite slots.
        // RightVoiceHolder swaps each of them.
        autoFitProxy.autoFitMargin(mTextDuration, 0, 0, 60, 0);
        autoFitProxy.autoFitMargin(mFlipperSound, 60, 0, 0, 0);
    }
}
