package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ellenex.util.ThemeManager;

/**
 * RelativeLayout counterpart of SkinnableLayout: both constructors create a ThemeManager from the
 * context, and updateSkin is an empty hook for subclasses to override.
 */
public class SkinnableRelativelayout extends RelativeLayout {
	public ThemeManager mThemeManager;

	public SkinnableRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SkinnableRelativelayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mThemeManager = new ThemeManager(context);
	}

	public void updateSkin() {

	}
}
