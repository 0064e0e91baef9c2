/*
 * A RecyclerView that always allows overscroll and passes each touch event to a RecycleTouchProxy
 * before its normal handling. The title bar and the hide listener set here are stored on that
 * proxy, not on the view.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ellenex.ggtalk.ui.main.OnNavChangeListener;
import com.ellenex.ggtalk.view.util.RecycleTouchProxy;

public class TouchRecyclerView extends RecyclerView {


    private Context mContext;
    private int mMaxXOverscrollDistance;
    private static final int MAX_X_OVERSCROLL_DISTANCE = 100;
    private RecycleTouchProxy mTouchProxy;
    public TouchRecyclerView(Context context) {
        super(context);
        mContext = context;
        initBounceDistance();
    }

    public TouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceDistance();

    }

    /**
     * Both constructors run this. It sets the overscroll mode and the pixel limit and links the
     * proxy to this view.
     */
    private void initBounceDistance() {
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mMaxXOverscrollDistance = (int) (MAX_X_OVERSCROLL_DISTANCE * dm.density);
        mTouchProxy = new RecycleTouchProxy();
        mTouchProxy.setRecyclerView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The proxy's result is ignored, so scrolling still goes through the normal RecyclerView
        // handling.
        mTouchProxy.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }


    public void setTitleBar(SelectivelyTitleBarView mTitleBar) {
		this.mTouchProxy.setTitleBar(mTitleBar);
	}


    public void setHideListener(OnNavChangeListener mHideListener) {
        this.mTouchProxy.setHideListener(mHideListener);
	}
    
}
