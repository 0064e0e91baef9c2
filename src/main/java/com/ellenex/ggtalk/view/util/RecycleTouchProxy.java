/*
 * Adapts TouchProxy to a RecyclerView: it reports whether the first attached child is item 0 and
 * always requests the title animation.
 */
package com.ellenex.ggtalk.view.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecycleTouchProxy extends TouchProxy {

    private RecyclerView mRecycler;

    public RecycleTouchProxy() {
        super();
    }

    public void setRecyclerView(RecyclerView recycler) {
        mRecycler = recycler;
    }

    @Override
    protected boolean getFirstVisibleZeroPosition() {
        if (mRecycler != null) {
            View view = mRecycler.getChildAt(0);
            if (view != null) {
                // The position comes from the layout manager, which must already be set; no
                // recycler or no children gives false.
                int pos = mRecycler.getLayoutManager().getPosition(view);
                if (pos == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean isTitleNeedAnimIn() {
        return true;
    }
}
