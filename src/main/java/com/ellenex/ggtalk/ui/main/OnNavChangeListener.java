/*
 * Two no-argument callbacks, one for each visibility change of the bottom navigation bar;
 * implementers learn only which change happened.
 */
package com.ellenex.ggtalk.ui.main;

/**
 * 
 * 底导航栏显示隐藏回调监听
 *
 */
public interface OnNavChangeListener {
	public void onNavShow();
	public void onNavHide();
}
