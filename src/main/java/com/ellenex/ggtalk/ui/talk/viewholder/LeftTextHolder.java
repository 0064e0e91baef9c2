/*
 * Left-side text message row. It looks up its views and lets ChatHolder.autoFit scale them with
 * the left-side margins.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class LeftTextHolder extends ChatHolder{


    public LeftTextHolder(AutoFitProxy autoFitProxy, View itemView) {
        super(itemView);
        mImgHead = (ImageView) itemView.findViewById(R.id.chat_left_imgHead);
        mImgFresh = (ImageView) itemView.findViewById(R.id.chat_left_freshguy);
        mTextContent = (TextView) itemView.findViewById(R.id.chat_left_content);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.chat_left_progress);
        mImgFailure = (ImageView) itemView.findViewById(R.id.chat_left_failure);
        // autoFit reads every field assigned above, while mImgContent stays null here, so its
        // block in autoFit is skipped.
        autoFit(autoFitProxy, true);
    }
}
