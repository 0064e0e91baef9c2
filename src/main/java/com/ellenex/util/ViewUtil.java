/*
 * Puts the swipe progress spinner between titleHeight and twice that in pixels (e.g. 48 gives 48
 * to 96) and cycles four fixed ARGB colours.
 */
package com.ellenex.util;

import android.support.v4.widget.SwipeRefreshLayout;

public class ViewUtil {
	/**
	 * 初始化下拉刷新视图  
	 * 
	 * */
	public static void initSwipeLayout(SwipeRefreshLayout swipeLayout, int titleHeight) {
		//设置进度位置  
		swipeLayout.setProgressViewOffset(false, titleHeight, titleHeight * 2);
		//设置下拉加载颜色  
		swipeLayout.setColorSchemeColors(0xFF00DDFF, 0xFFFFBB33, 0xFF99CC00, 0xFFFF4444);
	}
}
