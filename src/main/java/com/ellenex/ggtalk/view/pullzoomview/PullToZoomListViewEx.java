package com.ellenex.ggtalk.view.pullzoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List with a header that zooms while the list is pulled down past its top, as the library's
 * PullToZoomListViewEx, under this package's IPullToZoom.
 */
public class PullToZoomListViewEx extends com.ecloud.pulltozoomview.PullToZoomListViewEx
        implements IPullToZoom<ListView> {

    /**
     * Only constructors are added here; all pull and zoom handling is the library class's own.
     */
    public PullToZoomListViewEx(Context context) {
        super(context);
    }

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
