/*
 * A RecyclerView that always allows overscroll and caps horizontal overscroll at a density-scaled
 * distance. It reports size changes and every intercepted touch to an optional callback, and touch
 * handling otherwise proceeds as normal.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class BouncyRecyclerView extends RecyclerView {

	/** 最大横向越界滚动距离 */
	private static final int MAX_X_OVERSCROLL_DISTANCE = 100;

	private Context mContext;
	private int mMaxXOverscrollDistance;

	private OnCallback mOnCallback;
	public void setOnCallback(OnCallback onCallback) {
		this.mOnCallback = onCallback;
	}

	public BouncyRecyclerView(Context context) {
		super(context);
		mContext = context;
		initBounceDistance();
	}

	public BouncyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initBounceDistance();
	}

	private void initBounceDistance() {
		setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Converts 100 dp to pixels, e.g. a density of 2.0 gives 200 px.
		mMaxXOverscrollDistance = (int) (metrics.density * MAX_X_OVERSCROLL_DISTANCE);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only the horizontal limit is replaced; the vertical limit stays as passed in.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, mMaxXOverscrollDistance, maxOverScrollY, isTouchEvent);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no callback set, the size change is only passed to the superclass.
		if (mOnCallback != null) {
			mOnCallback.onSizeChange();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mOnCallback != null) {
			// Fires before normal interception and does not change its result.
			mOnCallback.onInterceptTouch();
		}
		return super.onInterceptTouchEvent(ev);
	}

	public interface OnCallback {
		void onSizeChange();
		void onInterceptTouch();
	}

}
