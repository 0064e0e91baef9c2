/*
 * Base RecyclerView holder for chat rows. It declares the view fields that subclasses look up in
 * their constructors, and the design-size constants they share. autoFit scales whichever of those
 * fields are set. Subclasses must assign their fields before they call autoFit, because each block
 * there is skipped while its field is still null. Its boolean picks between two mirrored margin
 * layouts for the two message sides.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellenex.util.AutoFitProxy;

public class ChatHolder extends RecyclerView.ViewHolder {
    /**
     * The sizes below are design values handed to AutoFitProxy, not pixel counts; getFitHValue
     * turns HEAD_SIZE into the pixel value that setMinHeight needs.
     */
    public static final int ITEM_TPADDING = 30;
    public static final int ITEM_BPADDING = 20;
    public static final int HEAD_HGAP = 32;
    public static final int CONTENT_HGAP = 22;

    public static final int ITEM_PADDING = 136;
    public static final int HEAD_SIZE = 134;

    public static final int FLASH_PADDING = 25;
    public static final int FLASH_HPADDING = 10;

    public static final int TEXT_PADDING = 66;
    public static final int TEXT_HPADDING = 42;

    public static final int MAP_PADDING = 23;
    public static final int MAP_HPADDING = 10;

    public static final int MAX_VOICE_PADDING = 500;

    public ImageView mImgHead;
    public ImageView mImgContent;
    public ImageView mImgFresh;
    public ImageView mImgFailure;

    public TextView mTextContent;
    public ProgressBar mProgressBar;


    public ChatHolder(View itemView) {
        super(itemView);
    }

    /**
     * Scales the parts every message row shares, and left selects the mirror image. With left
     * true, ITEM_PADDING goes in the third margin argument of the row and CONTENT_HGAP in the
     * first argument for the head. With left false, both values move to the opposite slots.
     */
    public void autoFit(AutoFitProxy autoFitProxy, boolean left) {

        if (itemView != null) {
            if (left) {
                autoFitProxy.autoFitMargin(itemView, 0, ITEM_TPADDING, ITEM_PADDING, ITEM_BPADDING);
            } else {
                autoFitProxy.autoFitMargin(itemView, ITEM_PADDING, ITEM_TPADDING, 0, ITEM_BPADDING);
            }
        }

        if (mTextContent != null) {
            autoFitProxy.autoFitMargin(mTextContent, 0, 0, CONTENT_HGAP, 0);
            autoFitProxy.autoFitPadding(mTextContent, TEXT_PADDING, TEXT_HPADDING
                    , TEXT_PADDING, TEXT_HPADDING);
            // The minimum height is the scaled avatar size, so a short message's bubble is never
            // shorter than HEAD_SIZE after scaling.
            mTextContent.setMinHeight(autoFitProxy.getFitHValue(HEAD_SIZE));
            autoFitProxy.autoFitTextSize(mTextContent, 42);
        }

        if (mImgHead != null) {
            if (left) {
                autoFitProxy.autoFitMargin(mImgHead, CONTENT_HGAP, 0, 0, 0);
            } else {
                autoFitProxy.autoFitMargin(mImgHead, 0, 0, CONTENT_HGAP, 0);
            }

            autoFitProxy.autoFitSize(mImgHead, HEAD_SIZE, HEAD_SIZE, true);

            autoFitProxy.autoFitPadding(mImgHead, 7, 7, 7, 7);
        }

        // mImgFresh only gets a margin when left is true; right-side rows leave it unscaled.
        if (mImgFresh != null) {
            if (left) {
                autoFitProxy.autoFitMargin(mImgFresh, 5, 5, 0, 0);
            }
        }

        if (mImgContent != null) {
            autoFitProxy.autoFitMargin(mImgContent, 0, 0, CONTENT_HGAP, 0);
            autoFitProxy.autoFitPadding(mImgContent, FLASH_PADDING, FLASH_HPADDING
                    , FLASH_PADDING, FLASH_HPADDING);
        }

        if (mProgressBar != null) {
            autoFitProxy.autoFitSize(mProgressBar, 34,34, true);
        }


    }
}
