/*
 * Finds the divider's title view and sizes its text, the row's top and bottom margins and the
 * title's padding through the given AutoFitProxy.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

/**
 * Time divider between chat rows, laid out like FollowHolder: 32-unit text with 20/10 padding.
 */
public class TimeHolder extends ChatHolder{
    public TextView mTextTitle;

    public TimeHolder(AutoFitProxy autoFitProxy, View itemView) {
        super(itemView);
        mTextTitle = (TextView) itemView.findViewById(R.id.chat_time_title);
        autoFitProxy.autoFitTextSize(mTextTitle, 32);
        // The margin goes on itemView, so the gap between rows uses ChatHolder's shared row
        // spacing.
        autoFitProxy.autoFitMargin(itemView, 0, ChatHolder.ITEM_TPADDING, 0, ChatHolder.ITEM_BPADDING);
        autoFitProxy.autoFitPadding(mTextTitle, 20, 10 , 20, 10);
    }
}
