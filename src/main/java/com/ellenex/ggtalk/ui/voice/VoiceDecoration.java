package com.ellenex.ggtalk.ui.voice;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the first row of a voice list below the title bar that overlays the list, by giving it a
 * top offset of the title's height.
 */
public class VoiceDecoration extends RecyclerView.ItemDecoration {

    private int mTitleHeight;

    public VoiceDecoration(int titleHeight) {
        mTitleHeight = titleHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adapter position rather than child index, so only the data's first row is offset. A row
        // being removed reports NO_POSITION and gets none.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, mTitleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
