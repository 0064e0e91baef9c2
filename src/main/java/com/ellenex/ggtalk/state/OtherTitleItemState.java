/*
 * Title bar state for screens with only a right-hand menu, whose entries the caller supplies.
 * setRightAdapter fills the popup list from the given array. setTitles stores labels that
 * getTitles returns whatever its arguments. initTitle labels the right item with the "More" text,
 * and the remaining overrides do nothing.
 */
package com.ellenex.ggtalk.state;

import android.content.Context;
import android.widget.ListView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.MenuTitleBarLayout;
import com.ellenex.ggtalk.view.PopupAdapter;

public class OtherTitleItemState extends TitleBarItemState {
	private PopupAdapter mAdapter = null;
	private String[] rightStrs ;
	@Override
	public boolean isLeftMenu() {
		return false;
	}

	@Override
	public boolean isTitleMenu() {
		return false;
	}

	@Override
	public boolean isRightMenu() {
		return true;
	}

	@Override
	public void setTitleAdapter(ListView listview) {

	}

	@Override
	public void setLeftAdapter(ListView listview) {

	}

	@Override
	public void setRightAdapter(ListView listview, String[] strs) {
		mAdapter = new PopupAdapter(listview.getContext(),R.layout.item_titlechoose, strs, 42);
		listview.setAdapter(mAdapter);
	}

	@Override
	public String[] getTitles(Context context, int type) {
		
		// Returns null until setTitles has been called; context and type are ignored.
		return rightStrs;
	}
	
	public void setTitles(String[] rightTitles) {
		
		this.rightStrs = rightTitles ;
		
	}
	
	public void initTitle(MenuTitleBarLayout titlebar ,int type) {
		
		switch (type) {
			case 2:
				titlebar.updateRightText(titlebar.getContext().getString(R.string.More));
				break;
		default:
			break;
		}
		
	}

	@Override
	public void saveIndex(int type, int position) {

	}

	@Override
	public void setTitle(MenuTitleBarLayout titlebar, int type, int position) {

	}

	@Override
	public void updateDrawable(MenuTitleBarLayout titlebar, int type) {

	}

}
