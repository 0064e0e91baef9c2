/*
 * Right-side image message row. Its content view is a RoundedImageView, which is sized and given a
 * scaled corner radius before the shared right-side autoFit runs.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.RoundedImageView;
import com.ellenex.util.AutoFitProxy;

public class RightFlashHolder extends ChatHolder{


    public RightFlashHolder(AutoFitProxy autoFitProxy, View itemView) {
        super(itemView);
        mImgHead = (ImageView) itemView.findViewById(R.id.chat_rightflash_imgHead);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.chat_rightflash_progress);
        mImgFailure = (ImageView) itemView.findViewById(R.id.chat_rightflash_failure);
        // The cast keeps the field typed as ImageView for autoFit while allowing setCornerRadius
        // below.
        mImgContent = (RoundedImageView) itemView.findViewById(R.id.chat_rightflash_content);
        autoFitProxy.autoFitSize(mImgContent, 350, 330, true);
        ((RoundedImageView)mImgContent).setCornerRadius(autoFitProxy.getFitWValue(50));
        autoFit(autoFitProxy, false);
    }
}
