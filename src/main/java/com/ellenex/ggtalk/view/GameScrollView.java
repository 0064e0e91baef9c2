/*
 * Turns a RelativeLayout into a vertical pull container around a list. dispatchTouchEvent moves
 * this layout's own scrollY from finger deltas and decides, event by event, whether the list or
 * this view gets the touch. On release it starts a Scroller animation, which computeScroll plays
 * back. Scroll limits come from MIN_Y, mMaxY and mMaxExpand, and setAbsListView must be called
 * before any move, because move handling reads the list. Every scroll change is reported to the
 * Callback, and overScrollBy swaps in a horizontal overscroll limit scaled by screen density.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ellenex.util.AutoFitProxy;

public class GameScrollView extends RelativeLayout {

    private VelocityTracker mVelocityTracker;
    private Scroller mScroller;
    private float mDownY = 0f;
    public static final int MIN_Y = -10;
    private int mMaxY;
    private int mMaxExpand;
    private AbsListView mAbsListView; 
    /**
     * When true the event is consumed here; when false it goes to the children through the
     * superclass.
     */
    private boolean mDigestTouch = true;
    private float mGap = 0f;
    private Context mContext;
    private float mVelocityY;
    
    /**
     * Horizontal overscroll limit in dp, which initBounceDistance turns into pixels.
     */
    private static final int MAX_X_OVERSCROLL_DISTANCE = 100;  
    private int mMaxXOverscrollDistance;
    private int mTouchSlop;
    
    public void setMaxY(int maxY){
        mMaxY = maxY;
    }
    public void setMaxExpand(int max){
        mMaxExpand = max;
    }
    
    public void setAbsListView(ListView absListView){
        mAbsListView = absListView;
    }
    
    private Callback mCallback;
    
    /**
     * This constructor delegates to the attribute constructor with no attributes, so both are
     * ready for touch and computeScroll.
     */
    public GameScrollView(Context context) {
        this(context, null);
    }
    public interface Callback{
        void onScrollChanged(int scrollY);
    }
    public void setCallback(Callback callback){
        mCallback = callback;
    }

    public GameScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScroller = new Scroller(mContext);
        initBounceDistance();
        // The touch slop is AutoFitProxy's value for 1, the smallest per-event finger movement
        // that counts as a drag.
        mTouchSlop = new AutoFitProxy(mContext).getFitHValue(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: 
            // mDownY holds the previous touch Y, not only the down point. Each MOVE resets it, so
            // mGap is the delta since the last event.
            mDownY = ev.getY();
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(ev);
            // A new gesture starts by letting the children see events until a move claims them.
            mDigestTouch = false;
            break;
        case MotionEvent.ACTION_UP:
            // The velocity comes from the last MOVE. A fast upward fling while scrollY is below
            // MIN_Y animates to MIN_Y, since the end is scrollY - (scrollY + 10) = -10.
            if (mVelocityY < -1000){
                if (getScrollY() < MIN_Y){
                    mScroller.startScroll(0, getScrollY(), 0, -(getScrollY()+10), 300);
                    postInvalidate();
                }
            }else if (mVelocityY > 1000){
                if (getScrollY() > mMaxY){
                    mScroller.startScroll(0, getScrollY(), 0, -(getScrollY() - mMaxY), 300);
                    postInvalidate();
                }
            }
            // Any release below mMaxY starts a 600 ms scroll to mMaxY, and startScroll replaces an
            // animation begun just above. For example, scrollY -50 with mMaxY 300 ends up heading
            // to 300, not -10.
            if (getScrollY() < mMaxY){
                mScroller.startScroll(0, getScrollY(), 0, -(getScrollY() - mMaxY), 600);
                postInvalidate();
                mDigestTouch = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:

            mVelocityTracker.addMovement(ev);
            // Units of 1000 give pixels per second, the scale of the ±1000 thresholds used on
            // release.
            mVelocityTracker.computeCurrentVelocity(1000);
            mVelocityY = mVelocityTracker.getYVelocity();

            mGap = ev.getY() - mDownY;
            if (mGap < -mTouchSlop) {
                // Any scrollY at or above MIN_Y jumps to MIN_Y. Below it, the scroll follows the
                // finger but is clamped at MIN_Y: scrollY -50 and mGap -60 give result 10, so
                // scrollBy 40 lands exactly on -10.
                if (getScrollY() >= MIN_Y) {
                    scrollTo(0, MIN_Y);
                } else {
                    float result = getScrollY() - mGap;
                    if (result <= MIN_Y) {
                        scrollBy(0, -(int) mGap);
                    } else {
                        scrollBy(0, -(int)(mGap + (result - MIN_Y)));
                    }
                    mDigestTouch = true;
                }
                View view = mAbsListView.getChildAt(0);
                if (view != null) {
                   // When the list is at its top and this view has reached MIN_Y, the touch is
                   // handed back to the list.
                   if (mAbsListView.getFirstVisiblePosition() == 0 && view.getTop() == 0 ) {
                        if (getScrollY() >= MIN_Y){
                            mDigestTouch = false;
                        }
                    }
                }
            } else if (mGap > mTouchSlop) {
                // A downward drag past the slop acts only when the list is empty or scrolled to
                // its top, so the list scrolls first.
                View view = mAbsListView.getChildAt(0);
                if (view == null || (mAbsListView.getFirstVisiblePosition() == 0 && view.getTop() == 0)) {
                    // A scrollY at or below mMaxY - mMaxExpand snaps to that value; mMaxY 300 and
                    // mMaxExpand 100 hold it at 200. Above that value, the view follows the finger
                    // and consumes the touch.
                    if (getScrollY() <= mMaxY - mMaxExpand) {
                        scrollTo(0, mMaxY - mMaxExpand);
                    } else {
                        scrollBy(0, -(int) mGap);
                        mDigestTouch = true;
                    }
                }
            }
            mDownY = ev.getY();
            break;
        }

        if (!mDigestTouch) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public void computeScroll() {
        // Scroller positions are applied, and the next frame requested, only at or below MIN_Y or
        // above mMaxY - mMaxExpand. For positions in between, neither happens.
        if (mScroller.computeScrollOffset()) {
            int curY = mScroller.getCurrY();
            if (curY <= MIN_Y || curY > mMaxY - mMaxExpand) {
                scrollTo(0, curY);
                postInvalidate();
            }
        }
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the new scrollY, so the callback fires for drags and animations alike.
        if (mCallback != null) {
            mCallback.onScrollChanged(t);
        }
    }
    
    private void initBounceDistance() {
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();  
        // Density scales dp to pixels: density 2.0 gives 200 px.
        mMaxXOverscrollDistance = (int)(metrics.density * MAX_X_OVERSCROLL_DISTANCE); 
    }
    
    @Override  
    protected boolean overScrollBy(int deltaX, int deltaY,  
            int scrollX, int scrollY,  
            int scrollRangeX, int scrollRangeY,  
            int maxOverScrollX, int maxOverScrollY,  
            boolean isTouchEvent) {  
        // Only the horizontal limit is replaced; the vertical limit is passed through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,  
                mMaxXOverscrollDistance, maxOverScrollY, isTouchEvent);  
    } 
}
