/*
 * A ListView that forwards every touch to a VoiceDetailListViewTouchProxy, which also holds the
 * title bar and the hide listener passed in here. It caps horizontal overscroll at 100 dp and
 * keeps an inflated footer that serves as a "loading next" indicator, toggled by showNextProgress
 * and dismissNextProgress. The footer is inflated when the view is constructed, but it is attached
 * only in setAdapter.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.ui.main.OnNavChangeListener;
import com.ellenex.ggtalk.view.util.VoiceDetailListViewTouchProxy;

public class TouchListView extends ListView{


    private Context mContext;
    private int mMaxXOverscrollDistance;
    private static final int MAX_X_OVERSCROLL_DISTANCE = 100;
    private View mViewFooter;
    private VoiceDetailListViewTouchProxy mTouchProxy;
    public TouchListView(Context context) {
        super(context);
        mContext = context;
        initBounceDistance();
    }

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceDistance();

    }

    /**
     * Both constructors run this once. It builds the footer, the transparent background and
     * selector, the overscroll limit and the touch proxy.
     */
    private void initBounceDistance() {
    	mViewFooter = LayoutInflater.from(mContext).inflate(R.layout.header_voicedetail, null);
        setBackgroundColor(0x00ffffff);
        setSelector(new ColorDrawable(0));

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The limit converts dp to pixels. For example, at density 2.0 it is 200 px.
        mMaxXOverscrollDistance = (int) (MAX_X_OVERSCROLL_DISTANCE * dm.density);
        mTouchProxy = new VoiceDetailListViewTouchProxy();
        mTouchProxy.setListView(this);
        setFooterDividersEnabled(false);
    }



    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // Only the horizontal limit is replaced; the vertical limit passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, mMaxXOverscrollDistance, maxOverScrollY, isTouchEvent);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// The proxy sees each event first and its result is ignored, so the list still scrolls
    	// normally.
    	mTouchProxy.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }


     public void showNextProgress(){
    	 mViewFooter.setVisibility(View.VISIBLE);
     }
     
     
     public void dismissNextProgress(){
    	 mViewFooter.setVisibility(View.GONE);
     }
    
    public SelectivelyTitleBarView getTitleBar() {
		return mTouchProxy.getTitleBar();
	}

	public void setTitleBar(SelectivelyTitleBarView mTitleBar) {
		this.mTouchProxy.setTitleBar(mTitleBar);
	}

    public void setHideListener(OnNavChangeListener mHideListener) {
		this.mTouchProxy.setHideListener(mHideListener);
	}
    
    @Override
    public void setAdapter(ListAdapter adapter) {
    	//the footer has to be added before the adapter is set
    	addFooterView(mViewFooter);
    	// The footer stays hidden until showNextProgress is called.
    	mViewFooter.setVisibility(View.GONE);
    	super.setAdapter(adapter);
    }
}
