/*
 * Title bar state with only a centre menu, which lists four relationship lists. setTitleAdapter
 * fills the popup from getTitles, and setTitle copies the chosen entry into the title text.
 * initTitle starts the title on the first entry. Nothing is saved, because saveIndex and
 * updateDrawable do nothing.
 */
package com.ellenex.ggtalk.state;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ListView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.MenuTitleBarLayout;
import com.ellenex.ggtalk.view.PopupAdapter;

public class TalkTitleItemState extends TitleBarItemState {

	private PopupAdapter mAdapter = null;
	
	public TalkTitleItemState() {
		
	}

	@Override
	public boolean isLeftMenu() {
		return false;
	}

	@Override
	public boolean isTitleMenu() {
		return true;
	}

	@Override
	public boolean isRightMenu() {
		return false;
	}

	@Override
	public void setTitle(MenuTitleBarLayout titlebar, int type,
			int position) {
		// Only type 1 is acted on; left and right types, and positions past the adapter's count,
		// change nothing.
		if (mAdapter != null && position < mAdapter.getCount()) {
			switch (type) {
			case 1:
				titlebar.updateTitleText(mAdapter.getItem(position));
				break;
			}
		}
	}

	@Override
	public void setTitleAdapter(ListView listview) {
		String[] str = getTitles(listview.getContext(), 1) ;
		mAdapter = new PopupAdapter(listview.getContext(), R.layout.item_titlechoose, str, 42) ;
		listview.setAdapter(mAdapter);
	}

	@Override
	public void setLeftAdapter(ListView listview) {
		
	}

	@Override
	public void setRightAdapter(ListView listview, String[] strs) {
	}

	@Override
	public String[] getTitles(Context context, int type) {
		Resources r = context.getResources() ;
		String[] str = {r.getString(R.string.List), r.getString(R.string.FollowedList),r.getString(R.string.Fans),r.getString(R.string.VisitorList)} ;
		return str;
	}

	@Override
	public void initTitle(MenuTitleBarLayout titlebar, int type) {
		
		switch (type) {
		
		case 1 :
			titlebar.updateTitleText(titlebar.getContext().getString(R.string.List));
			break;
		default:
			break;
		}
		
	}

	@Override
	public void saveIndex(int type, int position) {

	}

	@Override
	public void updateDrawable(MenuTitleBarLayout titlebar, int type) {

	}

}
