package com.ellenex.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸与设计稿缩放比例
 *
 * <p>
 * The design grid is 1080 by 1920 pixels; the scales are the screen's size over it.
 */
public class ScreenUtil {

	/** 设计稿宽度 */
	public static final float DESIGN_WIDTH = 1080f;
	/** 设计稿高度 */
	public static final float DESIGN_HEIGHT = 1920f;

	/**
	 * A new DisplayMetrics is filled on each call, so every getter reads the display afresh.
	 */
	private static DisplayMetrics getMetrics(WindowManager wm) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** 屏幕宽度(像素) */
	public static int getScreenWidth(WindowManager wm) {
		return getMetrics(wm).widthPixels;
	}

	/** 屏幕高度(像素) */
	public static int getScreenHeight(WindowManager wm) {
		return getMetrics(wm).heightPixels;
	}

	/** 宽度缩放比例: 屏幕宽度 / 1080 */
	public static float getWidthScale(WindowManager wm) {
		// DESIGN_WIDTH is a float, so the division is not truncated: a 720-pixel-wide screen gives
		// 0.667, not 0.
		return getScreenWidth(wm) / DESIGN_WIDTH;
	}

	/** 高度缩放比例: 屏幕高度 / 1920 */
	public static float getHeightScale(WindowManager wm) {
		return getScreenHeight(wm) / DESIGN_HEIGHT;
	}
}
