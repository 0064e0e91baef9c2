package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng social SDK (not served): an image to share, from a drawable. */
public class UMImage implements UMediaObject {
	private final int mResId;

	public UMImage(Context context, int resId) {
		mResId = resId;
	}
}
