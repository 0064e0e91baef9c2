/*
 * Touch proxy for a list that also slides the title bar in on any upward move, with no velocity
 * threshold, once the list has scrolled past its first row.
 */
package com.ellenex.ggtalk.view.util;

import android.view.MotionEvent;

public class VoiceDetailListViewTouchProxy extends ListViewTouchProxy {

	@Override
	public void onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float gap = ev.getY() - mCurY;
			if (gap < 0) {
				animTextTitleIn();
			}
			break;
		}

	}

	@Override
	protected boolean isTitleNeedAnimIn() {
		// Position 0 visible gives false, so the title bar stays hidden; position 1 or higher
		// gives true.
		if (mListView.getFirstVisiblePosition() >= 1) {
			return true;
		} else {
			return false;
		}
	}

}
