/*
 * Turns a ListView into a pull-to-refresh list with a header row, and asks for more data as the
 * end of the list nears. Touch handling moves through four header states (NONE, PULL, RELESE,
 * REFLASHING), held in mScrollState. onMove drives these states while the finger is down,
 * onTouchEvent decides the result on release, and reflashViewByState redraws the header for each
 * state. A registered OnRefreshListener gets refreshAll when a pull is released past the
 * threshold, and refreshNext from onScroll. After a full refresh, the caller must call
 * reflashComplete to collapse the header again. A fast upward fling also animates an optional
 * title bar in and tells the nav listener to hide.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.ui.main.OnNavChangeListener;
import com.ellenex.util.AutoFitProxy;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReFlashListView extends ListView implements AbsListView.OnScrollListener {

	private View mHeaderView;
	private TextView mTextTip;
	private SelectivelyTitleBarView mTitleBar;
	private OnNavChangeListener mHideListener;
	/**
	 * Holds the scroll state last reported by AbsListView to onScrollStateChanged; this is
	 * separate from the header state in mScrollState.
	 */
	int scrollState;
	/**
	 * Header states stored in mScrollState; onMove, onTouchEvent and reflashViewByState switch on
	 * them.
	 */
	final int NONE = 0;
	final int PULL = 1;
	final int RELESE = 2;
	final int REFLASHING = 3;

	private float mCurY = 0;
	private int mStartY;
	private AbsListView mView;
	private int mHeaderHeight = 0;
	/**
	 * Base top padding of the header, equal to the fitted height minus the measured height; every
	 * padding set through topPadding is added to it.
	 */
	private int mGapHeader = 0;
	private VelocityTracker mVelocityTracker;

	private AnimationDrawable mAnimDrawable;
	private float mVelocityY;
	private OnRefreshListener mOnRefreshListener;

	private int mFirstVisibleitem;
	private int mScrollState;
	/**
	 * True only while a gesture began with the first item visible; onMove ignores moves when it is
	 * false.
	 */
	boolean isRemark;
	private boolean mIsRemak;

	public OnRefreshListener getIRefreshListener() {
		return mOnRefreshListener;
	}

	public void setIRefreshListener(OnRefreshListener iRefreshListener) {
		this.mOnRefreshListener = iRefreshListener;
	}

	public ReFlashListView(Context context) {
		super(context);
		initView(context);
	}

	public ReFlashListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ReFlashListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// Target header height in fitted pixels; it also sets the release threshold (this value +
		// 30) and the padding used while refreshing.
		mHeaderHeight = new AutoFitProxy(getContext()).getFitHValue(150);
		mHeaderView = inflater.inflate(R.layout.header_layout, null);
		mTextTip = (TextView) mHeaderView.findViewById(R.id.header_tip);
		new AutoFitProxy(getContext()).autoFitTextSize(mTextTip, 40f);
		// The header must be measured before addHeaderView, because mGapHeader below depends on
		// getMeasuredHeight.
		measureView(mHeaderView);
		addHeaderView(mHeaderView);

		// Example: if the fitted height is 150 and the measured height is 100, mGapHeader is 50,
		// so the header rests with a top padding of 50.
		mGapHeader = mHeaderHeight - mHeaderView.getMeasuredHeight();
		topPadding(mGapHeader);//距离顶部的距离，就是顶部的间隔，间距

		setOnScrollListener(this);
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		mAnimDrawable = new AnimationDrawable();
	}

	/**
	 * Both specs are UNSPECIFIED, so the view reports its natural size; without layout params it
	 * is given MATCH_PARENT by 500.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);

		int tempHeigth = params.height;
		int height;
		if (tempHeigth > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeigth, MeasureSpec.UNSPECIFIED);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

	/**
	 * The padding is always relative to mGapHeader, so topPadding(0) restores the resting header
	 * and a positive value pushes its content down.
	 */
	private void topPadding(int topPadding) {
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), mGapHeader + topPadding, mHeaderView.getPaddingRight(),
				mHeaderView.getPaddingBottom());
		mHeaderView.invalidate();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored so that touch handling can tell whether the header row is at the top.
		mFirstVisibleitem = firstVisibleItem;
		
		// Fires when fewer than 6 items lie beyond the visible ones, the list is not empty and not
		// fully visible. Example: total 30, first 20, visible 8 leaves 2, so it fires. It is
		// called again on each scroll callback while this holds.
		if(totalItemCount!= 0 && ((totalItemCount - (firstVisibleItem+ visibleItemCount)) < 6) && visibleItemCount != totalItemCount && mOnRefreshListener != null) { 
			mOnRefreshListener.refreshNext();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Records the down position before children see the event, so isRemark and mStartY are set
		// even when a child consumes the down.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCurY = ev.getY();
			if (mFirstVisibleitem == 0) {
				isRemark = true;
				mStartY = (int) ev.getY();
			} else {
				isRemark = false;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		acquireVelocityTracker(ev);
		final VelocityTracker verTracker = mVelocityTracker;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCurY = ev.getY();
			if (mFirstVisibleitem == 0) {
				isRemark = true;
				mStartY = (int) ev.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			verTracker.computeCurrentVelocity(1000); // 1000ms的大小
			// Velocity is in pixels per second; a negative value means the finger is moving up.
			mVelocityY = verTracker.getYVelocity(); // 揭示像素/秒

			// 快速上滑且未处于下拉状态时，隐藏导航栏
			float gap = ev.getY() - mCurY;
			// Only a fast upward move (over 500 px/s) outside a pull hides the navigation.
			if (!(gap > 0) && gap < 0 && mVelocityY < -500 && mScrollState == NONE) {
				animTextTitleIn();
				if (mHideListener != null) {
					mHideListener.onNavHide();
				}
			} 
			
			// mCurY is updated after the check, so gap always measures the step since the previous
			// move event.
			mCurY = ev.getY();
			
			onMove(ev);

			break;

		case MotionEvent.ACTION_UP:
			// The tracker is released first; mVelocityY keeps the value computed on the last move.
			releaseVelocityTracker();
			if (mVelocityY < -1000) {
			}

			if (mVelocityY > 1500) {
				animTextTitleOut();
			}

			// Releasing past the threshold starts a refresh. Releasing earlier (PULL) collapses
			// the header and ends the gesture.
			if (mScrollState == RELESE) {
				mScrollState = REFLASHING;
				reflashViewByState();
				if (mOnRefreshListener != null) {
					mOnRefreshListener.refreshAll();

				}
			} else if (mScrollState == PULL) {
				mScrollState = NONE;
				isRemark = false;
				reflashViewByState();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void onMove(MotionEvent ev) {
		
		if (isRemark) {
			int tempY = (int) ev.getY();
			// The distance is measured from the down point; the header padding follows the finger
			// one-to-one.
			int space = tempY - mStartY;
			int topPadding = space;
			switch (mScrollState) {
			case NONE:
				if (space > 0) {
					mScrollState = PULL;
					reflashViewByState();
				}
				break;
			case PULL:
				topPadding(topPadding);
				// Example: with mHeaderHeight 150, the pull must exceed 180 pixels while the list
				// reports a touch scroll.
				if (space > mHeaderHeight + 30 && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					mScrollState = RELESE;
					reflashViewByState();
				}
				break;
			case RELESE:
				topPadding(topPadding);
				// Dropping back below the same threshold returns to PULL, so the prompt text and
				// arrow flip back.
				if (space < mHeaderHeight + 30) {
					mScrollState = PULL;
					reflashViewByState();
				} else if (space <= 0) {
					mScrollState = NONE;
					isRemark = false;
					reflashViewByState();

				}
				break;
			}
		}
	}

	/**
	 * Shows the refreshing header without calling the listener, for refreshes started from code.
	 */
	public void setReflashView() {
		mScrollState = REFLASHING;
		reflashViewByState();
	}

	private void reflashViewByState() {
		ImageView arrow = (ImageView) mHeaderView.findViewById(R.id.header_arrow);
		ProgressBar progress = (ProgressBar) mHeaderView.findViewById(R.id.header_progress);
		// The two rotations flip the arrow to 180 degrees and back; fillAfter keeps the final
		// angle after the animation ends.
		RotateAnimation anim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		RotateAnimation anim1 = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim1.setDuration(500);
		anim1.setFillAfter(true);
		switch (mScrollState) {
		case NONE:
			arrow.clearAnimation();
			topPadding(0);//回到正常
			break;
		case PULL:
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			mTextTip.setText("下拉可以刷新！");
			arrow.clearAnimation();
			arrow.setAnimation(anim1);
			break;
		case RELESE:
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			mTextTip.setText("松开可以刷新！");
			arrow.clearAnimation();
			arrow.setAnimation(anim);
			break;

		case REFLASHING:
			// Holds the header fully open while the refresh is in progress.
			topPadding(mHeaderHeight);
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			mTextTip.setText("正在刷新...");
			arrow.clearAnimation();
			break;
		}
	}

	/**
	 * Collapses the header and stamps the current time as the last update; call it once the
	 * refresh work has finished.
	 */
	public void reflashComplete() {
		mScrollState = NONE;
		isRemark = false;
		reflashViewByState();
		TextView lastupdatetime = (TextView) mHeaderView
				.findViewById(R.id.header_lastupdate_time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 hh:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = format.format(date);
		lastupdatetime.setText(time);

	}

	public interface OnRefreshListener {
		public void refreshAll();

		public void refreshNext();
	}

	/**
	 * The tracker is created lazily on the first touch event and fed every event, so its velocity
	 * covers the whole gesture.
	 */
	public void acquireVelocityTracker(final MotionEvent event) {
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 释放VelocityTracker
	 */
	public void releaseVelocityTracker() {
		if (null != mVelocityTracker) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Expects setTitleBar to have been called first; mTitleBar is used without a check.
	 */
	private void animTextTitleIn() {
		mTitleBar.animTitleBarIn();
		if (mHideListener != null) {
			mHideListener.onNavHide();
		}
	}

	private void animTextTitleOut() {
		mTitleBar.animTitleBarOut();
	}

	public void setTitleBar(SelectivelyTitleBarView titleBar) {
		this.mTitleBar = titleBar;
	}

	public void setHideListener(OnNavChangeListener listener) {
		this.mHideListener = listener;
	}
}
