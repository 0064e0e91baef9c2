package com.ellenex.ggtalk.ui.voice;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * List scroll listener that asks for the next page when scrolling stops with the list's last row
 * in view. extraNum is the number of rows the list adds after the adapter's (TouchListView's
 * progress footer: 1), so the last row is at position headers + getCount() - 1 + extraNum.
 */
public class UnsetNextPageScroll implements AbsListView.OnScrollListener {

    public interface Callback {
        void getNextPage();
    }

    private BaseAdapter mAdapter;
    private int mExtraNum;
    private Callback mCallback;
    private int mLastVisibleIndex = -1;

    public UnsetNextPageScroll(BaseAdapter adapter, int extraNum, Callback callback) {
        mAdapter = adapter;
        mExtraNum = extraNum;
        mCallback = callback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int headers = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
        // Asks only once scrolling has settled, so a fling past the end asks once. E.g. 1 header,
        // 10 rows and extraNum 1 need last index 11.
        if (scrollState == SCROLL_STATE_IDLE
                && mLastVisibleIndex == headers + mAdapter.getCount() - 1 + mExtraNum) {
            mCallback.getNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row, counting header and footer rows; e.g. first visible 3
        // with 5 rows visible gives 7.
        mLastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
