/*
 * FrameLayout base that builds a ThemeManager from its context in both constructors and offers an
 * empty updateSkin hook that subclasses can override.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ellenex.util.ThemeManager;

public class SkinnableLayout extends FrameLayout{
	public ThemeManager mThemeManager;
	
	public SkinnableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SkinnableLayout(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mThemeManager = new ThemeManager(context);
	}
	
	public void updateSkin(){
		
	}
}
