/*
 * Shows the logged-in user's relationship lists (chat partners, idols, fans and visitors as
 * title-bar tabs, plus blacklist and private-album lists that arrive as replies) in one swipeable
 * list. A tab click sets mNowPage and calls a getXData method, which starts a request on the
 * user's RelationshipChain with this fragment as listener and, when the call returns 0, fills the
 * list at once from the chain's cached data. Later replies arrive in excute, which rebuilds the
 * same mListData from the chain's caches through generateMsgItem and notifies the adapter. Row
 * actions from onOpearte show mProgressDialog and send requests whose replies excute handles.
 */
package com.ellenex.ggtalk.ui.talk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseNavFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.ChatMessage;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.model.RelationshipChain;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.state.TalkTitleItemState;
import com.ellenex.ggtalk.ui.main.MainActivity;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.SlideView;
import com.ellenex.ggtalk.view.SwipeDismissListView;
import com.ellenex.util.StringUtil;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;

import java.util.ArrayList;

/**
 * Registers itself as the list's item-click listener, the title bar's click and animation
 * listener, the listener for relationship requests (excute) and the adapter's row-operation
 * listener (onOpearte).
 */
public class TalkFragment extends BaseNavFragment implements
		SlideView.OnSlideListener, AdapterView.OnItemClickListener,
		SelectivelyTitleBarView.OnTitleBarItemClickListener,
		SelectivelyTitleBarView.OnTitleBarAnimListener,
		INotificationListener, AllTalkAdapter.OnOperateListener {
	private static final String TAG = "TalkFragment";
	/**
	 * Values 1 to 4 serve both as the tab page numbers kept in mNowPage and as the adapter type;
	 * excute sets 5 and 6 for the blacklist and private-album lists.
	 */
	public static final int TALK_TYPE1 = 1;
	public static final int TALK_TYPE2 = 2;
	public static final int TALK_TYPE3 = 3;
	public static final int TALK_TYPE4 = 4;
	public static final int TALK_TYPE5 = 5;
	public static final int TALK_TYPE6 = 6;
	public static final int TALK_TYPE7 = 7;
	public static final int TALK_TYPE8 = 8;

	/**
	 * getInstance creates the fragment lazily and keeps returning it until removeInstance clears
	 * this field, after which the next getInstance builds a new one.
	 */
	private static BaseNavFragment frag = null;
	private String gap = TextUtil.GAP;

	public static BaseNavFragment getInstance() {
		if (frag == null) {
			frag = new TalkFragment();
		}
		return frag;
	}

	public static void removeInstance() {
		frag = null;
	}

	private SwipeDismissListView mListView;
	/**
	 * Created in onCreateView and handed to AllTalkAdapter there; every rebuild clears and refills
	 * this same list and then calls notifyDataSetChanged, so the list object is never replaced.
	 */
	private ArrayList<MessageItem> mListData;
	/**
	 * The row last reported open by onSlide, kept so that it can be shrunk when another row opens.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private AllTalkAdapter mAllTalkAdapter;
	private User mCurrentUser = null;

	/**
	 * Tab page from 1 to 4, set by onTitleBarItemClick as the tab position plus one; excute
	 * applies idol, fan, visitor and chat-list replies only while the matching page is shown.
	 */
	private int mNowPage = 1;
	private boolean isNeedGetNext = true;

	/**
	 * Top padding of the list, computed in onCreateView as 150 scaled by mScaleH;
	 * onTitleBarAnimFinish restores the same value.
	 */
	private int mTitleHeight;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user is read once here; refreshView reads it again and replaces this field.
		mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
	};

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refreshCurrentData();
		}
	}

	/**
	 * Does nothing until the view is made (the first show of the tab comes before onCreateView)
	 * or while detached. For the tab shown (mNowPage), the chat tab rebuilds from the cached chat
	 * guys; the other tabs start a new request.
	 */
	public void refreshCurrentData() {
		if (getView() != null) {
			switch (mNowPage) {
			case TALK_TYPE1:
				mListData.clear();
				mListData.addAll(generateMsgItem(mCurrentUser
						.getRelationshipChain().getChatGuys(), getActivity(),
						TALK_TYPE1));
				mAllTalkAdapter.notifyDataSetChanged();
				break;

			case TALK_TYPE2:
				getFocusData();
				break;

			case TALK_TYPE3:
				getFansData();
				break;

			case TALK_TYPE4:
				getVistorsData();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Unlike refreshCurrentData this ignores mNowPage and rebuilds only when the adapter already
	 * shows the chat type and the fragment is attached.
	 */
	public void refreshChatData() {
		if (getActivity() != null && mAllTalkAdapter.getType() == TALK_TYPE1) {
			mListData.clear();
			mListData.addAll(generateMsgItem(mCurrentUser
					.getRelationshipChain().getChatGuys(), getActivity(),
					TALK_TYPE1));
			mAllTalkAdapter.notifyDataSetChanged();
		}
	}

	private void getChatData() {
		// Loading starts before the request; if the call returns nonzero the indicator stays on
		// until excute, which ends it for any notification.
		mTitleBar.getTitleBar().showLoading(); 
		if (mCurrentUser != null) {
			int result = mCurrentUser.getRelationshipChain().ReqRelationChatGuys(
					this);
			// A result of 0 lets the cached chat partners be shown at once; the reply in excute
			// may rebuild the list again.
			if (result == 0) {
				mListData.clear();
				mListData.addAll(generateMsgItem(mCurrentUser
						.getRelationshipChain().getChatGuys(), getActivity(),
						TALK_TYPE1));
				mAllTalkAdapter.setType(TALK_TYPE1);
				mAllTalkAdapter.notifyDataSetChanged();
				mTitleBar.getTitleBar().finishLoading();
			}
		}
	}

	/**
	 * Same pattern as getChatData, using the idol list and adapter type TALK_TYPE2.
	 */
	private void getFocusData() {
		mTitleBar.getTitleBar().showLoading(); 
		if (mCurrentUser != null) {
			int result = mCurrentUser.getRelationshipChain().ReqRelationMyIdols(
					this);
			if (result == 0) {
				mListData.clear();
				mListData.addAll(generateMsgItem(mCurrentUser
						.getRelationshipChain().getMyidols(), getActivity(),
						TALK_TYPE2));
				mAllTalkAdapter.setType(TALK_TYPE2);
				mAllTalkAdapter.notifyDataSetChanged();
				mTitleBar.getTitleBar().finishLoading();
			}
		}
	}

	/**
	 * Same pattern as getChatData, using the fan list and adapter type TALK_TYPE3.
	 */
	private void getFansData() {
		mTitleBar.getTitleBar().showLoading(); 
		if (mCurrentUser != null) {
			int result = mCurrentUser.getRelationshipChain().ReqRelationFans(this);
			if (result == 0) {
				mListData.clear();
				mListData.addAll(generateMsgItem(mCurrentUser
						.getRelationshipChain().getFans(), getActivity(),
						TALK_TYPE3));
				mAllTalkAdapter.setType(TALK_TYPE3);
				mAllTalkAdapter.notifyDataSetChanged();
				mTitleBar.getTitleBar().finishLoading();
			}
		}
	}

	/**
	 * Same pattern as getChatData, using the visitor list and adapter type TALK_TYPE4.
	 */
	private void getVistorsData() {
		mTitleBar.getTitleBar().showLoading(); 
		if (mCurrentUser != null) {
			int result = mCurrentUser.getRelationshipChain()
					.ReqRelationVisitors(this);
			if (result == 0) {
				mListData.clear();
				mListData.addAll(generateMsgItem(mCurrentUser
						.getRelationshipChain().getVisitors(), getActivity(),
						TALK_TYPE4));
				mAllTalkAdapter.setType(TALK_TYPE4);
				mAllTalkAdapter.notifyDataSetChanged();
				mTitleBar.getTitleBar().finishLoading();
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_talk, null, false);
		mListView = (SwipeDismissListView) view.findViewById(R.id.talk_list);

		mTitleHeight = (int) (150 * mScaleH);
		mListView.setHideListener(mHideListener);

		// The title bar sits over the list, so this padding keeps the first row below it.
		mListView.setPadding(0, mTitleHeight, 0, 0);

		// A new list is made each time the view is created, so any rows from an earlier view are
		// dropped.
		mListData = new ArrayList<MessageItem>();
		mAllTalkAdapter = new AllTalkAdapter(getActivity(), mListData, this,
				this);
		mListView.setAdapter(mAllTalkAdapter);

		mTitleBar = (SelectivelyTitleBarView) view
				.findViewById(R.id.talk_titlebarview);
		mTitleBar.init(new TalkTitleItemState());
		mListView.setTitleBar(mTitleBar);
		// The title bar's right item is made unclickable before the listeners are attached.
		mTitleBar.getTitleBar().setRightClickable(false);
		setListener();

		// On the chat page the cache fills the list first, but only if the adapter type is already
		// TALK_TYPE1; getChatData then requests the chat list whatever mNowPage is and, on a 0
		// result, sets the adapter to TALK_TYPE1.
		if (mNowPage == 1) {
			refreshChatData();
		}
		getChatData();


		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onStop() {

		super.onStop();
	}



	private void setListener() {

		mListView.setOnItemClickListener(this);
		mTitleBar.setOnItemClickListener(this);
		mTitleBar.setOnTitleBarAnimListener(this);

	}

	/**
	 * Empty; mNowPage and isNeedGetNext are not read here for paging.
	 */
	private void getNextPage() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int excute(int notificationCode, int errcode, String errdescription,
			int seq, long arg, Object params) {

		// Any notification ends the loading indicator that a getXData method started, whatever its
		// code or error.
		mTitleBar.getTitleBar().finishLoading();
		
		// params must be a MessageArgument; its arg1, cast to int, picks the list in the 20008
		// branch and separates a chat-list reply from a removal reply in the 20304 branch.
		int typeCode = (int) ((MessageArgument) params).arg1;

		// For typeCode 8, 4 and 2 the list is used only while mNowPage is 2, 3 or 4; 32 and 16
		// apply on any page. For example, typeCode 4 on page 3 loads the fans with type
		// TALK_TYPE3, while the same reply on page 2 leaves listData null and the list unchanged.
		if (notificationCode == 20008) {
			if (errcode == 0) { 
				ArrayList<Relation> listData = null;
				if(typeCode == 8 ){
					if(mNowPage == 2){
						listData = mCurrentUser.getRelationshipChain()
								.getMyidols();
						// An empty or null list shows NoData and returns before clearing, so the
						// rows already shown stay.
						if (listData == null || listData.size() == 0) {
							Toast.makeText(getActivity(),
									getString(R.string.NoData),
									Toast.LENGTH_SHORT).show();
							return 0;
						}
						mAllTalkAdapter.setType(TALK_TYPE2);
					}
					
				} else if(typeCode == 4){ 
					if(mNowPage == 3){
						listData = mCurrentUser.getRelationshipChain().getFans();
						if (listData == null || listData.size() == 0) {
							Toast.makeText(getActivity(),
									getString(R.string.NoData),
									Toast.LENGTH_SHORT).show();
							return 0;
						}
						mAllTalkAdapter.setType(TALK_TYPE3);
					}
					
				} else if(typeCode == 2){
					if(mNowPage == 4){
						listData = mCurrentUser.getRelationshipChain()
								.getVisitors();

						if (listData == null || listData.size() == 0) {
							Toast.makeText(getActivity(),
									getString(R.string.NoData),
									Toast.LENGTH_SHORT).show();
							return 0;
						}
						mAllTalkAdapter.setType(TALK_TYPE4);
					}
					
				}else if(typeCode == 32){
					
					listData = mCurrentUser.getRelationshipChain()
							.getBlacklist();

					if (listData == null || listData.size() == 0) {
						Toast.makeText(getActivity(),
								getString(R.string.NoData), Toast.LENGTH_SHORT)
								.show();
						return 0;
					}
					mAllTalkAdapter.setType(TALK_TYPE5);
					
				} else if(typeCode == 16){
					
					listData = mCurrentUser.getRelationshipChain()
							.getSharePrivateAlbumGuys();

					if (listData == null || listData.size() == 0) {
						Toast.makeText(getActivity(),
								getString(R.string.NoData), Toast.LENGTH_SHORT)
								.show();
						return 0;
					}
					mAllTalkAdapter.setType(TALK_TYPE6);
				} else if(typeCode == 20002){
					
					Toast.makeText(getActivity(),
							getString(R.string.BreakShareSucceed), Toast.LENGTH_SHORT).show();
					listData = mCurrentUser.getRelationshipChain().getMyidols();
				}else if(typeCode == 0){
					Toast.makeText(getActivity(),
							getString(R.string.ModifyFailed), Toast.LENGTH_SHORT)
							.show();
				}

				// typeCode 0 and a reply for a tab no longer shown leave the list as it is.
				if (listData != null) {
					mListData.clear(); 
					// Type -1 takes the non-chat branch of generateMsgItem: profile summary text
					// and the relation's timestamp.
					mListData.addAll(generateMsgItem(listData, getActivity(),
							-1));
					mAllTalkAdapter.notifyDataSetChanged();
				}
			} else if (errcode == -3500) {
				Toast.makeText(getActivity(), getString(R.string.TimeOutTips),
						Toast.LENGTH_SHORT).show();
			}
		} else if (notificationCode == 20006) {
			// Handled only on the idol page: the progress dialog is dismissed and, on success, the
			// idol list is rebuilt; errcode 5 shows FollowExceed.
			if (mNowPage == 2) {
				mProgressDialog.dismiss();
				if (errcode == 0) {
					Toast.makeText(getActivity(),
							getString(R.string.FollowedCancel),
							Toast.LENGTH_SHORT).show();
					ArrayList<Relation> listData = mCurrentUser
							.getRelationshipChain().getMyidols();
					mListData.clear();
					mListData.addAll(generateMsgItem(listData, getActivity(),
							-1));
					mAllTalkAdapter.notifyDataSetChanged();
				} else if(errcode == 5){
					Toasts.showToast(getActivity(), R.string.FollowExceed,  Toast.LENGTH_SHORT);
				}
			}

		} else if (notificationCode == 20007) {
			// Dismisses the dialog on any errcode; only success rebuilds the blacklist rows.
			mProgressDialog.dismiss();
			if (errcode == 0) {
				Toast.makeText(getActivity(), getString(R.string.UnBanSucceed),
						Toast.LENGTH_SHORT).show();
				ArrayList<Relation> listData = mCurrentUser
						.getRelationshipChain().getBlacklist();
				mListData.clear();
				mListData.addAll(generateMsgItem(listData, getActivity(),
						-1));
				mAllTalkAdapter.notifyDataSetChanged();
			}
		} else if (notificationCode == 20304) {
			// A CHAT_LIST reply refreshes the rows only on page 1 and on success, showing NoData
			// without clearing when the list is empty.
			if (typeCode == RelationshipChain.CHAT_LIST) {
				if (mNowPage == 1 && errcode == 0) {

					ArrayList<Relation> listData = mCurrentUser
							.getRelationshipChain().getChatGuys();

					if (listData == null || listData.size() == 0) {
						Toast.makeText(getActivity(),
								getString(R.string.NoData), Toast.LENGTH_SHORT)
								.show();
						return 0;
					}
					mAllTalkAdapter.setType(TALK_TYPE1);
					mListData.clear();
					mListData.addAll(generateMsgItem(listData, getActivity(),
							TALK_TYPE1));
					mAllTalkAdapter.notifyDataSetChanged();
				}

			} else {
				// Any other typeCode is handled as the reply to a chat-partner removal: dismiss
				// the dialog and, on success, rebuild the chat rows and call showConNum when the
				// host is MainActivity.
				mProgressDialog.dismiss();
				if (errcode == 0) {
					Toasts.showToast(getActivity(), R.string.DelSucToast, Toast.LENGTH_SHORT);
					ArrayList<Relation> listData = mCurrentUser
							.getRelationshipChain().getChatGuys();
					mListData.clear();
					mListData.addAll(generateMsgItem(listData, getActivity(),
							TALK_TYPE1));
					mAllTalkAdapter.notifyDataSetChanged();
					final Activity act = getActivity();
					if(act != null && act instanceof MainActivity){
						((MainActivity) act).showConNum();
					}
				}
			}

		}
		return 0;
	}

	/**
	 * Builds one MessageItem per Relation in the same order; a null list or null Context gives an
	 * empty list, so a detached fragment's rebuild empties the rows. TALK_TYPE1 previews the last
	 * chat message, and any other type shows a profile summary.
	 */
	public static ArrayList<MessageItem> generateMsgItem(
			ArrayList<Relation> listData, Context c, int type) {
		ArrayList<MessageItem> listItem = null;
		if (listData == null || c == null) {
			listItem = new ArrayList<MessageItem>();
			return listItem;
		}

		listItem = new ArrayList<MessageItem>();
		for (int i = 0; i < listData.size(); i++) {
			Relation relation = listData.get(i);
			User user = relation.getUser();
			user.getAccount().getUserid();
			Photo photo = user.getUserProfile().getMainHeadPhoto();
			// The profile's own Photo object is set to 150 by 150 before its URL is read into
			// imgHead.
			photo.setWidth(150);
			photo.setHeight(150);

			MessageItem item = new MessageItem();
			item.relation = relation;
			item.user = user;
			item.flagFresh = Utils.getFreshVisiable(user.getUserProfile()
					.getFreshBeautyManFlag());
			item.flagVip = Utils.getVipVisiable(user.getAccount()
					.getAccountType());

			item.imgHead = photo.getImgurl();
			item.textName = user.getUserProfile().getNickname();
			if (type == TALK_TYPE1) {
				ArrayList<ChatMessage> lists = relation.getMsgManager()
						.getChatMessageList();
				// The preview needs at least one message: an empty conversation keeps empty text
				// and time.
				if (lists != null && lists.size() > 0) {
					// The preview and the time both come from the last element of the message
					// list.
					ChatMessage msg = lists.get(lists.size() - 1);
					int msgType = msg.getMsgType();
					// preview text of the last message, chosen by message type
					switch (msgType) {
					// Type 1 shows the message text itself; the other known types use a fixed
					// string resource, often with the partner's nickname.
					case 1:
						item.textContent = msg.getTxtMsg();
						break;
					case 102:
						item.textContent = c.getString(R.string.ListAudio);
						break;
					case 5:
						// The invite text depends on direction: received gives PrivateInvite with
						// the nickname, sent gives PrivateSendToast.
						if (msg.isToMe()) {
							item.textContent = c.getString(
									R.string.PrivateInvite, user
											.getUserProfile().getNickname());
						} else {
							item.textContent = c
									.getString(R.string.PrivateSendToast);
						}

						break;
					case 6:

						// A status of 1 shows PrivateSharedNote in both directions; any other
						// status shows PrivateRefusedNote when received and PrivateRefuseNote when
						// sent.
						int shareStatus = msg.getSharePhotoMsgStatus();
						if (msg.isToMe()) {
							if (shareStatus == 1) {
								item.textContent = c.getString(
										R.string.PrivateSharedNote, user
												.getUserProfile().getNickname());
							} else {
								item.textContent = c.getString(
										R.string.PrivateRefusedNote, user
												.getUserProfile().getNickname());
							}
						} else {
							if (shareStatus == 1) {
								item.textContent = c.getString(
										R.string.PrivateSharedNote, user
												.getUserProfile().getNickname());
							} else {
								item.textContent = c.getString(
										R.string.PrivateRefuseNote, user
												.getUserProfile().getNickname());
							}
						}

						break;
					case 7:
						item.textContent = c.getString(R.string.ListFlashPic);
						break;
					
					case 4:
						item.textContent = c.getString(R.string.ListPosition);
						break;

					case 13:
						item.textContent = c.getString(R.string.FollowNote,
								user.getUserProfile().getNickname());
						break;
					case 30001:
						item.textContent = msg.getSystemMsgdescription();
						break;
					case 20001:
						item.textContent = c.getString(
								R.string.FansNote, user.getUserProfile()
										.getNickname());
						break;
					case 9:
						item.textContent = c.getString(R.string.FloweredNote,
								user.getUserProfile().getNickname());
						break;

					case 20011:
						item.textContent = c.getString(
								R.string.PrivateBrokeNote, user
										.getUserProfile().getNickname());
						break;
						
					case 20005:
						item.textContent = c.getString(
								R.string.FlowerGetNote, user
										.getUserProfile().getNickname());
						break;
						
					case 20008:
						item.textContent = c.getString(
								R.string.GTMatched, user
										.getUserProfile().getNickname());
						break;
					// An unlisted type leaves textContent unset, while textTime is still filled
					// below.
					default:
						break;
					}

					item.textTime = StringUtil.getChatTime(c.getResources(),
							msg.getSendTime());
				}

			} else {
				// Non-chat tabs show role, age, height and weight through getBaseInfo, and the
				// relation's timestamp as the time.
				item.textContent = StringUtil.getBaseInfo(c, user
						.getUserProfile().getRole(), user.getUserProfile()
						.getAge(), user.getUserProfile().getHeight(),
						user.getUserProfile().getWeight());
				item.textTime = StringUtil.getChatTime(c.getResources(),
						relation.getTimestamp());
			}
			// The method is static, so the relation type comes from the login user through
			// UserManager rather than from mCurrentUser.
			item.relationType = UserManager.shareInstance()
					.getCurrentLoginUser().getRelationshipChain()
					.getRelationWithSomeBody(user.getAccount().getUserid());
			item.textNum = relation.getMsgManager().getNewMessageAccount();

			listItem.add(item);
		}

		return listItem;
	}

	@Override
	public void onOpearte(int position, int type) {
		int size = mListData.size();
		// Rejects a position left stale by a rebuild: with 3 rows, position 3 returns without
		// acting.
		if (size == 0 || position >= size) {
			return;
		}

		final User user = mListData.get(position).user;
		switch (type) {

		// Deletion asks for confirmation first; the removal request is sent only from the OK
		// button, and its reply reaches the 20304 branch of excute.
		case 1:

			if (getActivity() != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.DeleteTips));
				builder.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) { 
								// The dialog stays open until excute dismisses it in the 20006,
								// 20007 or 20304 removal branch.
								mProgressDialog.show();
								mCurrentUser.getRelationshipChain()
										.ReqRemoveChatGuyRelation(
												TalkFragment.this, user.getAccount().getUserid());

							}
						});
				builder.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								dialogInterface.dismiss();
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.show();
				// Text size is fitted after the dialog has been shown.
				mAutoFitProxy.autoFitDialogTextSize(dialog, 40);
			}
			break;
		// Cases 2, 6 and 5 send their requests at once, with no confirmation, passing the row
		// user's id.
		case 2:
			mProgressDialog.show();
			mCurrentUser.reqModifyIdol(
					2, user
							.getAccount().getUserid(), this);
			break;
		case 6:
			mProgressDialog.show();
			mCurrentUser.reqModifyBlackList(2, user.getAccount()
					.getUserid(), this);
			break;
		case 5:
			mProgressDialog.show();
			mCurrentUser.reqCancelSharePrivateAlbum(user.getAccount()
					.getUserid(), this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSlide(View view, int status) {

		// Keeps at most one row open: when another row slides, the previously open one shrinks,
		// and only status 2 records the new one as open.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens OtherActivity for the row's user; for chat rows it also passes type 3 and the
		// message manager, and marks the messages read before the activity starts.
		Intent intent = new Intent(getActivity(), OtherActivity.class);
		intent.putExtra("User", mListData.get(position).user);
		if (mAllTalkAdapter.getType() == TALK_TYPE1) {
			intent.putExtra("type", 3);
			intent.putExtra("msg", mListData.get(position).relation
					.getMsgManager());
			mListData.get(position).relation.getMsgManager()
					.ModifyMessageRead();
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	@Override
	public void onTitleBarItemClick(int type, int position) {
		// Only type 1 clicks switch tabs: position 0 to 3 becomes page 1 to 4, and the rows are
		// cleared first so the old tab's rows don't show while the new data loads.
		if (type == 1) {
			mTitleBar.setTitle(position);
			mListData.clear();
			mAllTalkAdapter.notifyDataSetChanged();
			switch (position) {
			case 0:

				mNowPage = 1;
				getChatData();
				break;
			case 1:

				mNowPage = 2;
				getFocusData();
				break;
			case 2:

				mNowPage = 3;
				getFansData();
				break;
			case 3:

				mNowPage = 4;
				getVistorsData();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onTitleBarAnimFinish(boolean start, boolean isScale) {

		// Reacts only to non-scale animations. When the show animation ends, the navigation is
		// shown; otherwise the list scrolls back to the top if the first row is hidden by no more
		// than half its height.
		if (!isScale) {
			if (start) {
				mHideListener.onNavShow();
			} else {
				if (mListView.getFirstVisiblePosition() == 0) {
					View view = mListView.getChildAt(0);
					// For example, with padding 150, a first child at top 100 and height 120, 150
					// − 100 = 50 ≤ 60, so the list scrolls back to the top.
					if (view != null
							&& mListView.getPaddingTop() - view.getTop() <= view
									.getHeight() / 2) {
						mListView.smoothScrollToPosition(0);
					}
				}
			}
			mListView.setPadding(0, mTitleHeight, 0, 0);

		}
	}

	@Override
	public void resetView() {
		// The list is scrolled to the top before the base class resets.
		mListView.smoothScrollToPosition(0);
		super.resetView();
	}

	@Override
	public void refreshView() {
		// Reloads the login user and always shows the chat list with type TALK_TYPE1, whatever
		// mNowPage holds.
		mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
		mListData.clear();
		mListData.addAll(generateMsgItem(mCurrentUser
				.getRelationshipChain().getChatGuys(), getActivity(),
				TALK_TYPE1));
		mAllTalkAdapter.setType(TALK_TYPE1);
		mAllTalkAdapter.notifyDataSetChanged();
	}

}
