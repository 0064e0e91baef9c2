/*
 * Bouncy scroll view that turns its vertical offset into header effects. On each scroll change
 * with a negative offset t, it shifts, scales and fades the header background and mask and fades
 * six head views. Once t reaches the scaled PADDING_TOP, it shrinks the title bar and tells
 * listeners to hide navigation; below that it restores the bar and shows them. The title bar, head
 * holder, background and mask are used without null checks, so all four setters must run before
 * the first scroll.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ellenex.ggtalk.other.OnOtherFunctionListener;
import com.ellenex.ggtalk.ui.main.OnNavChangeListener;
import com.ellenex.ggtalk.ui.personal.HeadHolder;
import com.ellenex.util.AutoFitProxy;
import com.nineoldandroids.view.ViewHelper;

public class PersonalScrollView extends BouncyScrollView {

	/**
	 * Raw heights that init converts with getFitHValue.
	 */
	public static final int EXTRA_HEIGHT = 150;
	public static final int PADDING_TOP = 662;
	public static final int SCROLL_HEIGHT = 568;
	public static final int BG_HEIGHT = 1080;
	public static final int GAP_HEIGHT = 209;

	private Rect rectBg = new Rect();
	private Rect rectMask = new Rect();
	private View titleText;
	private View leftText;
	private View rightText;
	private View viewTitleBar;
	private View mViewHeadBg;
	private View mViewHeadMask;
	private HeadHolder mViewHead;

	private int mOverScrollHeight = 0;
	private int mTitleHeight;
	private int mContentHeight = 0;

	private AutoFitProxy mAutoFitProxy;
	private OnNavChangeListener mNavListener;
	private OnOtherFunctionListener mOtherListener;

	public PersonalScrollView(Context context) {
		super(context);
		init(context);
	}

	public PersonalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Over-scroll is enabled regardless of content size.
		setOverScrollMode(OVER_SCROLL_ALWAYS);

		mAutoFitProxy = new AutoFitProxy(context);
		mTitleHeight = mAutoFitProxy.getFitHValue(EXTRA_HEIGHT);
		mOverScrollHeight = mAutoFitProxy.getFitHValue(SCROLL_HEIGHT);
		mContentHeight = mAutoFitProxy.getFitHValue(PADDING_TOP);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Background and mask bounds are captured once, on the first scroll, and later offsets are
		// applied from these tops.
		if (rectBg.isEmpty()) {
			rectBg.set(mViewHeadBg.getLeft(), mViewHeadBg.getTop(),
					mViewHeadBg.getRight(), mViewHeadBg.getBottom());
		}
		if (rectMask.isEmpty()) {
			rectMask.set(mViewHeadMask.getLeft(), mViewHeadMask.getTop(),
					mViewHeadMask.getRight(), mViewHeadMask.getBottom());
		}

		// gap is how far the scroll has passed the scaled PADDING_TOP, and it is negative before
		// that point.
		int gap = t - mContentHeight;
		scaleTextTitle(gap);
		animBg(t);
		anim(mViewHead.headBuleV, t);
		anim(mViewHead.headData, t);
		anim(mViewHead.headPhoto, t);
		anim(mViewHead.headFlower, t);
		anim(mViewHead.headGold, t);
		anim(mViewHead.headInfo, t);
	}

	/**
	 * alpha动画
	 * 
	 * @param view
	 * @param y
	 */
	private void anim(View view, float y) {
		// Alpha falls linearly as the offset goes negative. With mOverScrollHeight 568, t = -284
		// gives 0.5 and t = -568 gives 0, and deeper offsets go below 0. A positive offset leaves
		// alpha unchanged.
		if (y < 0) {
			ViewHelper
					.setAlpha(view, 1 - Math.abs(y / (mOverScrollHeight * 1f)));
		}
	}

	private void animBg(float y) {
		// Background and mask move down by |y|/1.65 and grow around their centres by
		// |y|/mOverScrollHeight/6.5. For example, y = -568 with height 568 moves them about 344 px
		// and scales them to about 1.154. Mask alpha starts at 0.7 and drops by the same ratio.
		if (y < 0) {
			ViewHelper.setY(mViewHeadBg, (rectBg.top
					- y / 1.65f) * 1f);
			ViewHelper.setY(mViewHeadMask, (rectMask.top
					- y / 1.65f) * 1f);
			float mDistance = Math.abs(y) - mOverScrollHeight;
			ViewHelper.setPivotX(mViewHeadBg, mViewHeadBg.getWidth() / 2);
			ViewHelper.setPivotY(mViewHeadBg, mViewHeadBg.getHeight() / 2);
			ViewHelper.setScaleX(mViewHeadBg, 1 + Math.abs((y)
					/ (mOverScrollHeight * 1f))
					/ 6.5f);
			ViewHelper.setScaleY(mViewHeadBg, 1 + Math.abs((y)
					/ (mOverScrollHeight * 1f))
					/ 6.5f);
			
			ViewHelper.setPivotX(mViewHeadMask, mViewHeadMask.getWidth() / 2);
			ViewHelper.setPivotY(mViewHeadMask, mViewHeadMask.getHeight() / 2);
			ViewHelper.setScaleX(mViewHeadMask, 1 + Math.abs((y)
					/ (mOverScrollHeight * 1f))
					/ 6.5f);
			ViewHelper.setScaleY(mViewHeadMask, 1 + Math.abs((y)
					/ (mOverScrollHeight * 1f))
					/ 6.5f);
			ViewHelper.setAlpha(mViewHeadMask, 0.7f - Math.abs(y / (mOverScrollHeight * 1f)));
		}
	}

	private void scaleTextTitle(int gap) {
		if (gap >= 0) {
			// rate is gap over the scaled title height. Gap 30 of 150 gives 0.2 and a scale of
			// 0.8; from 0.5 upward the scale stays fixed at half and the side texts are hidden.
			float rate = (float) gap / mTitleHeight;
			ViewHelper.setPivotX(viewTitleBar, viewTitleBar.getWidth() / 2);
			// A top-centre pivot makes the bar shrink toward its top edge.
			ViewHelper.setPivotY(viewTitleBar, 0);
			if (rate < 0.5f) {
				ViewHelper.setScaleX(titleText, 1f - rate);
				ViewHelper.setScaleX(leftText, 1f - rate);
				ViewHelper.setScaleX(rightText, 1f - rate);
				ViewHelper.setScaleY(viewTitleBar, 1f - rate);
			} else {
				ViewHelper.setScaleX(titleText, 1 - 0.5f);
				ViewHelper.setAlpha(leftText, 0);
				ViewHelper.setAlpha(rightText, 0);
				ViewHelper.setScaleY(viewTitleBar, 1 - 0.5f);
			}
			// Listeners are notified on every scroll event in this branch, not only when the
			// threshold is crossed.
			if (mNavListener != null) {
				mNavListener.onNavHide();
			}
			if (mOtherListener != null) {
				mOtherListener.onFunctionHide();
			}
		} else {
			// Restores every scale and alpha that the other branch changes.
			ViewHelper.setScaleX(titleText, 1f);
			ViewHelper.setScaleX(leftText, 1f);
			ViewHelper.setScaleX(rightText, 1f);
			ViewHelper.setAlpha(leftText, 1f);
			ViewHelper.setAlpha(rightText, 1f);
			ViewHelper.setScaleY(viewTitleBar, 1f);
			if (mNavListener != null) {
				mNavListener.onNavShow();
			}
			if (mOtherListener != null) {
				mOtherListener.onFunctionShow();
			}
		}
	}

	public void setViewHead(HeadHolder mViewHead) {
		this.mViewHead = mViewHead;
	}

	/**
	 * Caches the bar's three text views; the bar itself is the view scaled vertically.
	 */
	public void setViewTitlebar(SelectivelyTitleBarView mViewTitlebar) {
		this.viewTitleBar = mViewTitlebar;
		titleText = mViewTitlebar.getTitleBar().getTextTitle();
		leftText = mViewTitlebar.getTitleBar().getTextLeft();
		rightText = mViewTitlebar.getTitleBar().getTextRight();
	}

	public void setViewHeadBg(View mViewHeadBg) {
		this.mViewHeadBg = mViewHeadBg;
	}

	public void setViewHeadMask(View mViewHeadMask) {
		this.mViewHeadMask = mViewHeadMask;
	}

	public void setNavListener(OnNavChangeListener mNavListener) {
		this.mNavListener = mNavListener;
	}

	public void setOtherListener(OnOtherFunctionListener mFuncListener) {
		this.mOtherListener = mFuncListener;
	}
}
