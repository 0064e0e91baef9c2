package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

/**
 * Private-album share row: the notice, a "see it" link once the album is shared, and accept and
 * refuse buttons for an unanswered request. Sized like the other notice rows.
 */
public class SharePrivateHolder extends ChatHolder{
    public TextView mShareTitle;
    public TextView mTextSeeIt;
    public TextView mBtnAccept;
    public TextView mBtnRefuse;

    public SharePrivateHolder(AutoFitProxy autoFitProxy, View itemView) {
        super(itemView);
        mShareTitle = (TextView) itemView.findViewById(R.id.chat_private_title);
        mTextSeeIt = (TextView) itemView.findViewById(R.id.chat_private_seeit);
        mBtnAccept = (TextView) itemView.findViewById(R.id.chat_private_accept);
        mBtnRefuse = (TextView) itemView.findViewById(R.id.chat_private_refuse);
        // Row spacing is a margin on the item itself, from the shared ChatHolder top and bottom
        // values.
        autoFitProxy.autoFitMargin(itemView, 0, ChatHolder.ITEM_TPADDING, 0, ChatHolder.ITEM_BPADDING);
        autoFitProxy.autoFitTextSize(new TextView[]{mShareTitle, mTextSeeIt, mBtnAccept, mBtnRefuse}, 32);
        autoFitProxy.autoFitPadding(mShareTitle, 20, 10 , 20, 10);
        // The three buttons share wider 40/10 padding and the same margins; the title alone keeps
        // the tighter 20/10 padding.
        autoFitProxy.autoFitPadding(new View[]{mTextSeeIt, mBtnAccept, mBtnRefuse}, 40, 10, 40, 10);
        autoFitProxy.autoFitMargin(new View[]{mTextSeeIt, mBtnAccept, mBtnRefuse}, 20, 10, 20, 0);
    }
}
