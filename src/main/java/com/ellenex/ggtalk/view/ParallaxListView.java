/*
 * ListView that watches its own gestures to drive a title bar while still passing every event to
 * ListView's own handling. An upward move with Y velocity below -1000 px/s pads the top by half
 * the title height, calls animTitleBarIn and notifies onNavHide. A release whose last move
 * velocity exceeded 1500 px/s calls animTitleBarOut. setTitleBar must be called before such
 * gestures.
 */
package com.ellenex.ggtalk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ListView;

import com.ellenex.ggtalk.ui.main.OnNavChangeListener;
import com.ellenex.util.ScreenUtil;

public class ParallaxListView extends ListView {
	private VelocityTracker mVelocityTracker;
	private float mCurY = 0.0f;
	private float mDownY = 0.0f;
	private float mTotalY = 0.0f;
	private float mVelocityX;
	private float mVelocityY;
	private int mTopPadding = -1;

	private int mTitleHeight;
	private Rect rectGrid = new Rect();
	private SelectivelyTitleBarView mTitleBar;
	private OnNavChangeListener mHideListener;

	/**
	 * Needs an Activity context for the cast. Only this constructor sets mTitleHeight; the
	 * three-argument one leaves it 0, so the padding applied later would be 0.
	 */
	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTitleHeight = (int) (ScreenUtil.getHeightScale(((Activity) context)
				.getWindowManager()) * 150.0f);
	}

	public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		acquireVelocityTracker(event);
		final VelocityTracker verTracker = mVelocityTracker;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCurY = event.getY();
			mDownY = event.getY();
			// Captures the list bounds once, on the first touch.
			if (rectGrid.isEmpty()) {
				rectGrid.set(getLeft(), getTop(), getRight(), getBottom());
			}
			
			if (mTopPadding == -1)
				mTopPadding = getPaddingTop();
			
			break;
		case MotionEvent.ACTION_UP:
			releaseVelocityTracker();
			if (mVelocityY < -1000) {

			}
			if (mVelocityY > 1500) {
				animTextTitleOut();
			}

			break;
		case MotionEvent.ACTION_MOVE:
			verTracker.computeCurrentVelocity(1000);
			mVelocityY = verTracker.getYVelocity();

			float swipey = event.getY() - mCurY;
			mTotalY = event.getY() - mDownY;

			// A downward drag at the top leaves the block early, and other downward drags do
			// nothing, so only fast upward drags act.
			check_grid: {
				if (swipey > 0) {
					if (getFirstVisiblePosition() == 0) {
						break check_grid;
					}
				} else if (swipey < 0) {
					if (mVelocityY < -1000) {
						animTextTitleIn();
						if (mHideListener != null) {
							mHideListener.onNavHide();
						}
					}
				}
			}
			mCurY = event.getY();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public void acquireVelocityTracker(final MotionEvent event) {
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	public void releaseVelocityTracker() {
		if (null != mVelocityTracker) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void animTextTitleIn() {
		// Top padding becomes half of mTitleHeight, for example 75 when the scaled height is 150.
		// The listener then also hears onNavHide from the caller.
		setPadding(0, mTitleHeight / 2, 0, 0);

		mTitleBar.animTitleBarIn();
		if(mHideListener!=null){
			mHideListener.onNavHide();
		}
	}

	private void animTextTitleOut() {
		mTitleBar.animTitleBarOut();
	}

	public void setTitleBar(SelectivelyTitleBarView mTitleBar) {
		this.mTitleBar = mTitleBar;
	}

	public void setHideListener(OnNavChangeListener mHideListener) {
		this.mHideListener = mHideListener;
	}

}
