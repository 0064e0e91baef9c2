/*
 * Binds the title TextView of a one-line chat row, then scales its text size, the row margins, the
 * compound-drawable padding and the text padding through AutoFitProxy, all once at construction.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class BuyVipHolder extends ChatHolder{
    public TextView mTextTitle;

    public BuyVipHolder(AutoFitProxy autoFitProxy, View itemView) {
        super(itemView);
        mTextTitle = (TextView) itemView.findViewById(R.id.chat_buyvip_title);
        autoFitProxy.autoFitTextSize(mTextTitle, 40);
        // The margins use only the shared top and bottom constants, with zero on both sides, so
        // this row gets none of the one-sided ITEM_PADDING that ChatHolder.autoFit gives to
        // message rows.
        autoFitProxy.autoFitMargin(itemView, 0, ChatHolder.ITEM_TPADDING, 0, ChatHolder.ITEM_BPADDING);
        autoFitProxy.autoFitCompoundDrawablePadding(mTextTitle, 30);
        autoFitProxy.autoFitPadding(mTextTitle, 100, 20 , 100, 20);
    }
}
