/*
 * Shows one user's voice comments in a swipe-to-refresh list that loads further pages on scroll.
 * The list starts with the comments already cached on the User and reloads at once. Each page
 * reply arrives through excute as 40011, whose arg1 tells a first page from a next one; both read
 * their rows back from the User, not from params. mLoading keeps next-page requests from
 * overlapping, and mAllFinish stops paging after an empty page. Deletes, collect changes and the
 * child-comment screens all reload from the first page.
 */
package com.ellenex.ggtalk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.VoiceDetailAdapter;
import com.ellenex.ggtalk.adapter.VoiceMyCommentAdapter;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MNotificationCenter;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.ui.voice.SearchDataHolder;
import com.ellenex.ggtalk.ui.voice.UnsetNextPageScroll;
import com.ellenex.ggtalk.ui.voice.VoiceSoundBaseActivty;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.TouchListView;
import com.ellenex.util.SkipUtils;
import com.ellenex.util.Toasts;
import com.ellenex.util.ViewUtil;
import com.ellenex.util.VoiceUtils;

import java.util.ArrayList;

/**
 * One user's voice comments (extra "User"), each with the topic it answers: the comment tab of
 * VoiceMyActivity for any user, paged by TopicManager.reqQueryUserComment (40011).
 */
public class DataVoiceListActivity extends VoiceSoundBaseActivty implements
		INotificationListener, VoiceDetailAdapter.Callback, SearchDataHolder.Callback {

	/**
	 * Request codes of the screens opened from a row; a RESULT_OK from either screen reloads the
	 * list.
	 */
	private static final int REQ_CHILDCOMMENT = 1;
	private static final int REQ_VIEWCOMMENT = 2;

	private TouchListView mListView;
	private SwipeRefreshLayout mSwipeLayout;
	private TopicManager mTopicManager;
	private VoiceMyCommentAdapter mAdapter;
	private ArrayList<TopicCommentInfo> mDatas;
	private User mUser;
	/**
	 * Sequence of the last next-page request, -1 until one is sent; getFirstPage uses it to drop
	 * that request's listener.
	 */
	private int mSeqNext = -1;
	/**
	 * True from a request until its 40011 reply arrives, even a failed reply, so scrolling cannot
	 * queue a second page.
	 */
	private boolean mLoading;
	/**
	 * Set by an empty page; only getFirstPage clears it.
	 */
	private boolean mAllFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = getIntent().getParcelableExtra("User");
		mTopicManager = TopicManager.shareInstance();
		mDatas = new ArrayList<TopicCommentInfo>();
		setContentView(R.layout.activity_data_voicelist);

		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.datavoicelist_titlebar);
		mTitleBar.getTitleBar().updateTitleText(getString(R.string.Voice));
		mListView = (TouchListView) findViewById(R.id.datavoicelist_list);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.datavoicelist_swipe);
		ViewUtil.initSwipeLayout(mSwipeLayout, mAutoFitProxy.getFitHValue(150));
		mAutoFitProxy.autoFitPadding(mListView, 0, 150, 0, 0);

		// The cached comments are shown while the first page loads, so the list is not blank
		// during the refresh.
		mDatas.addAll(mUser.getUserCommentList());
		mAdapter = new VoiceMyCommentAdapter(this, null, mDatas, mExecutorService, mPlayer, mUser);
		mListView.setAdapter(mAdapter);
		setListener();

		mSwipeLayout.setRefreshing(true);
		getFirstPage();
	}

	@Override
	protected void refreshView(Message msg) {
		mAdapter.notifyDataSetChanged();
	}

	private void setListener() {
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAnim();
			}
		});
		// UnsetNextPageScroll calls back into getNextPage, where the mLoading and mAllFinish
		// checks decide whether a request is sent.
		mListView.setOnScrollListener(new UnsetNextPageScroll(mAdapter, 1,
				new UnsetNextPageScroll.Callback() {
					@Override
					public void getNextPage() {
						DataVoiceListActivity.this.getNextPage();
					}
				}));
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getFirstPage();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row lies past the data.
				if (position >= 0 && position < mDatas.size()) {
					TopicCommentInfo comment = mDatas.get(position);
					// The row's topic is looked up on the User by comment id; with no topic found,
					// the tap does nothing.
					TopicInfo topic = mUser.getUserCommentTopic(comment.getCommentId());
					if (topic != null) {
						SkipUtils.viewChildComment(DataVoiceListActivity.this, topic, comment,
								REQ_VIEWCOMMENT);
					}
				}
			}
		});
		mAdapter.setCallback(this);
		mAdapter.setSearchDataCallback(this);
		mAdapter.setDeleteListener(new INotificationListener() {
			@Override
			public int excute(int notificationCode, int errcode, String errdescription, int seq,
					long arg, Object params) {
				// A successful delete reloads from the first page instead of removing the row
				// locally; a failed delete shows nothing.
				if (errcode == 0) {
					Toasts.showToast(DataVoiceListActivity.this, R.string.OperationSucceed, 0);
					getFirstPage();
				}
				return 0;
			}
		});
	}

	/**
	 * A first page drops the listener of a pending next page, so its late reply cannot append to
	 * the list this one replaces.
	 */
	private void getFirstPage() {
		mLoading = true;
		MNotificationCenter.removeListener(40011, mSeqNext, this);
		mListView.dismissNextProgress();
		// A refresh turns paging back on after an earlier empty page turned it off.
		mAllFinish = false;
		mTopicManager.reqQueryUserComment(mUser.getAccount().getUserid(), this);
	}

	private void getNextPage() {
		if (!mLoading && !mAllFinish) {
			mLoading = true;
			mListView.showNextProgress();
			// Only the next page's sequence is kept; the first-page request's return value is not
			// stored.
			mSeqNext = mTopicManager.reqQueryUserCommentNextPage(mUser.getAccount().getUserid(), this);
		}
	}

	/**
	 * 40011 carries the page in arg1: 0 the first page, which replaces the list, 1 a next page,
	 * which is appended. An empty page ends the paging until a refresh.
	 */
	@Override
	public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg,
			Object params) {
		if (notificationCode == 40011) {
			// The spinner and mLoading are reset before errcode is checked, so a failed page can
			// be requested again.
			mSwipeLayout.setRefreshing(false);
			mLoading = false;
			// arg1 0 marks a first page; any other value is handled as a next page.
			int type = (int) ((MessageArgument) params).arg1;
			if (errcode == 0) {
				ArrayList<TopicCommentInfo> list;
				if (type == 0) {
					list = mUser.getUserCommentList();
					// The list is cleared only after a successful reply, so a failed refresh keeps
					// the old rows.
					mDatas.clear();
				} else {
					mListView.dismissNextProgress();
					// A next page reads just the newly fetched comments and appends them after the
					// rows already shown.
					list = mUser.getUserCurrentCommentList();
				}
				if (list != null && list.size() != 0) {
					mDatas.addAll(list);
				} else {
					// Example: a first page with 0 rows leaves the list empty and shows NoData. A
					// next page with 0 rows keeps the rows already shown and stops further paging.
					mAllFinish = true;
					Toasts.showToast(this, R.string.NoData, 0);
				}
				mAdapter.notifyDataSetChanged();
			}
		} else if (notificationCode == 40007) {
			// 40007 closes the progress dialog that onCollectClick shows, whatever the result; on
			// success the list reloads.
			mProgressDialog.cancel();
			if (errcode == 0) {
				getFirstPage();
			}
		}
		return 0;
	}

	@Override
	public void onPlayAudio(TopicCommentInfo info, int position) {
		playAudio(info.getAudio(), position, mPlayer);
	}

	@Override
	public void onChildComment(TopicCommentInfo info) {
		TopicInfo topic = mUser.getUserCommentTopic(info.getCommentId());
		// Nothing opens when the topic is not found or VoiceUtils.getUserIsBlack returns true for
		// it.
		if (topic != null && !VoiceUtils.getUserIsBlack(this, topic)) {
			SkipUtils.startChildComment(this, topic, info, REQ_CHILDCOMMENT);
		}
	}

	@Override
	public void onSendFlower(TopicCommentInfo info) {
		TopicInfo topic = mUser.getUserCommentTopic(info.getCommentId());
		if (topic != null) {
			VoiceUtils.sendFlowerToVoice(this, topic, info, new INotificationListener() {
				@Override
				public int excute(int notificationCode, int errcode, String errdescription,
						int seq, long arg, Object params) {
					// Only a successful 20012 redraws the rows; any other reply is ignored.
					if (errcode == 0 && notificationCode == 20012) {
						mAdapter.notifyDataSetChanged();
					}
					return 0;
				}
			});
		}
	}

	@Override
	public void onShareTopic(TopicCommentInfo info) {
	}

	@Override
	public void onClickHead(User user) {
	}

	@Override
	public void onClickItem(TopicInfo topicInfo, int position) {
		VoiceUtils.createVoiceDetail(this, topicInfo);
	}

	@Override
	public void onCollectClick(TopicInfo topicInfo, int position, boolean isCollected) {
		mProgressDialog.show();
		// isCollected sets the direction: a collected topic is removed from the store, any other
		// topic is stored.
		if (isCollected) {
			mTopicManager.reqDeleteStoredTopic(topicInfo.getTopicId(), this);
		} else {
			mTopicManager.reqStoreTopic(topicInfo.getTopicId(), true, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the two comment screens reloads the list; a cancelled screen leaves
		// it as it is.
		if ((requestCode == REQ_CHILDCOMMENT || requestCode == REQ_VIEWCOMMENT)
				&& resultCode == RESULT_OK) {
			getFirstPage();
		}
	}
}
