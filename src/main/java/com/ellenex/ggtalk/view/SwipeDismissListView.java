package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ellenex.ggtalk.ui.main.OnNavChangeListener;
import com.ellenex.ggtalk.view.util.ListViewTouchProxy;

/**
 * List of SlideView rows (ListViewCompat) whose vertical drags also shrink or restore the title
 * bar and hide or show the bottom nav, as TouchListView does.
 */
public class SwipeDismissListView extends ListViewCompat {

    private ListViewTouchProxy mTouchProxy;

    public SwipeDismissListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The proxy gets the list before any touch can arrive.
        initTouchProxy();
    }

    private void initTouchProxy() {
        mTouchProxy = new ListViewTouchProxy();
        mTouchProxy.setListView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The proxy sees every event, including the sideways ones the rows take.
        mTouchProxy.onTouchEvent(ev);
        // The proxy's result is ignored, so only the list's own handling decides what is consumed.
        return super.onTouchEvent(ev);
    }

    /**
     * Both setters only forward to the proxy.
     */
    public void setTitleBar(SelectivelyTitleBarView titleBar) {
        mTouchProxy.setTitleBar(titleBar);
    }

    public void setHideListener(OnNavChangeListener hideListener) {
        mTouchProxy.setHideListener(hideListener);
    }
}
