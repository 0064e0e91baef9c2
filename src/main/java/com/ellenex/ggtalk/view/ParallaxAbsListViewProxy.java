/*
 * Adds pull-to-refresh and title-bar effects to an existing AbsListView by replacing its scroll
 * listener and reading touch events that the owner forwards through onTouchEvent. The scroll
 * listener records the scroll state and first visible row, and it requests the next page near the
 * end. Touches drive a NONE, PULL, RELEASE, REFRESHING state machine. A downward drag that starts
 * with row 0 visible pads the list top by the drag distance, and releasing in RELEASE calls
 * refreshAll. setTitleBar must be called before touches reach the title animations.
 */
package com.ellenex.ggtalk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AbsListView;

import com.ellenex.ggtalk.ui.main.OnNavChangeListener;
import com.ellenex.util.ScreenUtil;

public class ParallaxAbsListViewProxy {

	private AbsListView mView;
	private View mHeaderView;
	private VelocityTracker mVelocityTracker;
	private float mCurY = 0.0f;
	private float mDownY = 0.0f;
	private float mTotalY = 0.0f;
	private float mVelocityX;
	private float mVelocityY;
	private int mTopPadding = -1;

	private final int NONE = 0;
	private final int PULL = 1;
	private final int RELEASE = 2;
	private final int REFRESHING = 3;
	private int mState = NONE;
	private boolean mIsRemak;
	private int mStartY;
	private int mTitleHeight = 0;
	private Rect rectGrid = new Rect();
	private SelectivelyTitleBarView mTitleBar;
	private OnNavChangeListener mHideListener;
	private OnRefreshListener mOnRefreshListener;
	private int mScrollState;
	private int mFirstVisibleitem;

	/**
	 * mTitleHeight is 150 times ScreenUtil's height scale, and the context must be an Activity
	 * because of the cast.
	 */
	public ParallaxAbsListViewProxy(Context context, AbsListView view, View headerView) {
		mTitleHeight = (int) (ScreenUtil.getHeightScale(((Activity) context)
				.getWindowManager()) * 150.0f);
		this.mView = view;
		this.mHeaderView = headerView;
		this.mView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mFirstVisibleitem = firstVisibleItem;
				// Fires when fewer than 24 items lie past the visible window, for example total
				// 100, first 70, visible 10 leaves 20. It is skipped for an empty list or one that
				// fits on screen, and it repeats on every scroll callback inside that zone.
				if (totalItemCount != 0 && (totalItemCount - (firstVisibleItem + visibleItemCount) < 24)
						&& visibleItemCount != totalItemCount) {
					if (mOnRefreshListener != null) {
						mOnRefreshListener.refreshNext();
					}
				}
			}
		});
	}

	public OnRefreshListener getIRefreshListener() {
		return mOnRefreshListener;
	}

	public void setIRefreshListener(OnRefreshListener mIRefreshListener) {
		this.mOnRefreshListener = mIRefreshListener;
	}

	/**
	 * The proxy never consumes events; the owner must pass each touch here itself.
	 */
	public void onTouchEvent(MotionEvent event) {
		acquireVelocityTracker(event);
		final VelocityTracker verTracker = mVelocityTracker;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCurY = event.getY();
			mDownY = event.getY();
			if (rectGrid.isEmpty()) {

			}
			// Reads the list's top padding once; -1 marks it as not yet read.
			if (mTopPadding == -1)
				mTopPadding = mView.getPaddingTop();
			// A pull can only begin if row 0 is first visible at finger-down; mStartY anchors the
			// later padding distance.
			if (mFirstVisibleitem == 0) {
				mIsRemak = true;
				mStartY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// mVelocityY keeps the last value computed during ACTION_MOVE, so releasing the
			// tracker first does not lose it.
			releaseVelocityTracker();
			if (mVelocityY < -1000) {

			}
			if (mVelocityY > 1500) {
				animTextTitleOut();
			}
			// A release in RELEASE starts a refresh and keeps the padding. Any other state,
			// including REFRESHING from an earlier pull, resets to NONE and sets all four paddings
			// to 0.
			if (mState == RELEASE) {
				mState = REFRESHING;
				if (mOnRefreshListener != null) {
					mOnRefreshListener.refreshAll();
				}
			} else {
				mState = NONE;
				mIsRemak = false;
				mView.setPadding(0, 0, 0, 0);
			}
			refershView();
			break;
		case MotionEvent.ACTION_MOVE:
			verTracker.computeCurrentVelocity(1000);
			mVelocityY = verTracker.getYVelocity();

			float swipey = event.getY() - mCurY;
			mTotalY = event.getY() - mDownY;

			// Velocity is in pixels per second because of computeCurrentVelocity(1000). Upward
			// drags faster than 500 act only while no pull is under way, and onNavHide is called
			// both here and inside animTextTitleIn.
			if (swipey < 0) {
				if (mVelocityY < -500 && this.mState == NONE) {
					animTextTitleIn();
					if (mHideListener != null) {
						mHideListener.onNavHide();
					}
				}
			}
			// Advancing mCurY makes swipey a per-event delta, while mTotalY stays measured from
			// the down point.
			mCurY = event.getY();
			onMove(event);
			break;
		default:
			break;
		}
	}

	/**
	 * Top padding equals the finger's distance below mStartY. With mTitleHeight 150, a first
	 * positive move turns NONE into PULL without padding. Past 200 while the list is
	 * touch-scrolling it becomes RELEASE, and under 200 it returns to PULL. At or above mStartY,
	 * PULL ends the pull. REFRESHING has no case, so padding stays frozen.
	 */
	private void onMove(MotionEvent ev) {
		if (mIsRemak) {
			int tempY = (int) ev.getY();
			int space = tempY - mStartY;
			int topPadding = space;
			switch (mState) {
			case NONE:
				if (space > 0) {
					mState = PULL;
				}
				break;
			case PULL:
				mView.setPadding(0, topPadding, 0, 0);
				float rate = topPadding * 1.0f / mTitleHeight;
				if ((space > mTitleHeight + 50) && mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mState = RELEASE;
				} else if (space <= 0) {
					mState = NONE;
					mIsRemak = false;
				}
				break;
			case RELEASE:
				mView.setPadding(0, topPadding, 0, 0);
				if ((space < mTitleHeight + 50) && mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mState = PULL;
				}
				break;
			}
		}
	}

	private void refershView() {
		switch (mState) {
		case NONE:
			break;
		}
	}

	/**
	 * Obtains a tracker lazily; releasing it on ACTION_UP recycles it, so the next gesture obtains
	 * a fresh one.
	 */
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


	/**
	 * refreshAll follows a completed pull, and refreshNext follows scrolling near the end.
	 */
	public interface OnRefreshListener {
		public void refreshAll();

		public void refreshNext();

	}

}
