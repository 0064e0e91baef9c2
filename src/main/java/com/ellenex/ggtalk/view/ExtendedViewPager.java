package com.ellenex.ggtalk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of zoomable photos. ViewPager asks each page's canScrollHorizontally before it takes a
 * drag, and TouchImageView answers it, so a zoomed photo pans to its edge before the page turns.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		// No logic of its own: the choice between paging and panning rests on each page's
		// canScrollHorizontally.
		super(context, attrs);
	}
}
