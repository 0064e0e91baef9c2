/*
 * Abstract contract for each screen's title bar behaviour. It covers which of the left, title and
 * right menus open popups and how each popup list is filled. It also covers how the bar is
 * labelled at the start and after a choice, and how a choice is saved. Type arguments use 0 for
 * left, 1 for title and 2 for right.
 */
package com.ellenex.ggtalk.state;

import android.content.Context;
import android.widget.ListView;

import com.ellenex.ggtalk.view.MenuTitleBarLayout;

public abstract class TitleBarItemState {
	/**
	 * These flags default to true, but the shown subclasses override the isLeftMenu, isTitleMenu
	 * and isRightMenu getters with constants, so the setters do not affect them.
	 */
	private boolean leftMenu = true ;
	private boolean titleMenu = true ;
	private boolean rightMenu = true ;
	
	public abstract void initTitle(MenuTitleBarLayout titlebar , int type) ;

	public abstract void saveIndex(int type ,int position) ;
	
	public abstract void setTitle(MenuTitleBarLayout titlebar ,int type ,int position) ;
	
	public boolean isLeftMenu() {
		return leftMenu;
	}

	public void setLeftMenu(boolean leftMenu) {
		this.leftMenu = leftMenu;
	}

	public boolean isTitleMenu() {
		return titleMenu;
	}

	public void setTitleMenu(boolean titleMenu) {
		this.titleMenu = titleMenu;
	}

	public boolean isRightMenu() {
		return rightMenu;
	}

	public void setRightMenu(boolean rightMenu) {
		this.rightMenu = rightMenu;
	}

	public abstract void setTitleAdapter(ListView listview);
	
	public abstract void setLeftAdapter(ListView listview);
	
	public abstract void setRightAdapter(ListView listview , String[] mRightTitles);
	
	public abstract String[] getTitles(Context context , int type);

	public abstract void updateDrawable(MenuTitleBarLayout titlebar, int type);

}
