/*
 * Extends the pull-to-zoom list so it also drives paging and an enclosing swipe-refresh layout.
 * Each onScroll records the last visible row's index with header rows discounted, and enables the
 * swipe layout only while the first row sits fully at the top. When scrolling settles to idle,
 * onScrollStateChanged asks the callback for the next page if that recorded index equals the
 * adapter's count. A null adapter, callback or swipe layout just skips the matching step.
 */
package com.ellenex.ggtalk.view.pullzoomview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class VoicePullToZoomListViewEx extends PullToZoomListViewEx {

    public interface Callback {
        void getNextPage();
    }

    private SwipeRefreshLayout mSwipeLayout;
    private BaseAdapter mAdapter;
    private Callback mCallback;
    private int mLastVisibleIndex = -1;
    private int mHeaderNum;

    public VoicePullToZoomListViewEx(Context context) {
        super(context);
    }

    public VoicePullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLayout(SwipeRefreshLayout layout) {
        mSwipeLayout = layout;
    }

    public void setCallback(Callback callback){
        mCallback = callback;
    }

    public void setVoiceAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void setHeaderNum(int headerNum){
        mHeaderNum = headerNum;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mAdapter != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastVisibleIndex == mAdapter.getCount() && mCallback != null) {
            mCallback.getNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Example: firstVisibleItem 5, visibleItemCount 6 and mHeaderNum 1 give 9, which equals a
        // 9-item adapter's count and so marks the row just past its last item.
        mLastVisibleIndex = firstVisibleItem + visibleItemCount - 1 - mHeaderNum;
        if (mSwipeLayout != null)
            mSwipeLayout.setEnabled(false);

        // Pull-to-refresh is only allowed while the list is scrolled to its very top
        if (visibleItemCount > 0 && firstVisibleItem == 0) {
            // A top of zero or more means the first row is not partly scrolled off the top.
            if (view.getChildAt(0).getTop() >= 0 && mSwipeLayout != null) {
                mSwipeLayout.setEnabled(true);
            }
        } else if (totalItemCount > 0 && view.getLastVisiblePosition() == totalItemCount - 1) {
            if (view.getBottom() == view.getChildAt(view.getChildCount() - 1).getBottom()) {
            }
        }
    }
}
