/*
 * Shows the user's own comments and collected topics as two lists in a ViewFlipper, switched by
 * the left and right groups of the title bar. Both lists start from the lists TopicManager already
 * holds. They are reloaded by pull-to-refresh or by switching tabs, and extended by
 * scroll-triggered next-page requests. Every request passes this activity as listener, so replies
 * return through excute, keyed by notification code: 40016 for comments, 40017 for collects, 40007
 * for store and unstore. Per-list loading and all-finished flags gate paging so each list issues
 * at most one next-page request at a time.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.VoiceDetailAdapter;
import com.ellenex.ggtalk.adapter.VoiceMyCollectAdapter;
import com.ellenex.ggtalk.adapter.VoiceMyCommentAdapter;
import com.ellenex.ggtalk.audio.Player;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MNotificationCenter;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.TouchListView;
import com.ellenex.ggtalk.view.VoiceTitleBarLayout;
import com.ellenex.ggtalk.view.util.ContentPopupView;
import com.ellenex.util.SkipUtils;
import com.ellenex.util.Toasts;
import com.ellenex.util.ViewUtil;
import com.ellenex.util.VoiceUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我的投搞界面
 */
public class VoiceMyActivity extends VoiceSoundBaseActivty implements
		INotificationListener, VoiceDetailAdapter.Callback, SearchDataHolder.Callback {

	/**
	 * Child indexes of the flipper; excute tests getDisplayedChild() against a literal 0, so the
	 * comment list must stay the first child.
	 */
	private final static int VIEW_COMMENT = 0;
	private final static int VIEW_COLLECT = 1;
	private TouchListView mListMyComment;// 我的回复
	private TouchListView mListMyCollect;// 我的收藏列表
	private SwipeRefreshLayout mSwipeComment;// 回复刷新
	private SwipeRefreshLayout mSwipeCollect;// 收藏刷新
	private ViewFlipper mViewFlipper;// 翻页
	private TopicManager mTopicManager;
	private VoiceMyCommentAdapter mDetailAdapter;// 我的回复啊
	private ArrayList<TopicCommentInfo> mCommentDatas;
	private ArrayList<TopicInfo> mCollectDatas;// 收藏的数据
	private VoiceMyCollectAdapter mCollectAdaper;// 我的收藏
	private boolean mCollectAllFinish;
	/**
	 * Sequence number returned by the last next-page request, -1 before any; a first-page reload
	 * removes this activity's 40016 or 40017 listener registered under it.
	 */
	private int mSeqComment = -1;
	private int mSeqCollect = -1;
	/**
	 * Set when a request starts and cleared in excute whatever the errcode, so a failed reply
	 * still reopens paging.
	 */
	private boolean mCommentLoading;
	private boolean mCollectLoading;
	/**
	 * Set when a reply brings an empty list; blocks further next-page requests until a first-page
	 * reload clears it.
	 */
	private boolean mCommentAllFinish;
	private ExecutorService mExecutorService;
	/**
	 * Both request codes are handled identically in onActivityResult.
	 */
	public final static int REQ_CHILDCOMMENT = 1;
	private static final int REQ_VIEWCOMMENT = 2;
	private VoiceTitleBarLayout mTitleLayout;

	/**
	 * With no intent the activity finishes before anything is built; otherwise setData must follow
	 * findView and precede setListener, because the adapters it creates are wired up there.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			finishAnim();
		} else {
			// Three worker threads, handed only to the comment adapter and shut down in onDestroy.
			mExecutorService = Executors.newFixedThreadPool(3);
			mTopicManager = TopicManager.shareInstance();
			mCommentDatas = new ArrayList<TopicCommentInfo>();
			mCollectDatas = new ArrayList<TopicInfo>();
			setContentView(R.layout.activity_voice_my);
			findView();
			autoFit();
			setData();
			setListener();
		}
	}

	/**
	 * Only the comment adapter is notified; the collect list is not touched here.
	 */
	protected void refreshView(Message msg) {
		mDetailAdapter.notifyDataSetChanged();
	}

	private void findView() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.voice_my_flipper);
		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.voice_my_titlebar);
		mTitleLayout = new VoiceTitleBarLayout(this);
		mTitleLayout.setLeftRbText(getString(R.string.MyApply));
		mTitleLayout.setRightRbText(getString(R.string.MyCol));
		mTitleLayout.showTextRight(View.INVISIBLE);
		mTitleBar.setCustomView(mTitleLayout);
		mListMyComment = (TouchListView) findViewById(R.id.voice_my_listcomment);
		mListMyCollect = (TouchListView) findViewById(R.id.voice_my_listcollect);
		mSwipeComment = (SwipeRefreshLayout) findViewById(R.id.voice_my_swipecomment);
		mSwipeCollect = (SwipeRefreshLayout) findViewById(R.id.voice_my_swipecollect);
		// Design height 150 scaled by the proxy and applied to both swipe layouts.
		int mTitleHeight = mAutoFitProxy.getFitHValue(150);
		ViewUtil.initSwipeLayout(mSwipeComment, mTitleHeight);
		ViewUtil.initSwipeLayout(mSwipeCollect, mTitleHeight);
	}

	private void autoFit() {
		// Top padding of 150 and 160 design units, scaled by the proxy, for the comment and
		// collect lists respectively.
		mAutoFitProxy.autoFitPadding(mListMyComment, 0, 150, 0, 0);
		mAutoFitProxy.autoFitPadding(mListMyCollect, 0, 160, 0, 0);
		mListMyCollect.setDividerHeight(mAutoFitProxy.getFitHValue(15));
	}

	/**
	 * Copies the manager's cached lists into activity-owned lists; later refreshes clear and
	 * refill these same objects, so the adapters stay bound to them.
	 */
	private void setData() {
		mCommentDatas.addAll(mTopicManager.getMyCommentList());
		mCollectDatas.addAll(mTopicManager.getCollectTopicList());
		mDetailAdapter = new VoiceMyCommentAdapter(this, null, mCommentDatas,
				mExecutorService, mPlayer, null);
		mCollectAdaper = new VoiceMyCollectAdapter(this, mCollectDatas);
		mListMyComment.setAdapter(mDetailAdapter);
		mListMyCollect.setAdapter(mCollectAdaper);
	}

	private void setListener() {
		// The scroll helper calls back for the next page; the next-page methods themselves reject
		// calls while loading or after the end.
		mListMyComment.setOnScrollListener(new UnsetNextPageScroll(
				mDetailAdapter, 1, new UnsetNextPageScroll.Callback() {
					@Override
					public void getNextPage() {
						getCommentNextPage();
					}
				}));
		mListMyCollect.setOnScrollListener(new UnsetNextPageScroll(
				mCollectAdaper, 1, new UnsetNextPageScroll.Callback() {

					@Override
					public void getNextPage() {
						getCollectNextPage();
					}
				}));
		mListMyCollect
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						VoiceUtils.createVoiceDetail(VoiceMyActivity.this,
								mCollectDatas.get(position));
					}
				});
		mCollectAdaper.setCallback(new VoiceMyCollectAdapter.Callback() {

			@Override
			public void onClickItem(TopicInfo info, int position) {
			}

			@Override
			public void onCollectCancelClick(TopicInfo info, int position) {
				// The reply arrives in excute as code 40007 because this activity is the listener.
				mTopicManager.reqDeleteStoredTopic(
						mCollectDatas.get(position).getTopicId(),
						VoiceMyActivity.this);
			}
		});
		mSwipeComment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getCommentFirstPage();
			}
		});
		mSwipeCollect.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getCollectFirstPage();
			}
		});
		mTitleLayout.setCallback(new VoiceTitleBarLayout.Callback() {
			@Override
			public void clickRightText() {
			}

			@Override
			public void clickRightGroup() {
				mViewFlipper.setDisplayedChild(VIEW_COLLECT);
				mPlayer.stopPlay();
				// Reloads only when no load is running and the list holds at most one item; with 0
				// or 1 cached items a refresh starts, with 2 or more the cached items are shown as
				// they are.
				if (!mCollectLoading && mCollectDatas.size() <= 1) {
					mSwipeCollect.setRefreshing(true);
					getCollectFirstPage();
				}
			}

			@Override
			public void clickLeftGroup() {
				mViewFlipper.setDisplayedChild(VIEW_COMMENT);
				// Switching tabs always stops playback, so audio from the hidden list does not
				// keep playing.
				mPlayer.stopPlay();
				if (!mCommentLoading && mCommentDatas.size() <= 1) {
					mSwipeComment.setRefreshing(true);
					getCommentFirstPage();

				}
			}

			@Override
			public void clickLeftText() {
				finishAnim();
			}
		});
		mListMyComment
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions outside the data range are ignored.
						if (position >= 0 && position < mCommentDatas.size()) {
							TopicCommentInfo comment = mCommentDatas
									.get(position);
							// The parent topic comes from the manager by comment id; if none is
							// found, nothing opens.
							TopicInfo topic = mTopicManager
									.getMyCommentTopic(comment.getCommentId());
							if (topic != null) {
								// 跳转到上一层查看
								SkipUtils.viewChildComment(VoiceMyActivity.this,
										topic, comment, REQ_VIEWCOMMENT);
							}
						}
					}
				});
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAnim();
			}
		});
		mDetailAdapter.setCallback(this);
		mDetailAdapter.setSearchDataCallback(this);
		// Any nonzero errcode is ignored silently; on success, codes 40005 and 40015 toast and
		// reload comments from the manager's cache, while 40012 only toasts.
		mDetailAdapter.setDeleteListener(new INotificationListener() {

			@Override
			public int excute(int notificationCode, int errcode,
							  String errdescription, int seq, long arg, Object params) {
				if (0 == errcode) { // 成功
					if (40005 == notificationCode) {
						Toasts.showToast(VoiceMyActivity.this,
								R.string.OperationSucceed, 0);
						refreshAllCommentsData();
					} else if (40012 == notificationCode) {
						Toasts.showToast(VoiceMyActivity.this,
								R.string.OperationSucceed, 0);
					} else if (40015 == notificationCode) {
						Toasts.showToast(VoiceMyActivity.this,
								R.string.OperationSucceed, 0);
						refreshAllCommentsData();
					}
				}
				return 0;
			}
		});
	}

	/**
	 * Clearing mCommentAllFinish lets paging resume after a refresh; the footer progress is hidden
	 * because a first-page reply replaces the list.
	 */
	private void getCommentFirstPage() {
		this.mCommentLoading = true;
		MNotificationCenter.removeListener(40016, mSeqComment,
				this);
		mListMyComment.dismissNextProgress();
		mCommentAllFinish = false;
		mTopicManager.reqMyCommentList(this);
	}

	private void getCollectFirstPage() {
		this.mCollectLoading = true;
		MNotificationCenter.removeListener(40017, mSeqCollect,
				this);
		mListMyCollect.dismissNextProgress();
		mCollectAllFinish = false;
		mTopicManager.reqCollectList(this);
	}

	/**
	 * The sequence number is kept so a later first-page reload can remove the listener for this
	 * request.
	 */
	private void getCommentNextPage() {
		if (!mCommentLoading && !mCommentAllFinish) {
			mCommentLoading = true;
			mListMyComment.showNextProgress();
			mSeqComment = mTopicManager.reqMyCommentListNextPage(this);
		}
	}

	private void getCollectNextPage() {
		Log.i("tag", "getCollectNextPagev1:" + mCollectLoading + "v2:"
				+ mCollectAllFinish);
		if (!mCollectLoading && !mCollectAllFinish) {
			mCollectLoading = true;
			mListMyCollect.showNextProgress();
			mSeqCollect = mTopicManager.reqCollectListNextPage(this);
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * The executor is shut down before the superclass teardown.
	 */
	protected void onDestroy() {
		if (mExecutorService != null) {
			mExecutorService.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * arg1 of the MessageArgument selects the reply kind: 0 replaces the list with the manager's
	 * full list, 1 appends the manager's current page. For example, a 10-item first page gives 10
	 * rows, a 10-item next page makes 20, and an empty page sets the finished flag so further
	 * scrolling is ignored until pull-to-refresh.
	 */
	public int excute(int notificationCode, int errcode,
			String errdescription, int seq, long arg, Object params) {
		if (40016 == notificationCode) {// 评论
			mSwipeComment.setRefreshing(false);
			mCommentLoading = false;
			int type = (int) ((MessageArgument) params).arg1;
			if (type == 0 && errcode == 0) {
				ArrayList<TopicCommentInfo> list = mTopicManager
						.getMyCommentList();
				if (list != null && list.size() != 0) {
					mCommentDatas.clear();
					mCommentDatas.addAll(list);
					mDetailAdapter.notifyDataSetChanged();
				} else {
					// On an empty first page the old rows stay on screen; only the finished flag
					// and a toast change.
					mCommentAllFinish = true;
					Toasts.showToast(this, R.string.NoData, 0);
				}
			} else if (type == 1 && errcode == 0) {
				mListMyComment.dismissNextProgress();
				ArrayList<TopicCommentInfo> list = mTopicManager
						.getMyCurrentCommentList();
				if (list != null && list.size() != 0) {
					mCommentDatas.addAll(list);
					mDetailAdapter.notifyDataSetChanged();
				} else {
					mCommentAllFinish = true;
					Toasts.showToast(this, R.string.NoData, 0);
				}
			}
		} else if (40017 == notificationCode) {// 收藏
			mSwipeCollect.setRefreshing(false);
			mCollectLoading = false;
			int type = (int) ((MessageArgument) params).arg1;
			if (type == 0 && errcode == 0) {
				ArrayList<TopicInfo> list = mTopicManager.getCollectTopicList();
				if (list != null && list.size() != 0) {
					mCollectDatas.clear();
					mCollectDatas.addAll(list);
					mCollectAdaper.notifyDataSetChanged();
				} else {
					mCollectAllFinish = true;
					Toasts.showToast(this, R.string.NoData, 0);
				}
			} else if (type == 1 && errcode == 0) {
				mListMyCollect.dismissNextProgress();
				ArrayList<TopicInfo> list = mTopicManager
						.getCurrentCollectTopicList();
				if (list != null && list.size() != 0) {
					mCollectDatas.addAll(list);
					mCollectAdaper.notifyDataSetChanged();
				} else {
					mCollectAllFinish = true;
					Toasts.showToast(this, R.string.NoData, 0);
				}
			}
		} else if (40007 == notificationCode) {// 收藏/取消收藏
			// Code 40007 always cancels the progress dialog that onCollectClick showed.
			mProgressDialog.cancel();
			int type = (int) ((MessageArgument) params).arg1;
			// Type 2 reloads whichever list is visible, with child 0 meaning comments; type 1
			// reloads comments and may offer the manager's recommended list in a popup.
			if (type == 2) {
				if (errcode == 0) {
					if (mViewFlipper.getDisplayedChild() == 0) {
						refreshAllCommentsData();
					} else {
						refreshAllCollectsData();
					}
				}
			} else if (type == 1 && errcode == 0) {
				refreshAllCommentsData();
				ArrayList<TopicInfo> list = mTopicManager
						.getCollectRecommendedList();
				if (list != null && list.size() > 0) {
					CollectListPopupViewProxy mListProxy = new CollectListPopupViewProxy(
							this, list);
					// The proxy first gets the progress dialog, then setDialog is called again
					// with the popup returned by createPopupWindow, so the popup is what it ends
					// up holding.
					mListProxy.setDialog(this.mProgressDialog);
					mListProxy.setProgressDialog(mProgressDialog);
					Dialog dialog = ContentPopupView
							.createPopupWindow(
									VoiceMyActivity.this,
									mListProxy);
					mListProxy.setDialog(dialog);
				}
			}
		}
		return 0;
	}

	public void onShareTopic(final TopicCommentInfo comment) {
	}

	/**
	 * Nothing happens when the comment's topic is unknown; a 20012 success reloads the comment
	 * list.
	 */
	public void onSendFlower(final TopicCommentInfo comment) {
		TopicInfo topic = mTopicManager.getMyCommentTopic(comment
				.getCommentId());
		if (topic != null) {
			VoiceUtils.sendFlowerToVoice(this, topic, comment,
					new INotificationListener() {

						@Override
						public int excute(int notificationCode, int errcode,
								String errdescription, int seq, long arg,
								Object params) {
							if (errcode == 0
									&& notificationCode == 20012) {
								refreshAllCommentsData();
							}
							return 0;
						}
					});
		}
	}

	public void onPlayAudio(final TopicCommentInfo comment, final int position) {
		// Playback goes through the base class with the shared player and the row position.
		super.playAudio(comment.getAudio(), position, mPlayer);
	}

	public void onChildComment(final TopicCommentInfo comment) {
		TopicInfo topic = mTopicManager.getMyCommentTopic(comment
				.getCommentId());
		// Child comments open only when the topic is found and getUserIsBlack returns false.
		if (topic!=null&&(!VoiceUtils.getUserIsBlack(this, topic))){
			SkipUtils.startChildComment(this, topic,
					comment, REQ_CHILDCOMMENT);
		}
	}

	public void onClickHead(User user) {
	}

	@Override
	public void onClickItem(TopicInfo topic, int position) {
		VoiceUtils.createVoiceDetail(this, topic);
	}

	@Override
	public void onCollectClick(TopicInfo topic, int position, boolean isStore) {
		// isStore true means the topic is already stored, so the click removes it; otherwise it
		// stores it. Both replies arrive as code 40007.
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
		if (isStore) {
			mTopicManager.reqDeleteStoredTopic(topic.getTopicId(), this);
		} else {
			mTopicManager.reqStoreTopic(topic.getTopicId(), true, this);
		}
	}

	/**
	 * Refills the existing list object from the manager's cache with no request, so the adapter
	 * keeps the same backing list.
	 */
	private void refreshAllCommentsData() {
		ArrayList<TopicCommentInfo> list = mTopicManager.getMyCommentList();
		mCommentDatas.clear();
		mCommentDatas.addAll(list);
		mDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Same in-place refill as for comments, using the manager's collect list.
	 */
	private void refreshAllCollectsData() {
		ArrayList<TopicInfo> list = mTopicManager.getCollectTopicList();
		mCollectDatas.clear();
		mCollectDatas.addAll(list);
		mCollectAdaper.notifyDataSetChanged();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CHILDCOMMENT:
		case REQ_VIEWCOMMENT:
			// Only RESULT_OK reloads; the missing break falls through to default, which does
			// nothing more.
			if (resultCode == RESULT_OK) {
				refreshAllCommentsData();
			}
		default:
			break;
		}
	}

}
