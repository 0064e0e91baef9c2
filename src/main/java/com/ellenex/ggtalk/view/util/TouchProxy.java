/*
 * Turns a stream of touch events into show/hide decisions for a title bar and a navigation
 * listener. onTouchEvent feeds each event into a lazily obtained VelocityTracker and keeps the
 * last Y position in mCurY. On each move it compares the offset since the previous event and the
 * vertical speed against fixed thresholds. The tracker is recycled on ACTION_UP. Subclasses decide
 * when the first item counts as visible and whether the title bar may slide in, while setTitleBar
 * and setHideListener supply the targets, either of which may be null.
 */
package com.ellenex.ggtalk.view.util;

import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.ellenex.ggtalk.ui.main.OnNavChangeListener;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;

public abstract class TouchProxy {

    /**
     * Y of the previous DOWN or MOVE event; protected so subclasses can read it after this handler
     * has updated it.
     */
    protected float mCurY = 0f;
    /**
     * Last vertical speed in pixels per second taken during a MOVE; negative means the finger
     * moves up. ACTION_UP reads this stored value rather than computing a fresh one.
     */
    private float mVelocityY = 0;
    private VelocityTracker mVelocityTracker;
    private AnimationDrawable mAnimDrawable;// 动画

    private OnNavChangeListener mHideListener;

    private SelectivelyTitleBarView mTitleBar;

    public void onTouchEvent(MotionEvent ev) {
        acquireVelocityTracker(ev);
        final VelocityTracker verTracker = this.mVelocityTracker;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Units of 1000 give pixels per second, the scale the -500 and 1500 thresholds are
                // measured in.
                verTracker.computeCurrentVelocity(1000);
                mVelocityY = verTracker.getYVelocity();

                // Offset from the previous event, not from touch-down, because mCurY is reset at
                // the end of every move. Example: previous Y 300 and now 310 gives gap 10, above
                // 5, a downward drag; now 295 gives -5, an upward drag.
                float gap = ev.getY() - mCurY;
                if (gap > 5) {
                    // 下滑放行
                    if (getFirstVisibleZeroPosition()) {// 容器第一条item可见
                        animTextTitleOut();
                        if (mHideListener != null) {
                            mHideListener.onNavShow();
                        }
                    }
                } else if (gap < 0) {
                    if (mVelocityY < -200) {
                    }

                    // Upward moves slower than 500 px/s leave the title bar alone; velocity -300
                    // does nothing, while -800 slides the title in.
                    if (mVelocityY < -500) {
                        // 中速上滑
                        animTextTitleIn();
                        if (mHideListener != null) {
                            mHideListener.onNavHide();
                        }
                    }
                }

                mCurY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Released before the checks below, which use only the stored mVelocityY; the next
                // DOWN obtains a new tracker.
                releaseVelocityTracker();

                if (mVelocityY < -1000) {

                }

                // A downward fling faster than 1500 px/s reveals the title bar and navigation even
                // when the first item is not visible.
                if (mVelocityY > 1500) {// 中速下滑
                    animTextTitleOut();
                    if (mHideListener != null) {
                        mHideListener.onNavShow();
                    }
                }
                break;
        }
    }

    /**
     * Obtains a tracker on first use after a release and records every event, including the UP
     * that then releases it.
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

    protected abstract boolean getFirstVisibleZeroPosition();

    /**
     * The listener's onNavHide is called even when the title bar is null or isTitleNeedAnimIn
     * returns false; only the slide-in animation is gated.
     */
    protected void animTextTitleIn() {
        if (mTitleBar != null) {
            if (isTitleNeedAnimIn()) {
                mTitleBar.animTitleBarIn();
            }
        }
        if (mHideListener != null) {
            mHideListener.onNavHide();
        }
    }

    // 子类必须实现
    protected abstract boolean isTitleNeedAnimIn();

    private void animTextTitleOut() {
        if (mTitleBar != null) {
            mTitleBar.animTitleBarOut();
        }
    }

    public void setTitleBar(SelectivelyTitleBarView titleBar) {
        this.mTitleBar = titleBar;
    }

    public SelectivelyTitleBarView getTitleBar() {
        return mTitleBar;
    }

    public void setHideListener(OnNavChangeListener hideListener) {
        this.mHideListener = hideListener;
    }

}
