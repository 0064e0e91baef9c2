package com.ellenex.ggtalk.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ellenex.ggtalk.R;

/**
 * List row that slides left to reveal an operate area (item_talklist_deleteholder) to the right of
 * its content. The list hands it its touch events through onRequireTouchEvent.
 */
public class SlideView extends LinearLayout {

	/**
	 * 滑动状态回调: 0 收起, 1 开始滑动, 2 展开
	 */
	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		void onSlide(View view, int status);
	}

	// A move counts as horizontal only when dx is at least this many times dy.
	private static final int TAN = 2;

	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	// 0 means the row cannot be slid open.
	private int mHolderWidth = 0;
	private int mLastX = 0;
	private int mLastY = 0;

	public SlideView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		setOrientation(LinearLayout.HORIZONTAL);
		inflate(context, R.layout.view_slide, this);
	}

	/**
	 * The content goes before the operate area and fills the row width, so the area starts hidden
	 * past the right edge.
	 */
	public void setContentView(View view) {
		addView(view, 0);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * Width in pixels the row can slide; it should equal the operate area's width.
	 */
	public void setHolderWidth(int width) {
		mHolderWidth = width;
	}

	public void shrink() {
		// An already closed row starts no scroll, so no animation or redraw is posted.
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any open or close animation still running. Otherwise computeScroll
			// would keep moving the row under the finger.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// A move counts only when it is mostly sideways and actually moves. For example, dx 6
			// with dy 3 slides the row, but dx 5 with dy 3 does not.
			if (Math.abs(deltaX) >= Math.abs(deltaY) * TAN && deltaX != 0) {
				// A finger moving left makes deltaX negative, which raises the scroll and reveals
				// the area. The scroll is clamped to 0..mHolderWidth, so with a width of 0 the row
				// never moves.
				int newScrollX = Math.max(0, Math.min(mHolderWidth, scrollX - deltaX));
				scrollTo(newScrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released past three quarters of the area, the row opens fully; otherwise it closes.
			int destX = 0;
			// With a width of 200, releasing at scroll 151 opens the row and releasing at 150
			// closes it.
			if (mHolderWidth > 0 && scrollX > mHolderWidth * 0.75) {
				destX = mHolderWidth;
			}
			smoothScrollTo(destX);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, destX == 0 ? OnSlideListener.SLIDE_STATUS_OFF
						: OnSlideListener.SLIDE_STATUS_ON);
			}
			break;
		default:
			break;
		}

		// This is kept for every action, including down, so the first move's delta is measured
		// from the touch-down point.
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The animation lasts 3 ms per pixel, so 200 px takes 600 ms. A zero distance gives a zero
		// duration.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// On each frame this applies the scroller's position and asks for another frame, until the
		// scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
