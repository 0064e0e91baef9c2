package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ellenex.ggtalk.ui.main.OnNavChangeListener;
import com.ellenex.ggtalk.view.util.TouchProxy;

/**
 * Grid with full-width header and footer rows (the library's GridViewWithHeaderAndFooter) whose
 * vertical drags also shrink or restore the title bar and hide or show the bottom nav, as
 * TouchListView does for lists.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    private TouchProxy mTouchProxy = new TouchProxy() {

        @Override
        protected boolean getFirstVisibleZeroPosition() {
            View view = getChildAt(0);
            // True only when the first row, the header, is the topmost child on screen.
            return view != null && getPositionForView(view) == 0;
        }

        @Override
        protected boolean isTitleNeedAnimIn() {
            return true;
        }
    };

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The proxy only watches the event; the grid still gets it and keeps scrolling.
        mTouchProxy.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void setTitleBar(SelectivelyTitleBarView titleBar) {
        mTouchProxy.setTitleBar(titleBar);
    }

    public void setHideListener(OnNavChangeListener hideListener) {
        mTouchProxy.setHideListener(hideListener);
    }

    /**
     * The library hands the listener positions with the header cells taken off; the app's
     * listeners count them (FindFragment takes off its 4 header cells itself), so they are added
     * back.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header cells are added back; e.g. 1 header row in 4 columns turns the first data
                // cell's 0 into 4.
                listener.onItemClick(parent, view, position + getHeaderViewCount() * getNumColumns(), id);
            }
        });
    }
}
