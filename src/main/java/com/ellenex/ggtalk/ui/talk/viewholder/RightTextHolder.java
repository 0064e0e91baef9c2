/*
 * Right-side text message row. It looks up its views and lets ChatHolder.autoFit scale them with
 * the right-side margins.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class RightTextHolder extends ChatHolder{
    public RightTextHolder(AutoFitProxy autoFitProxy , View itemView) {
        super(itemView);
        mImgHead = (ImageView) itemView.findViewById(R.id.chat_right_imgHead);
        mTextContent = (TextView) itemView.findViewById(R.id.chat_right_content);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.chat_right_progress);
        mImgFailure = (ImageView) itemView.findViewById(R.id.chat_right_failure);

        // mImgFresh and mImgContent are not looked up here, so autoFit skips their blocks.
        autoFit(autoFitProxy, false);
    }
}
