/*
 * Drives the title bar of a user-finding screen, which has three parts: a left menu of five filter
 * choices, a centre menu of two sort orders, and a right-hand "online only" toggle shown as a
 * drawable. Choices are saved through a SharedPreferencesUtil find instance. initTitle reads them
 * back to label the bar, and saveIndex writes them and logs analytics events. The in-memory mRole,
 * mFeature and mOnline match the stored values only after initTitle, saveIndex or the setters have
 * run. Type codes are 0 for left, 1 for title and 2 for right throughout.
 */
package com.ellenex.ggtalk.state;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ListView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.MenuTitleBarLayout;
import com.ellenex.ggtalk.view.PopupAdapter;
import com.ellenex.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public class FindTitleItemState extends TitleBarItemState {
	
	/**
	 * The left and title lists share one adapter, so whichever of setLeftAdapter or
	 * setTitleAdapter ran last decides what setTitle reads.
	 */
	private PopupAdapter mAdapter = null;
	
	private String[] strLeft ;
	private String[] strTitle ;
	private int mRole ;
	private int mFeature ;
	private boolean mOnline ;
	
	private Context mContext = null ;
	
	private SharedPreferencesUtil preUtil ;
	public FindTitleItemState(Context context , long meuid) {
		mContext = context ;
		// The preferences are opened once here, so every read and write in this class goes to the
		// same find store.
		preUtil = SharedPreferencesUtil.newFindPreInstance(mContext) ;
	}
	@Override
	public boolean isLeftMenu() {
		return true;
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
	public void setTitleAdapter(ListView listview) {
		strTitle = getTitles(listview.getContext(), 1);
		mAdapter = new PopupAdapter(listview.getContext(),
				R.layout.item_titlechoose, strTitle, 42);
		listview.setAdapter(mAdapter);

	}

	@Override
	public void setLeftAdapter(ListView listview) {
		strLeft = getTitles(listview.getContext(), 0);
		mAdapter = new PopupAdapter(listview.getContext(),
				R.layout.item_titlechoose, strLeft, 42);
		listview.setAdapter(mAdapter);
	}

	@Override
	public void setRightAdapter(ListView listview, String[] strs) {
	}

	@Override
	public void setTitle(MenuTitleBarLayout titlebar , int type , int position) {
		// The bound check ignores a click index beyond the current adapter's count; type picks
		// which bar text receives the adapter's entry.
		if (mAdapter != null && position < mAdapter.getCount()) {
			switch (type) {
			// 0, left 1, title 2,right
			case 0:
				titlebar.updateLeftText(mAdapter.getItem(position));
				break;
			case 1:
				titlebar.updateTitleText(mAdapter.getItem(position));
				break;
			case 2:
				titlebar.updateRightText(mAdapter.getItem(position));
				break;
			}
		}
	}
	
	public void initTitle(MenuTitleBarLayout titlebar, int type){
		
		switch (type) {
		case 0:
			String[] leftTitleStr = getTitles(titlebar.getContext(), 0) ;
			// A stored filter of 0 to 3 selects the matching left entry; any other value, such as
			// 4, falls to index 4, the custom-filter label.
			int role = preUtil.getFilter()  ;
			setRole(role) ;
			switch (role) {
			case 0:
				titlebar.updateLeftText(leftTitleStr[0]) ;
				break;
			case 1:
				titlebar.updateLeftText(leftTitleStr[1]) ;
				break ;
			case 2:
				titlebar.updateLeftText(leftTitleStr[2]) ;
				break ;
			case 3:
				titlebar.updateLeftText(leftTitleStr[3]) ;
				break ;
			default:
				titlebar.updateLeftText(leftTitleStr[4]) ;  
				break;
			}
			break;
		case 1:
			String[] titles = getTitles(titlebar.getContext(), 1);
			// A stored feature of 2 shows the second sort label (by popularity); 1 or any other
			// value shows the first (by distance).
			int feature = preUtil.getFeature() ;
			setFeature(feature);
			switch (feature) {
			case 2:
				titlebar.updateTitleText(titles[1]);
				break;
			default:
				titlebar.updateTitleText(titles[0]) ;
				break;
			}
			
			break;
		case 2:
			// The right label is always the online-only text; only the drawable shows whether the
			// toggle is on.
			boolean isOnline = preUtil.isOnline() ;
			setOnline(isOnline); 
			if (isOnline) {
				titlebar.setRightDrawable(R.drawable.ic_online_choose, 0 , 0, 0) ; 
			}else {
				titlebar.setRightDrawable(0  , 0, 0, 0) ; 
			}
			titlebar.updateRightText(titlebar.getContext().getString(R.string.OnlineOnly));
			
			break;
			
		}
	}
	
	@Override
	public String[] getTitles(Context context, int type) {
		// Type 0 yields five filter labels and type 1 two sort labels; any other type yields an
		// empty array rather than null.
		String[] strs = new String[0];
		Resources r = context.getResources() ;
		switch (type) {
		case 0:

			strs = new String[] { r.getString(R.string.All), r.getString(R.string.Top) , r.getString(R.string.Bottom),
					r.getString(R.string.Versatile) , r.getString(R.string.CustomFilter) };	
			
			break;
		case 1:
				strs = new String[] {  r.getString(R.string.ByDist),
						r.getString(R.string.ByPop)  };
			
			break;
		default:
			break;
		}
		return strs;
	}

	@Override
	public void saveIndex(int type, int position) {
		switch (type) {
		case 0:
			// Filter positions 0 to 3 are stored as the same role number. Position 4, the custom
			// filter, hits default and leaves mRole and the stored filter unchanged; saveRole can
			// set it instead.
			switch (position) {
			case 0:
				mRole = 0;
				preUtil.setFilter(mRole);
				break;
			case 1:
				MobclickAgent.onEvent(mContext, "Guys_Status_1");
				mRole = 1;
				preUtil.setFilter(mRole);
				break;
			case 2:
				MobclickAgent.onEvent(mContext, "Guys_Status_0");
				mRole = 2;
				preUtil.setFilter(mRole);
				break;
			case 3:
				MobclickAgent.onEvent(mContext, "Guys_Status_05");
				mRole = 3;
				preUtil.setFilter(mRole);
				break;
			default:
				break;
			}
			break;
		case 1:
			// The first entry maps to feature 1 and anything else to 2. For example, position 1
			// stores 2, which initTitle later shows as titles[1].
			mFeature = position == 0 ? 1 : 2 ; 
			preUtil.setFeature(mFeature);
			
			break;
		case 2:
			// The right item is a toggle: position is ignored and the in-memory flag is flipped.
			// The flag must first be loaded by initTitle or updateDrawable so that it matches the
			// stored value.
			mOnline = mOnline ? false : true ; 
			if (mOnline) {
				MobclickAgent.onEvent(mContext, "Guys_Online_On");
			}else {
				MobclickAgent.onEvent(mContext, "Guys_Online_Off");
			}
			preUtil.setOnline(mOnline);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Flips the online flag and logs and stores it the same way as saveIndex type 2, so calling it
	 * right after that toggle restores the previous state.
	 */
	public void undoOnline(){
		this.mOnline=!this.mOnline;
		if (mOnline) {
			MobclickAgent.onEvent(mContext, "Guys_Online_On");
		}else {
			MobclickAgent.onEvent(mContext, "Guys_Online_Off");
		}
		preUtil.setOnline(mOnline);
	}
	
	
	public int getRole() {
		return mRole;
	}
	public void setRole(int role) {
		this.mRole = role;
	}
	
	public void saveRole(int role) {
		this.mRole = role;
		preUtil.setFilter(mRole);
	}
	
	/**
	 * Uses the same index mapping as initTitle type 0, but reads the in-memory mRole instead of
	 * preferences; for example, mRole 7 shows entry 4.
	 */
	public void resetRole(MenuTitleBarLayout titlebar) {
		int role ;
		switch (mRole) {
		case 0:
			role = 0 ;
			break;
		case 1:
			role = 1 ;
			break;
		case 2:
			role = 2 ;
			break;
		case 3:
			role = 3 ;
			break ;
		default:
			role = 4 ;
			break;
		}
		titlebar.updateLeftText(getTitles(titlebar.getContext(), 0)[role]);
	}
	
	public int getFeature() {
		return mFeature;
	}
	public void setFeature(int feature) {
		this.mFeature = feature;
	}
	
	public boolean isOnline() {
		return mOnline;
	}
	public void setOnline(boolean isOnline) {
		this.mOnline = isOnline;
	}
	
	@Override
	public void updateDrawable(MenuTitleBarLayout titlebar, int type) {
		// Only type 2 is handled: it reloads the online flag from preferences into mOnline before
		// choosing the drawable.
		switch (type) {
		case 2:
			boolean isOnline = preUtil.isOnline() ;
			setOnline(isOnline); 
			if (isOnline) {
				titlebar.setRightDrawable(R.drawable.ic_online_choose, 0 , 0, 0) ; 
			}else {
				titlebar.setRightDrawable(0  , 0, 0, 0) ; 
			}
			break;
			
		}
	}
}
