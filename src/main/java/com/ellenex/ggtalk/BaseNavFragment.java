package com.ellenex.ggtalk;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.ellenex.ggtalk.ui.main.OnNavChangeListener;

/**
 * Base of the tab fragments shown by MainActivity: holds the host's bottom-nav listener, the
 * velocity helpers the tabs use for flings, and the reset/refresh calls of the host.
 */
public abstract class BaseNavFragment extends BaseFragment {

    // 底导航栏显示隐藏回调，由宿主Activity实现
    protected OnNavChangeListener mHideListener;

    protected VelocityTracker mVelocityTracker;
    protected float mVelocityX, mVelocityY;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host of every tab is MainActivity, which implements OnNavChangeListener.
            mHideListener = (OnNavChangeListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the host's name, so a wrong host fails at attach time rather than
            // later.
            throw new ClassCastException(activity.toString()
                    + " must implement OnNavChangeListener");
        }
    }

    /**
     * Obtains the tracker lazily on the first event of a gesture and adds every event after it, so
     * velocity is computed over the whole gesture until releaseVelocityTracker.
     */
    public void acquireVelocityTracker(final MotionEvent event) {
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * Recycles the tracker and nulls it, so the next acquireVelocityTracker obtains a fresh one; a
     * second call does nothing.
     */
    public void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Brings the title bar back to full size and shows the nav; subclasses also scroll their
     * content back to the top.
     */
    public void resetView() {
        if (mTitleBar != null) {
            mTitleBar.animTitleBarOut();
        }
        if (mHideListener != null) {
            mHideListener.onNavShow();
        }
    }

    /**
     * Reloads the tab for the current login user, e.g. after the account is switched.
     */
    public abstract void refreshView();
}
