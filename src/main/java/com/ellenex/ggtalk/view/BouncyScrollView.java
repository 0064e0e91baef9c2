/*
 * A ScrollView that always allows overscroll and smooth scrolling, and caps vertical overscroll at
 * a screen-scaled distance computed once in the constructor.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.ellenex.util.AutoFitProxy;

public class BouncyScrollView extends ScrollView {

	/** 最大高度 */
	public static final int MAX_Y_OVERSCROLL_DISTANCE = 200;

	private Context mContext;
	private int mMaxYOverscrollDistance;

	public BouncyScrollView(Context context) {
		super(context);
		mContext = context;
		initBounceDistance();
	}

	public BouncyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initBounceDistance();
	}

	public BouncyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initBounceDistance();
	}

	private void initBounceDistance() {
		setSmoothScrollingEnabled(true);
		setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		AutoFitProxy autoFitProxy = new AutoFitProxy(mContext);
		// Scales 568 design units to the screen height through AutoFitProxy.
		mMaxYOverscrollDistance = autoFitProxy.getFitHValue(568);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// From API 14 on, only the vertical limit is replaced; on older versions all limits pass
		// through unchanged.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent) : super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

}
