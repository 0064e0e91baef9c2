/*
 * Left-side image message row. It looks up the head, marker, progress, failure and content views,
 * runs the shared left-side scaling, and then gives the content image its fixed box.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class LeftFlashHolder extends ChatHolder{

    public LeftFlashHolder(AutoFitProxy autoFitProxy, View itemView) {
        super(itemView);
        mImgHead = (ImageView) itemView.findViewById(R.id.chat_leftflash_imgHead);
        mImgFresh = (ImageView) itemView.findViewById(R.id.chat_leftflash_freshguy);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.chat_leftflash_progress);
        mImgFailure = (ImageView) itemView.findViewById(R.id.chat_leftflash_failure);
        mImgContent = (ImageView) itemView.findViewById(R.id.chat_leftflash_content);
        autoFit(autoFitProxy, true);
        // The 350 by 330 box is applied after autoFit, and it matches the map box in
        // MapHolder.autoMapHolder. RightFlashHolder sets the same size but does so before its
        // autoFit call.
        autoFitProxy.autoFitSize(mImgContent, 350, 330, true);
    }
}
