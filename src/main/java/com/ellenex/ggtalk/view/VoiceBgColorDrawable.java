/*
 * Keeps one lazily created opaque grey ColorDrawable and returns it to every caller. Any change
 * made to it shows everywhere it is used.
 */
package com.ellenex.ggtalk.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class VoiceBgColorDrawable extends ColorDrawable {

	private static VoiceBgColorDrawable mVoiceBgColorDrawable;

	private VoiceBgColorDrawable() {
		super(Color.parseColor("#FFCCCCCC"));

	}

	public static VoiceBgColorDrawable getInstance() {
		if (mVoiceBgColorDrawable == null)
			mVoiceBgColorDrawable = new VoiceBgColorDrawable();
		return mVoiceBgColorDrawable;
	}
}
