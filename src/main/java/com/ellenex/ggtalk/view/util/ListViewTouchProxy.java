/*
 * Adapts TouchProxy to a ListView: it reports whether the list's first on-screen child is adapter
 * position 0 and always asks for the title animation.
 */
package com.ellenex.ggtalk.view.util;

import android.view.View;
import android.widget.ListView;

public class ListViewTouchProxy extends TouchProxy {

    protected ListView mListView;

    public ListViewTouchProxy() {
        super();
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    protected boolean getFirstVisibleZeroPosition() {
        if (mListView != null) {
            View view = mListView.getChildAt(0);
            if (view != null) {
                // getPositionForView maps the on-screen child to its adapter position; a missing
                // list or one with no children yields false.
                int pos = mListView.getPositionForView(view);
                if (pos == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected boolean isTitleNeedAnimIn() {
        return true;
    }

}
