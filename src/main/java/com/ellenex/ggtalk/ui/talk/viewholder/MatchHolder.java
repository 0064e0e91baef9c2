/*
 * Binds a row holding two head images, an icon and a title, and scales all of them once at
 * construction. It does not call autoFit, so only the views handled here are scaled.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class MatchHolder extends ChatHolder{
    public ImageView mImgLeftHead;
    public ImageView mImgRightHead;
    public ImageView mImgIcon;
    public TextView mTextTitle;

    public MatchHolder(AutoFitProxy autoFitProxy, View itemView) {
        super(itemView);
        mImgIcon = (ImageView) itemView.findViewById(R.id.match_icon);
        mImgLeftHead = (ImageView) itemView.findViewById(R.id.match_left_imgHead);
        mImgRightHead = (ImageView) itemView.findViewById(R.id.match_right_imgHead);
        mTextTitle = (TextView) itemView.findViewById(R.id.match_title);
        autoFitProxy.autoFitMargin(itemView, 0, ChatHolder.ITEM_TPADDING, 0, ChatHolder.ITEM_BPADDING);
        // The icon's top margin is ITEM_TPADDING + 66 = 96 design units, which is 66 more than the
        // row's own top margin.
        autoFitProxy.autoFitMargin(mImgIcon, 0, ChatHolder.ITEM_TPADDING + 66, 0, 0);
        // The left head puts 130 in the first margin slot and the right head puts 130 in the
        // third, so the two 275-unit images mirror each other.
        autoFitProxy.autoFitMargin(mImgLeftHead, 130, 5, 0, 0);
        autoFitProxy.autoFitMargin(mImgRightHead, 0, 5, 130, 0);
        autoFitProxy.autoFitSize(mImgLeftHead, 275, 275, true);
        autoFitProxy.autoFitSize(mImgRightHead, 275, 275, true);
        autoFitProxy.autoFitTextSize(mTextTitle, 32);
        autoFitProxy.autoFitPadding(mImgLeftHead, 7 ,7, 7 ,7);
        autoFitProxy.autoFitPadding(mImgRightHead, 7 ,7, 7 ,7);

    }
}
