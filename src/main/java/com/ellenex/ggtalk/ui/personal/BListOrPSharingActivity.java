/*
 * Shows the logged-in user's blacklist or the list of people they share a private album with,
 * chosen by the intent's "type" extra (5 or 6), and lets the user unban a person or stop sharing
 * with them. onCreate requests the chosen list and passes this activity as the listener. excute
 * receives notifications, rebuilds mListData through TalkFragment.generateMsgItem from the
 * relationship chain's cached lists, and refreshes the adapter. Row actions reach onOpearte, which
 * sends unban or cancel-share requests; their results come back through excute.
 */
package com.ellenex.ggtalk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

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

import java.util.ArrayList;

public class BListOrPSharingActivity extends BaseActivity implements OnNavChangeListener, SlideView.OnSlideListener,
		AdapterView.OnItemClickListener, INotificationListener, SelectivelyTitleBarView.OnTitleBarAnimListener,
		AllTalkAdapter.OnOperateListener {

	/**
	 * Scaled title bar height, re-applied as the list's top padding after each non-scaling title
	 * bar animation; for example, with mScaleH 1.5 this is 225 px.
	 */
	private int mTitleHeight;
	private SwipeDismissListView mListView;

	/**
	 * The adapter holds this same list, so every refresh clears and refills it in place rather
	 * than replacing it.
	 */
	private ArrayList<MessageItem> mListData;
	private AllTalkAdapter mAllTalkAdapter;

	private User mUser = null;

	/**
	 * Record current view which invoke the {@link #onSlide(View, int)} method
	 */
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);

		// If no user is logged in, neither list is requested, so the list stays empty and the
		// title bar keeps loading.
		mUser = UserManager.shareInstance().getCurrentLoginUser();

		mListView = (SwipeDismissListView) findViewById(R.id.blistorpsharing_list);
		mTitleHeight = (int) (150 * mScaleH);
		mAutoFitProxy.autoFitPadding(mListView, 0, 150, 0, 0);
		mListView.setHideListener(this);
		mListData = new ArrayList<MessageItem>();
		mAllTalkAdapter = new AllTalkAdapter(BListOrPSharingActivity.this, mListData, this, this);

		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.blistorpsharing_titlebarview);
		mTitleBar.getTitleBar().showLoading();
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BListOrPSharingActivity.this.finishAnim();
			}

		});
		mTitleBar.setOnTitleBarAnimListener(this);

		// 5 = blacklist, 6 = private album sharing list
		int type = getIntent().getIntExtra("type", 0);
		if (mUser != null)
			if (5 == type) {
				mTitleBar.getTitleBar().updateTitleText(getResources().getString(R.string.BANList));
				// A result of 0 fills the list at once from the chain's current blacklist. Any
				// other result leaves the loading indicator on until excute refreshes the list.
				int result = mUser.getRelationshipChain().ReqRelationBlackList(this);
				if (0 == result) {
					mListData.clear();
					mListData.addAll(TalkFragment.generateMsgItem(mUser.getRelationshipChain().getBlacklist(), this,
							5));
					mAllTalkAdapter.setType(5);
					mAllTalkAdapter.notifyDataSetChanged();
					mTitleBar.getTitleBar().finishLoading();
				}
			} else if (6 == type) {
				mTitleBar.getTitleBar().updateTitleText(getResources().getString(R.string.SharedList));
				int result = mUser.getRelationshipChain().ReqRelationSharePrivateAlbumGuys(this);
				if (0 == result) {
					mListData.clear();
					mListData.addAll(TalkFragment.generateMsgItem(mUser.getRelationshipChain()
							.getSharePrivateAlbumGuys(), this, 6));
					mAllTalkAdapter.setType(6);
					mAllTalkAdapter.notifyDataSetChanged();
					mTitleBar.getTitleBar().finishLoading();
				}
			}
		mListView.setAdapter(mAllTalkAdapter);

		mListView.setTitleBar(mTitleBar);
		mListView.setOnItemClickListener(this);
		mTitleBar.setOnTitleBarAnimListener(this);
	}

	@Override
	public void onNavHide() {
	}

	@Override
	public void onNavShow() {
	}

	@Override
	public void onTitleBarAnimFinish(boolean start, boolean isScale) {
		// Acts only when the animation was not a scale. When the bar finishes hiding and the first
		// row is covered by at most half its height, the list scrolls back to the top. For
		// example, padding 225, row top 150 and height 200 give 75 <= 100, so it scrolls.
		if (!isScale) {
			if (start)
				this.onNavShow();
			else {
				if (mListView.getFirstVisiblePosition() == 0) {
					View view = mListView.getChildAt(0);
					if ((mListView.getPaddingTop() - view.getTop()) <= (view.getHeight() / 2))
						mListView.smoothScrollToPosition(0);
				}
			}
			mListView.setPadding(0, mTitleHeight, 0, 0);
		}
	}

	@Override
	public void onSlide(View view, int status) {
		// Keeps at most one row open: a different row sliding collapses the one opened before it.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2 = slide status on
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, OtherActivity.class);
		intent.putExtra("User", mListData.get(position).user);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int excute(int notificationcode, int errcode, String errdescription, int seq, long argument, Object params) {
		// arg1 of the MessageArgument carries the list type code that is checked below.
		MessageArgument arg = (MessageArgument) params;
		int typeCode = (int) arg.arg1;
		if (notificationcode == 20008) {
			if (errcode == 0) {
				mTitleBar.getTitleBar().finishLoading();
				ArrayList<Relation> listData = null;
				// 32 黑名单 16 私密相册分享列表
				if (typeCode == 32) {
					listData = mUser.getRelationshipChain().getBlacklist();
					if (listData == null || listData.size() == 0) {
						Toast.makeText(this, getString(R.string.NoData), Toast.LENGTH_SHORT).show();
						return 0;
					}
					mAllTalkAdapter.setType(5);
				} else if (typeCode == 16) {
					listData = mUser.getRelationshipChain().getSharePrivateAlbumGuys();
					if (listData == null || listData.size() == 0) {
						Toast.makeText(this, getString(R.string.NoData), Toast.LENGTH_SHORT).show();
						return 0;
					}
					mAllTalkAdapter.setType(6);
				} else if (typeCode == 0) {
					Toast.makeText(this, getString(R.string.LoadFail), Toast.LENGTH_SHORT).show();
				}

				mListData.clear();
				// The adapter's type, just set above, selects how the relations are turned into
				// items.
				mListData.addAll(TalkFragment.generateMsgItem(listData, this, mAllTalkAdapter.getType()));
				mAllTalkAdapter.notifyDataSetChanged();
			}

		} else if (notificationcode == 20007) {
			if (errcode == 0) {
				Toast.makeText(this, getString(R.string.UnBanSucceed), Toast.LENGTH_SHORT).show();

				// After a successful unban, the list is rebuilt from the chain's blacklist as it
				// stands now.
				ArrayList<Relation> listData = mUser.getRelationshipChain().getBlacklist();

				mListData.clear();
				mListData.addAll(TalkFragment.generateMsgItem(listData, this, 5));
				mAllTalkAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, getString(R.string.UnBanFailed), Toast.LENGTH_SHORT).show();
			}
		} else if (notificationcode == 20103) {
			// Closes the dialog opened in onOpearte for a cancel-share request, whether or not the
			// request succeeded.
			mProgressDialog.cancel();
			if (errcode == 0) {
				Toast.makeText(this, getString(R.string.BreakShareSucceed), Toast.LENGTH_SHORT).show();

				ArrayList<Relation> listData = mUser.getRelationshipChain().getSharePrivateAlbumGuys();

				mListData.clear();
				mListData.addAll(TalkFragment.generateMsgItem(listData, this, 6));
				mAllTalkAdapter.notifyDataSetChanged();
			} else
				Toast.makeText(this, getString(R.string.BreakShareFail), Toast.LENGTH_SHORT).show();
		}

		return 0;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onOpearte(int i, int type) {
		// i indexes mListData, and type is the adapter's list type, 5 or 6.
		User user = mListData.get(i).user;

		switch (type) {
		case 5: // 解禁
			// Only sends the request. The toast and the list refresh come later, in excute's
			// branch that shows the unban messages.
			mUser.reqModifyBlackList(2, user.getAccount().getUserid(), this);
			break;
		case 6: // 解除分享
			// The dialog stays up until excute's cancel-share branch closes it.
			mProgressDialog.show();
			mUser.reqCancelSharePrivateAlbum(user.getAccount().getUserid(), this);
			break;
		}
	}
}
