package com.ellenex.ggtalk.view;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * One tag of a TagListView: its title as text, checked or not. A tap toggles the checked state
 * only while checking is enabled.
 */
public class TagView extends CompoundButton {

	private boolean mCheckEnable = true;

	public TagView(Context context) {
		super(context);
	}

	public void setCheckEnable(boolean checkEnable) {
		mCheckEnable = checkEnable;
	}

	@Override
	public void toggle() {
		// When disabled, a tap still clicks and listeners still fire, but the checked state stays.
		if (mCheckEnable) {
			super.toggle();
		}
	}
}
