/*
 * Binds and scales the single title TextView of a non-message chat row, with the same values as
 * FlowerHolder and ShareErrorHolder apart from the view id.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class FollowHolder extends ChatHolder{
    public TextView mTextTitle;

    public FollowHolder(AutoFitProxy autoFitProxy, View itemView) {
        super(itemView);
        mTextTitle = (TextView) itemView.findViewById(R.id.chat_follow_title);
        autoFitProxy.autoFitTextSize(mTextTitle, 32);
        // Only the top and bottom margins are set, leaving out the one-sided ITEM_PADDING that
        // autoFit applies to message rows.
        autoFitProxy.autoFitMargin(itemView, 0, ChatHolder.ITEM_TPADDING, 0, ChatHolder.ITEM_BPADDING);
        autoFitProxy.autoFitCompoundDrawablePadding(mTextTitle, 10);
        autoFitProxy.autoFitPadding(mTextTitle, 20, 10 , 20, 10);
    }
}
