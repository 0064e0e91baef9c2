package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view drawn inside a rounded rectangle or an oval (setCornerRadius, setOval, or the riv_*
 * attributes in a layout), as the library's RoundedImageView; this name is the one the layouts,
 * the adapters and VoiceRoundedImageView use.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	/**
	 * Both constructors pass straight to the library, so code and layouts get the same view.
	 */
	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
