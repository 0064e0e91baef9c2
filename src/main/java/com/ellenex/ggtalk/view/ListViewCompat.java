/*
 * Extends ListView so each row can be slid horizontally. Every touch event is forwarded to the
 * SlideView row found on ACTION_DOWN. The list's own scrolling and click handling are skipped
 * while the gesture is mainly horizontal or that row is slid open.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

public class ListViewCompat extends ListView {

    private static final String TAG = "ListViewCompat";
    private static final int SCROLLING_X = 1;
    private static final int SCROLLING_Y = 2;

    private SlideView mFocusedItemView;
    private float lastX;
    private float lastY;
    /**
     * The scaled paging touch slop, in pixels, is the movement needed before a gesture counts as
     * horizontal.
     */
    private int touchSlop;
    private int touchState;

    public ListViewCompat(Context context) {
        super(context);
        init(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(conf);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                lastX = x;
                lastY = y;
                int position = pointToPosition(x, y);
                // A down point outside every row leaves mFocusedItemView pointing at the
                // previously touched row.
                if (position != AdapterView.INVALID_POSITION) {
                    // The touched row itself is the SlideView, whatever item type the adapter holds.
                    View row = getChildAt(position - getFirstVisiblePosition());
                    mFocusedItemView = row instanceof SlideView ? (SlideView) row : null;
                }
            }
            default:
                break;
        }

        // The distances are measured from the last point passed to ListView. lastX and lastY
        // change only in the else branch, so dx keeps growing while events are withheld.
        float dx = Math.abs(ev.getX() - lastX);
        float dy = Math.abs(ev.getY() - lastY);

        if (mFocusedItemView != null) {
            mFocusedItemView.onRequireTouchEvent(ev);
        }
        // For example, with a slop of 16, dx 20 and dy 5, the event is withheld, so the list
        // neither scrolls vertically nor clicks the item. The event is also withheld while the row
        // stays slid more than the slop.
        if ((dx > touchSlop && dx > dy) || (mFocusedItemView != null && mFocusedItemView.getScrollX() > touchSlop)) {
            return false;
        } else {
            lastX = ev.getX();
            lastY = ev.getY();
            return super.onTouchEvent(ev);
        }
    }


}
