/*
 * Shows a read-only list of users handed in by the caller and opens a user's profile when a row is
 * tapped. onCreate takes the type and a parcelable User list from the intent. It turns the list
 * into MessageItem rows with generateMsgItem and binds them through a UserListAdapter in mode 7.
 * The list sits under an animated title bar, so its top padding is kept at the scaled title height
 * and set again after each bar animation. A swipe listener keeps at most one row slid open.
 */
package com.ellenex.ggtalk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.UserListAdapter;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.ui.main.OnNavChangeListener;
import com.ellenex.ggtalk.ui.talk.AllTalkAdapter;
import com.ellenex.ggtalk.ui.talk.MessageItem;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.SlideView;
import com.ellenex.ggtalk.view.SwipeDismissListView;
import com.ellenex.util.StringUtil;
import com.ellenex.util.Utils;

import java.util.ArrayList;

/**
 * 获取鲜花列表
 */
public class DataAlreadyHaveListActivity extends BaseActivity implements
		OnNavChangeListener, SlideView.OnSlideListener, INotificationListener,
		SelectivelyTitleBarView.OnTitleBarAnimListener, AllTalkAdapter.OnOperateListener,
		AdapterView.OnItemClickListener {

	/**
	 * The only list type handled; it is also the default when the intent carries no type.
	 */
	public static final int DATA_TYPE1 = 1 ;//鲜花
	
	private SwipeDismissListView mListView;

	private int mTitleHeight;
	
	private ArrayList<MessageItem> mListData;
	private int mType = DATA_TYPE1 ;
	private UserListAdapter mAdapter;
	private ArrayList<User> mListSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent!= null) {
			mType = intent.getIntExtra("type", DATA_TYPE1) ;
			mListSource = intent.getParcelableArrayListExtra("data") ;
		}
		
		// Without a user list the activity closes before any layout is set, so no view fields are
		// set up.
		if (mListSource == null) {
			finishAnim() ;
			return ;
		}
		
		

		// The auto-fit proxy scales 150 to the screen. The result becomes the list's top padding,
		// so the first row starts below the title bar.
		mTitleHeight = mAutoFitProxy.getFitHValue(150);

		setContentView(R.layout.activity_data_list);
		findView();
		autoFit();
		setListener();
		mListData = new ArrayList<MessageItem>();
		// Only this type builds mAdapter; for any other type it stays null and the list is given
		// no adapter.
		if (mType == DATA_TYPE1) {
			mTitleBar.getTitleBar().getTextTitle().setText("列表");
			mAdapter = new UserListAdapter(this, mListData, this);
			mAdapter.setType(7);
			getFlowerSenderData();
		}
		mListView.setAdapter(mAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView() {
		mListView = (SwipeDismissListView) findViewById(R.id.datalist_list);
		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.datalist_titlebarview);
		mTitleBar.getTitleBar().setRightClickable(false);
		// The list gets the title bar so that scrolling can drive the bar's show and hide
		// animation.
		mListView.setTitleBar(mTitleBar);
	}

	private void autoFit() {
		mListView.setPadding(0, mTitleHeight, 0, 0);
	}

	private void setListener() {
		mListView.setOnItemClickListener(this);
		mTitleBar.setOnTitleBarAnimListener(this);
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishAnim();
					}
				});
	}

	
	/**
	 * Builds the rows from the intent's data synchronously, so the loading indicator is shown and
	 * hidden within this one call.
	 */
	private void getFlowerSenderData() {
		mTitleBar.getTitleBar().showLoading();
		mListData.clear() ;
		mListData.addAll(generateMsgItem(mListSource, this, 1));
		mAdapter.notifyDataSetChanged();
		mTitleBar.getTitleBar().finishLoading();
	}

	@Override
	public void onNavShow() {
	}

	@Override
	public void onNavHide() {

	}

	@Override
	public int excute(int notificationCode, int errcode,
			String errdescription, int seq, long arg, Object params) {
		// Only hides the loading indicator and returns 0; the list does not change.
		mTitleBar.getTitleBar().finishLoading();
		MessageArgument msgArg = (MessageArgument) params;
		int i = (int) msgArg.arg1;
		return 0;
	}

	@Override
	public void onOpearte(int position, int type) {
		int size = mListData.size();
		// Empty lists and out-of-range positions are ignored. Of the operation types, only 2 has
		// an effect: it shows the progress dialog.
		if (0 == size || position >= size) {
			return;
		}
		final User user = mListData.get(position).user;
		switch (type) {
		case 2:
			mProgressDialog.show();
			break;
		}
	}

	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onSlide(View view, int status) {
		// Collapses the previously opened row when a different row reports a slide, then remembers
		// the new row once it reaches status 2.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		// 2: 滑开状态
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	public void onTitleBarAnimFinish(boolean show, boolean scale) {
		// After a non-scaling animation that hid the bar, the list scrolls back to the top if the
		// first row is at most half scrolled past the padding. For example, padding 150, row top
		// 100 and height 120 give 50 <= 60, so it scrolls to position 0.
		if (!scale) {
			if (mListView.getFirstVisiblePosition() == 0 && !show) {
				View firstVisibleItem = mListView.getChildAt(0);
				if (firstVisibleItem != null
						&& mListView.getPaddingTop()
								- firstVisibleItem.getTop() <= firstVisibleItem
								.getHeight() / 2) {
					mListView.smoothScrollToPosition(0);
				}
			}
			mListView.setPadding(0, mTitleHeight, 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent2 = new Intent(this, OtherActivity.class);
		// The position indexes mListData directly, and the whole User is passed as the "User"
		// extra.
		intent2.putExtra("User", mListData.get(position).user);
		startActivityAnim(intent2);
	}

	public static ArrayList<MessageItem> generateMsgItem(ArrayList<User> listData, Context context, int flag) {
		ArrayList<MessageItem> listItem = null;
		// A null list or context yields an empty list, never null.
		if (listData == null || context == null) {
			listItem = new ArrayList<MessageItem>();
			return listItem;
		}

		listItem = new ArrayList<MessageItem>();
		for (int i = 0; i < listData.size(); i++) {
			User user = listData.get(i);
			user.getAccount().getUserid();
			Photo photo = user.getUserProfile().getMainHeadPhoto();
			// Sets the main head photo's size to 150 by 150 before its URL is read into the row.
			photo.setWidth(150);
			photo.setHeight(150);
			MessageItem item = new MessageItem();
			item.user = user;
			item.flagFresh = Utils.getFreshVisiable(user
					.getUserProfile().getFreshBeautyManFlag());
			item.flagVip = Utils.getVipVisiable(user.getAccount()
					.getAccountType());
			item.imgHead = photo.getImgurl();
			item.textName = user.getUserProfile().getNickname();
			item.textContent = StringUtil.getBaseInfo(context, user
					.getUserProfile().getRole(), user.getUserProfile().getAge(),
					user.getUserProfile().getHeight(), user.getUserProfile()
							.getWeight());
			// For each row, the relation type is looked up in the relationship chain of the user
			// who is currently logged in.
			item.relationType = UserManager.shareInstance()
					.getCurrentLoginUser().getRelationshipChain()
					.getRelationWithSomeBody(user.getAccount().getUserid());
			listItem.add(item);	
		}
		return listItem;
	}

}
