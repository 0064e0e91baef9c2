/*
 * Shows one user's relation list: followed users (type 2), fans (type 3), or the lover list (types
 * 7 and 8, both drawn with adapter type 7). onCreate needs a User parcelable under "User" and
 * finishes at once without it. Each getXxxData call asks the user's relationship chain for data
 * with this activity as listener. A zero return fills the list at once from the chain's cache.
 * Later replies arrive in excute, keyed by notification code and a list code in
 * MessageArgument.arg1. Row actions (unfollow) and swipe state arrive through the adapter's and
 * SlideView's callbacks.
 */
package com.ellenex.ggtalk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.ui.main.OnNavChangeListener;
import com.ellenex.ggtalk.ui.talk.AllTalkAdapter;
import com.ellenex.ggtalk.ui.talk.MessageItem;
import com.ellenex.ggtalk.ui.talk.TalkFragment;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.SlideView;
import com.ellenex.ggtalk.view.SwipeDismissListView;
import com.ellenex.util.Toasts;

import java.util.ArrayList;

/**
 * 显示列表的Activity.类型为关注、被关注、匹配相关列表显示
 * 
 */
public class DataListActivity extends BaseActivity implements
		OnNavChangeListener, SlideView.OnSlideListener, INotificationListener,
		SelectivelyTitleBarView.OnTitleBarAnimListener,
		AllTalkAdapter.OnOperateListener, AdapterView.OnItemClickListener {

	/**
	 * List kind taken from the "type" extra; 2 when the extra is missing.
	 */
	private int mType = 2;
	private SwipeDismissListView mListView;
	private ArrayList<MessageItem> mListData;
	private AllTalkAdapter mAdapter;
	/** 当前选中的用户数据 */
	private User mCurrentUser = null;
	/** titlebar的高度 ，自适应屏幕后得到*/
	private int mTitleHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			mType = intent.getIntExtra("type", 2);
			mCurrentUser = intent.getParcelableExtra("User");
		}
		if (mCurrentUser == null) { // 未获取到用户数据时
			this.finishAnim();
			return;
		}		
		// Computed before the layout is set because autoFit and onTitleBarAnimFinish both use it
		// as the list's top padding.
		mTitleHeight = mAutoFitProxy.getFitHValue(150);
		
		setContentView(R.layout.activity_data_list);
		findView();
		autoFit();
		setListener();

		mListData = new ArrayList<MessageItem>();
		if (mType == 2) { // 关注
			mTitleBar.getTitleBar().getTextTitle()
					.setText(getString(R.string.Follow));
			mAdapter = new AllTalkAdapter(DataListActivity.this,
					mListData, this, this);
			mAdapter.setType(2);
			User userLogin = UserManager.shareInstance()
					.getCurrentLoginUser();
			// Rows get the operate (unfollow) control only when the list is the logged-in user's
			// own follow list, matched by user id.
			if (userLogin != null && mCurrentUser != null) {
				if (userLogin.getAccount().getUserid() == mCurrentUser
						.getAccount().getUserid()) {
					mAdapter.setOperate(true);
				} else {
					mAdapter.setOperate(false);
				}
			}
			getFocusData();
		} else if (mType == 3) { // 粉丝
			mTitleBar.getTitleBar().getTextTitle()
					.setText(getString(R.string.Fans));
			mAdapter = new AllTalkAdapter(DataListActivity.this,
					mListData, this);
			mAdapter.setType(3);
			getFansData();
		} else if (mType == 7) { // 喜欢列表
			mTitleBar.getTitleBar().getTextTitle().setText("列表");
			mAdapter = new AllTalkAdapter(DataListActivity.this,
					mListData, this);
			mAdapter.setType(7);
			getMatchData();
		} else if (mType == 8) {
			mTitleBar.getTitleBar().getTextTitle().setText("列表");
			mAdapter = new AllTalkAdapter(DataListActivity.this,
					mListData, this);
			mAdapter.setType(7);
			getMatchData();
		}
		// Each branch above creates mAdapter; any other type value leaves it null here.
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
		// Lets the list drive the title bar's hide and show animation while scrolling.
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
				DataListActivity.this.finishAnim();
			}
		});
	}

	/**
	 * 请求关注数据
	 */
	private void getFocusData() {
		mTitleBar.getTitleBar().showLoading();
		if (mCurrentUser != null) {
			// A zero result means cached idols are shown now; otherwise the loading indicator
			// stays until excute calls finishLoading.
			int result = mCurrentUser.getRelationshipChain()
					.ReqRelationMyIdols(this);
			if (result == 0) {
				mListData.clear();
				mListData.addAll(TalkFragment.generateMsgItem(mCurrentUser
						.getRelationshipChain().getMyidols(), this,
						2));
				mAdapter.notifyDataSetChanged();
				mTitleBar.getTitleBar().finishLoading();
			}
		}
	}

	/**
	 * 请求粉丝数据
	 */
	private void getFansData() {
		mTitleBar.getTitleBar().showLoading();
		if (mCurrentUser != null) {
			int result = mCurrentUser.getRelationshipChain()
					.ReqRelationFans(this);
			if (result == 0) {
				mListData.clear();
				mListData.addAll(TalkFragment.generateMsgItem(mCurrentUser
						.getRelationshipChain().getFans(), this,
						3));
				mAdapter.notifyDataSetChanged();
				mTitleBar.getTitleBar().finishLoading();
			}
		}
	}

	/**
	 * 请求匹配类型数据
	 */
	private void getMatchData() {
		mTitleBar.getTitleBar().showLoading();
		if (mCurrentUser != null) {
			int result = mCurrentUser.getRelationshipChain()
					.ReqRelationLoverList(this);
			if (result == 0) {
				mListData.clear();
				mListData.addAll(TalkFragment.generateMsgItem(mCurrentUser
						.getRelationshipChain().getLoverlist(), this,
						7));
				mAdapter.notifyDataSetChanged();
				mTitleBar.getTitleBar().finishLoading();
			}
		}
	}

	@Override
	public void onNavHide() {
	}

	@Override
	public void onNavShow() {
	}

	@Override
	public int excute(int notificationCode, int errcode,
			String errdescription, int seq, long arg, Object params) {
		mTitleBar.getTitleBar().finishLoading();
		// arg1 says which list the reply is for: 8 follow list, 4 fans, 64 lover list. Each is
		// used only when it matches this screen's mType.
		int typeCode = (int) ((MessageArgument) params).arg1;
		if (notificationCode == 20008) {
			if (errcode == 0) {
				ArrayList<Relation> listData = null;
				if (typeCode == 8) {
					if (mType == 2) {
						listData = mCurrentUser.getRelationshipChain()
								.getMyidols();
						// An empty or missing list shows the no-data toast and returns before the
						// adapter is touched.
						if (listData == null || listData.size() == 0) {
							Toasts.showToast(DataListActivity.this,
									R.string.NoData, 0);
							return 0;
						}
					}
				} else if (typeCode == 4) {
					if (mType == 3) {
						listData = mCurrentUser.getRelationshipChain()
								.getFans();
						if (listData == null || listData.size() == 0) {
							Toasts.showToast(DataListActivity.this,
									R.string.NoData, 0);
							return 0;
						}
					}
				} else if (typeCode == 64) {
					if (mType == 7 || mType == 8) {
						listData = mCurrentUser.getRelationshipChain()
								.getLoverlist();
						if (listData == null || listData.size() == 0) {
							Toasts.showToast(DataListActivity.this,
									R.string.NoData, 0);
							return 0;
						}
					}
				}
				// Adds the converted rows to those already in mListData, using item type -1 in
				// place of the mType-specific type used by the getXxxData methods.
				mListData.addAll(TalkFragment.generateMsgItem(listData,
						this, -1));
				mAdapter.notifyDataSetChanged();
			}
		} else if (notificationCode == 20006) {
			if (mType == 2) {
				mProgressDialog.dismiss();
				if (errcode == 0) {
					Toasts.showToast(DataListActivity.this,
							R.string.FollowedCancel, 0);
					ArrayList<Relation> listData = mCurrentUser
							.getRelationshipChain().getMyidols();
					// The list is rebuilt from the chain's updated idols, so the unfollowed user
					// drops out.
					mListData.clear();
					mListData.addAll(TalkFragment.generateMsgItem(
							listData, this, -1));
					mAdapter.notifyDataSetChanged();
				} else if (errcode == 5) { // 已达上限不能关注
					Toasts.showToast(DataListActivity.this,
							R.string.FollowExceed, 0);
				}
			}
		}
		return 0;
	}

	@Override
	public void onOpearte(int position, int type) {
		int size = mListData.size();
		// Guards against a stale position from a row that was removed after its button was drawn.
		if (size == 0 || position >= size) {
			return;
		}
		User user = mListData.get(position).user;
		switch (type) {
		case 2:
			mProgressDialog.show();
			// Relation code 2 is passed to the modify call; the reply comes back as notification
			// 20006.
			mCurrentUser.reqModifyIdol(2,
					user.getAccount().getUserid(), this);
			break;
		}
	}

	private SlideView mLastSlideViewWithStatusOn;

	/**
	 * Keeps at most one row slid open: any other row that moves closes the previous one. A status
	 * of 2 marks the new open row.
	 */
	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	public void onTitleBarAnimFinish(boolean start, boolean isScale) {
		if (!isScale) {
			if (mListView.getFirstVisiblePosition() == 0 && !start) {
				View view = mListView.getChildAt(0);
				if (view != null) {
					// Snaps to the top when the first row is covered by at most half its height,
					// e.g. padding 150, row top 110, height 100: 40 <= 50 scrolls; row top 90
					// gives 60 and does not.
					if ((mListView.getPaddingTop() - view.getTop()) <= (view
							.getHeight() / 2)) {
						// 判断滑动慢动回弹的是否刚好滑到顶部，若是则自动滑动到顶部
						mListView.smoothScrollToPosition(0);
					}
				}
			}
			// Restores the title-bar gap after the animation, which may have changed the padding.
			mListView.setPadding(0, mTitleHeight, 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(DataListActivity.this,
				OtherActivity.class);
		// Opens the tapped user's page, passing the same "User" extra key this activity reads.
		intent.putExtra("User", mListData.get(position).user);
		this.startActivityAnim(intent);
	}
}
