/*
 * Shows a user's profile page, either another user's or the login user's own, with a head area,
 * personal details, public and private albums and a function bar for chat, flowers, private-album
 * sharing, following and sending a location. onCreateView reads the target user from the arguments
 * and builds the views with placeholder values. It then asks that user for visit data through
 * reqVisit(this): a return code of 0 fills the page at once through initData, and any other code
 * shows a loading state until a callback arrives. onResume enables or disables the function bar
 * from the login user's relation bits toward the target. Follow, blacklist, share and
 * profile-refresh results all come back through excute, which dispatches on the code and refreshes
 * the matching views. The flags isFinish and isOperate gate the click handlers.
 */
package com.ellenex.ggtalk.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.BaseFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.OtherPriAlbumAdapter;
import com.ellenex.ggtalk.adapter.OtherPuAlbumAdapter;
import com.ellenex.ggtalk.model.Album;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.ggtalk.model.Wallet;
import com.ellenex.ggtalk.state.OtherTitleItemState;
import com.ellenex.ggtalk.ui.personal.DataListActivity;
import com.ellenex.ggtalk.ui.personal.DataVoiceListActivity;
import com.ellenex.ggtalk.ui.personal.HeadHolder;
import com.ellenex.ggtalk.ui.personal.PersonalInfoHolder;
import com.ellenex.ggtalk.ui.personal.PhotoManagerFragment;
import com.ellenex.ggtalk.ui.talk.LocationActivity;
import com.ellenex.ggtalk.view.AlbumBaseView;
import com.ellenex.ggtalk.view.CharacterItemView;
import com.ellenex.ggtalk.view.PersonalScrollView;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView.OnTitleBarItemClickListener;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.FunctionProxy;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.StorageUtils;
import com.ellenex.util.StringUtil;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OtherFragment extends BaseFragment implements OnOtherFunctionListener,
		INotificationListener,OnClickListener,OnTitleBarItemClickListener {
	/**
	 * Design limit for the public album; it is shown only as the denominator in the album title,
	 * such as "(3/10)".
	 */
	public static final int SIZE_PUBLIC = 10;
	/**
	 * Denominator for the private album title, used the same way as SIZE_PUBLIC.
	 */
	public static final int SIZE_PRIVATE = 10;
	private View mViewPersonalInfo;
	private PersonalInfoHolder mPersonalInfoHolder;
	private View mFunctionBar;
	public PersonalScrollView mScrollView;
	/**
	 * Tracks whether the function bar is shown, so that onFunctionHide and onFunctionShow each
	 * animate only on a real change.
	 */
	private boolean isShow = true;
	public View mViewHead;
	public ImageView mViewHeadMask;
	public ImageView mViewHeadBg;
	private TextView mTextDistance;
	private TextView mTextFlower;
	private CharacterItemView mCharaView;
	private ImageView mFuncConv;
	private ImageView mFuncFlower;
	private ImageView mFuncShare;
	private ImageView mFuncFollow;
	private ImageView mFuncLoc;
	private TextView mTextSendFollow;
	private TextView mTextShare;
	private TextView mTextConv;
	private TextView mTextSendFlower;
	private TextView mTextLoc;
	/**
	 * Set true by enableView and false by disableView; chat, flower, share, follow and location
	 * clicks do nothing while it is false.
	 */
	private boolean isOperate = false;
	private View mViewConv;
	private View mViewFlower;
	private View mViewShare;
	private View mViewSendFollow;
	private View mViewLoc;
	private ImageView mImgFlower;
	private TextView mTextState;
	private AutoFitProxy mAutoFitProxy;
	private HeadHolder mHeadHolder;
	private Album mPublicAlbum;
	private Album mPrivateAlbum;
	private AlbumBaseView mAlbumPublic;
	private AlbumBaseView mAlbumPrivate;
	private TextView mTextFollow;
	private TextView mTextFans;
	private TextView mTextVoice;
	private OtherPuAlbumAdapter mPublicAdapter;
	private OtherPriAlbumAdapter mPrivateAdapter;
	private User mUser;
	private User mCurrentUser = null;
	private ImageView mHeadPhoto;
	private ImageView mHeadFresh;
	private TextView mTextBuleV;
	private FunctionProxy mFunctionProxy;
	private OtherTitleItemState mTitleState;
	/**
	 * False while visit data is pending; set true when initData runs synchronously or when any
	 * excute callback arrives, and checked before opening the flower dialog.
	 */
	private boolean isFinish = false;
	/**
	 * Static, so the most recent newInstance call decides the value seen by every instance; it
	 * suppresses the entry analytics event and is passed on to the flower dialog.
	 */
	private static boolean isFromChat = false;

	private int mType;
	/**
	 * True when the target's user id equals the login user's; initData then shows a distance of
	 * zero.
	 */
	private boolean isSelf=false;

	/**
	 * Screen width, filled in onActivityCreated and passed when loading the large head background.
	 */
	private int mWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores the target user under "User" and the type under "mType" in the arguments, where
	 * onCreateView reads them back; isFromChat goes into the static field rather than the bundle.
	 */
	public static OtherFragment newInstance(User user, boolean isFromChat, int type) {
		OtherFragment other = new OtherFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("User", user);
		bundle.putInt("mType", type);
		other.setArguments(bundle);
		OtherFragment.isFromChat = isFromChat;
		return other;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The entry event is logged only when the page was not opened from a chat.
		if(!isFromChat){
			MobclickAgent.onEvent(getActivity(), "Info_Entered");
		}

		mAutoFitProxy = new AutoFitProxy(getActivity());

		View view = inflater.inflate(R.layout.frag_otherdata, null);
		mUser = getArguments().getParcelable("User");
		mType = getArguments().getInt("mType");
		// the currentuser refer to login user
		mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();

		// When the target is the login user, the cached login-user object replaces the parceled
		// copy, so later reads and callbacks see the login user's own data.
		if (mCurrentUser.getAccount().getUserid() == mUser.getAccount()
				.getUserid()) {
			mUser = mCurrentUser;
			isSelf=true;
		}
		// Built after the possible replacement above, so the proxy holds the final mUser.
		mFunctionProxy = new FunctionProxy(getActivity(), mCurrentUser,
				mUser);
		// Views must exist before reqVisit, because a return code of 0 leads straight into
		// initData, which writes into them.
		findView(view);

		// Cleared before the request so that flower clicks are ignored until the data has arrived.
		isFinish = false;
		int code = mUser.reqVisit(this);
		if (code == 0) {
			initData();
			isFinish = true;
		} else {
			// The data is not yet available; excute later stops this loading indicator.
			mTitleBar.getTitleBar().showLoading();
		}
		initHeadView();
		setListener();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWidth = ScreenUtil.getScreenWidth(getActivity().getWindowManager());
	}
	/**
	 * Links the head images and the title bar to the scroll view and sizes the head from design
	 * units. The background and mask are fitted as 1080 by 1080 squares and pulled up by half the
	 * fitted value of 418; for example, if 418 fits to 400, both images get a top margin of -200.
	 */
	private void initHeadView() {
		mViewHeadMask.setImageResource(R.drawable.bg_user_head);
		// The mask is drawn at 70% opacity over the background photo.
		ViewHelper.setAlpha(mViewHeadMask, 0.7f);
		mScrollView.setViewHeadBg(mViewHeadBg);
		mScrollView.setViewHeadMask(mViewHeadMask);
		mScrollView.setViewHead(mHeadHolder);
		mScrollView.setViewTitlebar(mTitleBar);
		mAutoFitProxy.autoFitHeight(mViewHead, 812);
		
		int s=mAutoFitProxy.getFitHValue(418)/2;
		mAutoFitProxy.autoFitSize(mViewHeadBg, 1080, 1080, true);
		mAutoFitProxy.autoFitSize(mViewHeadMask, 1080,1080, true);
		mAutoFitProxy.autoFitMargin(mViewHeadBg, 0, -s, 0, 0);
		mAutoFitProxy.autoFitMargin(mViewHeadMask, 0, -s, 0, 0);
	}

	/**
	 * Looks up every view, sizes it through AutoFitProxy from design measurements, wires the click
	 * handlers and fills placeholder text until initData replaces it.
	 */
	private void findView(View view) {
		mScrollView = (PersonalScrollView) view.findViewById(R.id.other_root);
		mScrollView.setOtherListener(this);
		mViewHead = (View) view.findViewById(R.id.other_head);

		mTitleBar = (SelectivelyTitleBarView) view
				.findViewById(R.id.other_titlebar);
		mTitleState = new OtherTitleItemState();
		mTitleBar.setOnItemClickListener(this);
		mTitleBar.init( mTitleState);
		// The back button asks the host OtherActivity to finish; the cast assumes the fragment
		// lives in that activity.
		mTitleBar.getTitleBar().setLeftOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((OtherActivity) getActivity()).finishView();
					}
				});

		mCharaView = (CharacterItemView) view
				.findViewById(R.id.other_character);
		mCharaView.setType(1);
		mFunctionBar = view.findViewById(R.id.other_functionbar);
		mFuncConv = (ImageView) view
				.findViewById(R.id.other_function_img_conv);
		mFuncFlower = (ImageView) view
				.findViewById(R.id.other_function_img_flower);
		mFuncShare = (ImageView) view
				.findViewById(R.id.other_function_img_share);
		mFuncFollow = (ImageView) view
				.findViewById(R.id.other_function_img_follow);
		mFuncLoc = (ImageView) view
				.findViewById(R.id.other_function_img_loc);
		mTextSendFollow = (TextView) view
				.findViewById(R.id.other_function_text_follow);
		mTextShare = (TextView) view
				.findViewById(R.id.other_function_text_share);
		mTextConv = (TextView) view
				.findViewById(R.id.other_function_text_conv);
		mTextSendFlower = (TextView) view
				.findViewById(R.id.other_function_text_flower);
		mTextLoc = (TextView) view
				.findViewById(R.id.other_function_txt_loc);
		mViewConv = view.findViewById(R.id.other_function_conv);
		mViewFlower = view.findViewById(R.id.other_function_flower);
		mViewShare = view.findViewById(R.id.other_function_share);
		mViewSendFollow = view.findViewById(R.id.other_function_follow);
		mViewLoc=view.findViewById(R.id.other_function_loc);
		mViewHeadBg = (ImageView) view.findViewById(R.id.other_head_bg);
		mViewHeadMask = (ImageView) view.findViewById(R.id.other_head_mask);
		mTextFlower = (TextView) view.findViewById(R.id.other_text_flower);
		mImgFlower = (ImageView) view.findViewById(R.id.other_img_flower);
		mTextDistance = (TextView) view.findViewById(R.id.other_text_distance);
		mTextState = (TextView) view.findViewById(R.id.other_text_state);
		mTextFollow = (TextView)view.findViewById(R.id.other_head_datafollow);
		mTextFans = (TextView)view.findViewById(R.id.other_head_datafans);
		mTextVoice = (TextView)view.findViewById(R.id.other_head_datavoice);
		mTextBuleV = (TextView)view.findViewById(R.id.other_head_bulev);
		// Called after init and the item listener, so the title bar is set up before its own
		// listeners are attached.
		mTitleBar.setListener();

		// The holder groups the head sub-views so the scroll view can move them together.
		mHeadHolder = new HeadHolder();
		mHeadHolder.headPhoto = view.findViewById(R.id.other_head_photoroot);
		mHeadHolder.headFlower = view.findViewById(R.id.other_head_flower);
		mHeadHolder.headGold = view.findViewById(R.id.other_head_state);
		mHeadHolder.headInfo = (TextView) view
				.findViewById(R.id.other_head_info);
		mHeadHolder.headBuleV = view.findViewById(R.id.other_head_bulevroot);
		mHeadHolder.headData = view.findViewById(R.id.other_head_dataroot);

		mAutoFitProxy.autoFitHeight(mHeadHolder.headData, 140);
		mAutoFitProxy.autoFitSize(mImgFlower, 68, 68, true);
		mAutoFitProxy.autoFitTextSize(mTextFlower, 42);
		mAutoFitProxy.autoFitTextSize(mTextDistance, 42);
		mAutoFitProxy.autoFitTextSize(mTextState, 42);
		mAutoFitProxy.autoFitWidth(mTextFollow, 357);
		mAutoFitProxy.autoFitWidth(mTextFans, 357);
		mAutoFitProxy.autoFitWidth(mTextVoice, 357);
		mAutoFitProxy.autoFitTextSize(mTextFollow, 32);
		mAutoFitProxy.autoFitTextSize(mTextFans, 32);
		mAutoFitProxy.autoFitTextSize(mTextVoice, 32);

		mAutoFitProxy.autoFitTextSize(mHeadHolder.headInfo, 40);
		mHeadPhoto = (ImageView) view.findViewById(R.id.other_head_photo);
		mHeadFresh=(ImageView) view.findViewById(R.id.other_head_fresh);
		// Opens the photo viewer for the main head photo only when that photo has a non-empty URL.
		mHeadHolder.headPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Photo photo = mUser.getUserProfile().getMainHeadPhoto();
				photo.setWidth(150);
				photo.setHeight(150);
				String url = photo.getImgurl();
				if(url!=null&&!url.equals("")){
					PhotoManagerFragment photoFrag = PhotoManagerFragment.newInstance(null, 5, 5,0,mUser,mType);

					photoFrag.show(getFragmentManager(), "");
				}

			}
		});

		mHeadHolder.headFlower.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until the visit data has loaded and for rapid repeat taps; the dialog
				// callback then refreshes the shown flower count.
				if (!isFinish) {
					return;
				}
				if (Utils.isFastRepeatClick()) {
					return;
				}

				// dialog选择鲜花并发送
				mFunctionProxy.sendFlowerDialog(new INotificationListener() {
					@Override
					public int excute(int code, int cause,
							String failreason, int currenttime, long currentcount,
							Object object) {
						// Only a cause of 0 counts as success; the count is read back from the
						// user's wallet rather than computed locally.
						if (cause == 0) {
							Wallet wallet = mUser.getWallet();
							if (wallet != null) {
								mTextFlower.setText(wallet.getFlowers() + "");
							}
						}

						return 0;
					}
				} , isFromChat);
			}
		});

		// the function images are not clickable themselves
		mFuncShare.setClickable(false);
		// Turning off clickability on the icons lets taps reach the surrounding container views,
		// which carry this fragment's onClick.
		mFuncConv.setClickable(false);
		mFuncFlower.setClickable(false);
		mFuncFollow.setClickable(false);
		mFuncLoc.setClickable(false);
		// The same Photo object is resized before each getImgurl call: 150 by 150 for the round
		// avatar, then width 640 for the background. The last size set stays on the shared object.
		Photo photo = mUser.getUserProfile().getMainHeadPhoto();
		photo.setWidth(150);
		photo.setHeight(150);
		String url = photo.getImgurl();
		Utils.showImageUrl(url, mHeadPhoto);
		photo.setWidth(640);
		String url1 = photo.getImgurl();
		Utils.showBigImageUrl(getResources(), url1, mViewHeadBg,mWidth);
		mViewPersonalInfo = view.findViewById(R.id.other_personalinfo);
		mPersonalInfoHolder = new PersonalInfoHolder();
		mPersonalInfoHolder.initPersonalInfo(mAutoFitProxy, mViewPersonalInfo);
		mAlbumPublic =  (AlbumBaseView) view
				.findViewById(R.id.other_public_album);
		mAlbumPrivate =(AlbumBaseView) view
				.findViewById(R.id.other_private_album);
		mAlbumPublic.setTitle(getString(R.string.PublicAlbum));
		mAlbumPrivate.setTitle(getString(R.string.PrivateAlbum));

		// auto fit start
		mAutoFitProxy.autoFitSize(mImgFlower, 68, 68, true);

		mAutoFitProxy.autoFitHeight(mAlbumPublic, 356);
		mAutoFitProxy.autoFitHeight(mAlbumPrivate, 356);

		mAutoFitProxy.autoFitHeight(mHeadHolder.headInfo, 86);

		mAutoFitProxy.autoFitHeight(mFunctionBar, 169);

		mAutoFitProxy.autoFitSize(mHeadHolder.headPhoto, 260, 260, true);

		mAutoFitProxy.autoFitMargin(mHeadHolder.headFlower, 0, 0, 100, 0);
		mAutoFitProxy.autoFitMargin(mTextFlower, 0, 18, 0, 0);
		mAutoFitProxy.autoFitMargin(mHeadHolder.headGold, 100, 0, 0, 0);
		mAutoFitProxy.autoFitMargin(mTextState, 0, 20, 0, 0);
		mAutoFitProxy.autoFitMargin(mHeadHolder.headPhoto, 0, 0, 0, 20);
		mAutoFitProxy.autoFitMargin(mHeadHolder.headInfo, 0, 0, 35, 30);
		mAutoFitProxy.autoFitPadding(mHeadPhoto, 15, 15, 15, 15);
		mAutoFitProxy.autoFitMargin(mHeadFresh, 5, 5, 0, 0);
		mAutoFitProxy.autoFitSize(mHeadFresh, 43, 33, true);
		
		mAutoFitProxy.autoFitSize(mFuncConv, 72, 72, true);
		mAutoFitProxy.autoFitSize(mFuncFlower, 72, 72, true);
		mAutoFitProxy.autoFitSize(mFuncShare, 72, 72, true);
		mAutoFitProxy.autoFitSize(mFuncFollow, 72, 72, true);
		mAutoFitProxy.autoFitSize(mFuncLoc, 72, 72, true);

		mAutoFitProxy.autoFitTextSize(mTextSendFollow, 33);
		mAutoFitProxy.autoFitTextSize(mTextConv, 33);
		mAutoFitProxy.autoFitTextSize(mTextShare, 33);
		mAutoFitProxy.autoFitTextSize(mTextSendFlower, 33);
		mAutoFitProxy.autoFitTextSize(mTextLoc, 33);
		
		mViewConv.setOnClickListener(this);
		mViewFlower.setOnClickListener(this);
		mViewShare.setOnClickListener(this);
		mViewSendFollow.setOnClickListener(this);
		mViewLoc.setOnClickListener(this);
		// auto fit end

		mHeadHolder.headInfo.setText(StringUtil.getBaseInfo(getActivity(), 0,
				0, 0, 0));
		// Placeholders shown before the visit data arrives.
		mTextFlower.setText("0");
		mTextDistance.setText("0.0" + StringUtil.DISTANCE_UNIT);
		mTitleBar.getTitleBar().updateTitleText(getString(R.string.NickDefault));
	}

	/**
	 * Theme drawables are reapplied on every resume, and the function bar state is recomputed from
	 * the current relation.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// set theme
		mThemeManager
				.setScrDrawable(mImgFlower, "ic_user_flower");
		mThemeManager.setStateDrawable(new View[] { mFuncFollow },
				"ic_guest_nav_focus", 0);
		mThemeManager.setStateDrawable(new View[] { mFuncConv },
				"ic_guest_nav_message", 0);
		mThemeManager
				.setStateDrawable(new View[] { mFuncFlower },
						"ic_guest_nav_flower", 0);
		mThemeManager.setStateDrawable(new View[] { mFuncShare },
				"ic_guest_nav_private", 0);
		mThemeManager.setStateDrawable(new View[] { mFuncLoc },
				"ic_guest_nav_loc", 0);

		//refresh ui by other's relationship
		boolean isBlack=false;
		// Relation is a bit field. Bit 0x20 marks the target as blacklisted, bit 8 as followed and
		// bit 0x10 as having a shared private album. For example, 0x28 means blacklisted and
		// followed.
		long relation=mCurrentUser.getRelationshipChain().getRelationWithSomeBody( (int)mUser.getAccount().getUserid());
		if ((relation & 0x20L) == 32L) {
			isBlack=true;
		} else {
			isBlack=false;
		}
		// The function bar is disabled both on the user's own profile and for a blacklisted
		// target; only in the blacklisted case does the right title button stay usable.
		if (mCurrentUser.getAccount().getUserid() == mUser.getAccount().getUserid() ||isBlack ) {
			// disabled function
			disableView(isBlack);
		} else {
			//enable function
			enableView();
		}

		((OtherActivity) getActivity()).cancelActivityProgress();
	}

	/**
	 * The follow, fans and voice counters each open a list activity for the shown user; the follow
	 * list uses type 2 and the fans list type 3.
	 */
	private void setListener() {

		mTextFollow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFollow = new Intent(getActivity(),DataListActivity.class);
				intentFollow.putExtra("type", 2);//关注
				intentFollow.putExtra("User", mUser);
				startActivityAnim(intentFollow);

			}
		});

		mTextFans.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFans = new Intent(getActivity(),DataListActivity.class);
				intentFans.putExtra("User", mUser);
				intentFans.putExtra("type", 3);//粉丝
				startActivityAnim(intentFans);
			}
		});
		mTextVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentVoice = new Intent(getActivity(),DataVoiceListActivity.class);
				intentVoice.putExtra("User", mUser);
				startActivityAnim(intentVoice);
			}
		});
	}
	
	// disable the function buttons
	private void disableView(boolean isBlacked) {
		// Returns when the fragment is detached, because getResources would fail without an
		// activity.
		if(getActivity() == null)
			return;
		// Cleared first, so that the refreshFollow call at the end keeps the follow label in the
		// disabled colour.
		isOperate = false;
		mFuncConv.setEnabled(false);
		mFuncFlower.setEnabled(false);
		mFuncShare.setEnabled(false);
		mFuncFollow.setEnabled(false);
		mFuncLoc.setEnabled(false);
		mTextConv.setTextColor(getResources().getColor(
				R.color.guest_nav_text_disable));
		mTextSendFlower.setTextColor(getResources().getColor(
				R.color.guest_nav_text_disable));
		mTextShare.setTextColor(getResources().getColor(
				R.color.guest_nav_text_disable));
		mTextSendFollow.setTextColor(getResources().getColor(
				R.color.guest_nav_text_disable));
		mTextLoc.setTextColor(getResources().getColor(R.color.guest_nav_text_disable));
		mHeadHolder.headFlower.setClickable(false);
		// A blacklisted target keeps the right menu so that the ban can be cancelled; on the
		// user's own profile the menu is turned off.
		if(isBlacked){
			mTitleBar.getTitleBar().setRightClickable(true);
		}else{
			mTitleBar.getTitleBar().setRightClickable(false);
		}
		
		// The relation is read again here, so callers need not pass it in.
		long relation=mCurrentUser.getRelationshipChain().getRelationWithSomeBody( (int)mUser.getAccount().getUserid());
		refreshFollow(relation);
		
	}

	/**
	 * enabled function manners.
	 */
	private void enableView() {
		if(getActivity() == null)
			return;
		// Set before refreshFollow, which enables the follow button only when this flag is true.
		isOperate = true;
		mFuncConv.setEnabled(true);
		mFuncFlower.setEnabled(true);
		mFuncShare.setEnabled(true);
		mFuncFollow.setEnabled(true);
		mFuncLoc.setEnabled(true);
		mTextConv.setTextColor(getResources().getColor(R.color.guest_nav_text));
		mTextSendFlower.setTextColor(getResources().getColor(R.color.guest_nav_text));
		mTextShare.setTextColor(getResources().getColor(R.color.guest_nav_text));
		mTextSendFollow.setTextColor(getResources().getColor(R.color.guest_nav_text));
		mTextLoc.setTextColor(getResources().getColor(R.color.guest_nav_text));
		mTitleBar.getTitleBar().setRightClickable(true);
		mHeadHolder.headFlower.setClickable(true);
		long relation=mCurrentUser.getRelationshipChain().getRelationWithSomeBody( (int)mUser.getAccount().getUserid());
		refreshFollow(relation);
	}

	/**
	 * Updates only the follow button. Bit 8 set (for example relation 0x08 or 0x28) shows it as
	 * followed and disabled. Otherwise it is re-enabled only when isOperate is true, and left in
	 * the disabled colour when it is false.
	 */
	private void refreshFollow(long relation) {
		if(getActivity() == null)
			return;
		if ((relation & 8L) == 8L) {
			// disable the follow button.
			mFuncFollow.setEnabled(false);
			mTextSendFollow.setText(getString(R.string.FollowToast));
			mTextSendFollow.setTextColor(getResources().getColor(
					R.color.guest_nav_text_disable));
		} else {
			// enabe the follow button.
			if (isOperate) {
				mFuncFollow.setEnabled(true);
				mTextSendFollow.setTextColor(getResources().getColor(
						R.color.guest_nav_text));
			} else {
				mTextSendFollow.setTextColor(getResources().getColor(
						R.color.guest_nav_text_disable));
			}

			mTextSendFollow.setText(getString(R.string.Follow));
		}
	}

	// init data
	private void initData() {
		// Copies the loaded profile into the views. It runs from onCreateView when the data is
		// cached, and again from excute on a successful refresh, so every step overwrites what was
		// there.
		if(getActivity() == null)
			return;
		if (mUser == null) {
			return;
		}
		// initialize user info
		UserProfile profile = mUser.getUserProfile();

		if (profile != null) {
			// BASE DATA
			String title = profile.getNickname();
			// An empty nickname falls back to the default string.
			if (title.isEmpty()) {
				title = getActivity()
						.getString(R.string.NickDefault);
			}
			// An empty blue-V name also clears the badge drawable, so a refresh does not keep a
			// badge left over from earlier data.
			String blueV = profile.getBlueVName();
			if(StringUtil.isEmpty(blueV)){
				mTextBuleV.setText("");
				mThemeManager.setScrDrawable(mTextBuleV, "", "", "", "");
			}else{
				mTextBuleV.setText(blueV);
				mThemeManager.setScrDrawable(mTextBuleV,"ic_personal_bluev","","","");
			}
			mTitleBar.getTitleBar().updateTitleText(title);
		
			//vip or not
			if(mUser.getAccount().getAccountType() == 2){
				// Account type 2 gets the VIP icon beside the title; any other type clears it.
				mTitleBar.getTitleBar().setTitleDrawable(0, 0, R.drawable.ic_focus_vip, 0);
			}else{
				mTitleBar.getTitleBar().setTitleDrawable(0, 0, 0, 0);
			}
			//end
			// PERSONAL INFORMATION
			mPersonalInfoHolder.getTextAccount().setText(
					"G" + mUser.getAccount().getUserid());
			mPersonalInfoHolder.getTextWeChat()
					.setText(profile.getWeixin());
			mPersonalInfoHolder.getTextWeibo().setText(
					profile.getWeibo());
			mPersonalInfoHolder.getTextConstellation().setText(
					StringUtil.getConstellation(getActivity()
							.getResources(),profile.getConstellation()));
			mPersonalInfoHolder.getTextJob().setText(
					profile.getJob());
			mPersonalInfoHolder.getTextSign().setText(
					profile.getSignature());
			mPersonalInfoHolder.getTextSingle().setText(
					Utils.getSingle(getActivity(),
							profile.isSingle()));
			mPersonalInfoHolder.getTextMarital().setText(
					Utils.getMarital(getActivity(),
							profile.isMarry()));

			// CHARACTER
			mCharaView.refreshView(profile.getCharacteristic());

			// fresh flag
			mHeadFresh.setVisibility(Utils.getFreshVisiable(profile.getFreshBeautyManFlag()));
			
			// ALBUM
			mPublicAlbum = mUser.getPublicAlbum();
			// The album titles below read the current counts from these albums, giving for example
			// "(3/10)" against the fixed maximum of 10.
			mPrivateAlbum = mUser.getPrivateAlbum();

			mAlbumPublic.setTitle(getActivity().getString(R.string.PublicAlbum)
					+ "(" + mPublicAlbum.getCurrentCount() + "/"
					+ SIZE_PUBLIC + ")");
			mAlbumPrivate.setTitle(getActivity().getString(R.string.PrivateAlbum)
					+ "(" + mPrivateAlbum.getCurrentCount() + "/"
					+ SIZE_PRIVATE + ")");

			// Tapping a public photo opens the viewer on the public list with the argument 3;
			// private photos use 4.
			mPublicAdapter = new OtherPuAlbumAdapter(getActivity(),
					mPublicAlbum);
			mPublicAdapter.setCallback(new OtherPuAlbumAdapter.Callback() {

				@Override
				public void onItemClick(int position) {
					PhotoManagerFragment frag = PhotoManagerFragment
							.newInstance(mPublicAlbum.getPhotolist(),1,
									3,
									position, mUser,mType);
					frag.show(getFragmentManager(), "PhotoManagerFragment");
				}
			});
			mPrivateAdapter = new OtherPriAlbumAdapter(getActivity(),
					mPrivateAlbum);
			mPrivateAdapter
					.setCallback(new OtherPriAlbumAdapter.Callback() {
						@Override
						public void onItemClick(int position) {
							PhotoManagerFragment frag = PhotoManagerFragment
									.newInstance(mPrivateAlbum.getPhotolist(),1,
											4,
											position, mUser,mType);
							frag.show(getFragmentManager(), "PhotoManagerFragment");
						}
					});
			// Only the public album is refreshed here; the private album is refreshed by
			// refreshPrivateAlbum further down, once its share state is known.
			mAlbumPublic.refreshAlbum(mPublicAdapter);

			//set the data of follow,fans,voice
			setTextSpannable(mTextFollow, mUser.getAttentionCount()+"", getString(R.string.Follow));
			setTextSpannable(mTextFans, mUser.getFansCount()+"", getString(R.string.Fans));
			setTextSpannable(mTextVoice, mUser.getTopicCommetCount()+"",getString(R.string.Voice));
		}

		Wallet wallet = mUser.getWallet();
		if (wallet != null) {
			mTextFlower.setText(wallet.getFlowers() + "");
			// set head info
			int role = profile.getRole();

			// Role, age, height and weight are formatted into the one-line head info text.
			int age = profile.getAge();
			int height = profile.getHeight();
			float weight = profile.getWeight();
			mHeadHolder.headInfo
					.setText(StringUtil.getBaseInfo(getActivity(), role,
							age, height, weight));
			// The colour depends on role 1, 2 or 3; any other role leaves the current colour
			// unchanged.
			switch (role) {
			case 1://female
				mHeadHolder.headInfo.setTextColor(getActivity()
						.getResources().getColor(R.color.info_text_1));
				break;
			case 2://male
				mHeadHolder.headInfo
						.setTextColor(getActivity().getResources()
								.getColor(R.color.info_text_0));
				
				break;
			case 3://real man
				mHeadHolder.headInfo
						.setTextColor(getActivity().getResources()
								.getColor(R.color.info_text_0_5));
				break;
			}
		}
		// A status of 1 shows Online; any other status shows the time since the last login.
		if (mUser.getStatus() == 1) {
			mTextState.setText(getString(R.string.Online));
		} else {
			mTextState.setText(StringUtil.getOffLineTime(getActivity()
					.getResources(), mUser.getLastOnlineTime()));
		}
		
		if(mCurrentUser!=null){
			long relation=mCurrentUser.getRelationshipChain().getRelationWithSomeBody((int) mUser.getAccount().getUserid() );
			
			// The private adapter now exists, so this call actually updates the share label and
			// the private album.
			refreshPrivateAlbum(relation);
			
			UserProfile profile1 = mUser.getUserProfile();
			if (profile1 != null) {
				
				if(isSelf){
					mTextDistance.setText("0"+StringUtil.DISTANCE_UNIT_M);
				}else{
					mTextDistance.setText(Utils.getDistanceString(getActivity(), profile1.getDistance()));
				}
				initPlayer(StorageUtils.SDCARD_ROOT + "ggtalk.amr");
			}
		}
		
		
	}
	
	private void setTextSpannable(TextView text,String str1,String str2){
		// Puts the count on the first line and the label on the second. The span from 0 to
		// str1.length() covers only the count; for "12\nFans" that is characters 0 to 2. Both
		// sizes are fitted from the design widths 32 and 46.
		text.setText(TextUtil.getSpannable(mAutoFitProxy.getFitWValue(32), mAutoFitProxy.getFitWValue(46), str1+"\n"+str2, 0, str1.length()));
	}
	
	/**
	 * Public because it is also called from excute after share changes; it reads the relation
	 * passed in rather than fetching it.
	 */
	public void refreshPrivateAlbum(long relation){
		// Returns before initData has built the private adapter.
		if(getActivity() == null || mPrivateAdapter == null)
			return;
		// The user's own profile can always view the private album.
		if (mCurrentUser.getAccount().getUserid() == mUser.getAccount().getUserid()) {
			mTextShare.setText(getActivity().getString(R.string.PrivateView));
			mPrivateAdapter.setShare(true);
		}else{
			// Bit 0x10 set means the album is already shared, so the button shows View; otherwise
			// it offers Share.
			if ((relation & 0x10L) != 0) {
				mTextShare.setText(getActivity().getString(R.string.PrivateView));
				mPrivateAdapter.setShare(true);
			} else {
				mTextShare.setText(getActivity().getString(R.string.PrivateShare));
				mPrivateAdapter.setShare(false);
			}
		}
		mAlbumPrivate.refreshAlbum(mPrivateAdapter);
	}
	
	private void initPlayer(String path) {
	}

	/**
	 * Handles results for every request made with this as listener. Each branch checks the code,
	 * then the cause, where 0 means success and 5 means the operation limit was reached.
	 */
	@Override
	public int excute(final int code, final int cause, final String failreason,
			int currenttime, long currentcount, Object object) {
		// Any callback ends the loading state, whatever its code.
		isFinish = true;
		mTitleBar.getTitleBar().finishLoading();
		// Code 20007 is a blacklist change; the relation is read after the change to choose the
		// message.
		if(code == 20007){
			//ban
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();}
			long relation=mCurrentUser.getRelationshipChain().getRelationWithSomeBody( (int)mUser.getAccount().getUserid());
			// On success the new state decides the toast and whether the bar is disabled or
			// enabled again.
			if(cause == 0){
				boolean isBlack=false;
				if ((relation & 0x20L) == 32L) {
					isBlack=true;
				} else {
					isBlack=false;
				}
				if(isBlack){
					Toasts.showToast(getActivity(), R.string.BANedNote,mUser.getUserProfile().getNickname(),0);
					disableView(isBlack);
				}else{
					Toasts.showToast(getActivity(), R.string.BANCancelNote,mUser.getUserProfile().getNickname(),0);
					enableView();
				}
					
			}else{
				if(cause == 5){
					// the operation is limit.
					Toasts.showToast(getActivity(), R.string.BANExceed, 0);
				}else{
					// On failure the unchanged state tells which request failed: a target still
					// blacklisted means the unban was tried.
					boolean isBlack=false;
					if ((relation & 0x20L) == 32L) {
						isBlack=true;
					} else {
						isBlack=false;
					}
					if(isBlack){
						Toasts.showToast(getActivity(), R.string.UnBanFailed, 0);
					}else{
						Toasts.showToast(getActivity(), R.string.BanFailed, 0);
					}
				}
			}
			
		}else if(code == 20006){
			// Code 20006 is a follow change; on success only the follow button is refreshed.
			if(mProgressDialog!=null){mProgressDialog.dismiss();}
			if (cause == 0) {
				long relation=mCurrentUser.getRelationshipChain().getRelationWithSomeBody(mUser.getAccount().getUserid());
				refreshFollow(relation);
			}else{
				if(cause == 5){
					// the operation is limit.
					Toasts.showToast(getActivity(), R.string.FollowExceed, 0);
				}else{
					Toasts.showToast(getActivity(), R.string.FollowFailure, 0);
				}
			}
		
		}else if(code == 20004){
			// refresh the user info
			if (cause == 0) {
				// Code 20004 with cause 0 reloads all profile views from the now-updated user.
				initData();
			}
			
		}else if(code == 30001){
			MessageArgument megArg = (MessageArgument)object;
			// For code 30001, arg1 5 is the private-album share request sent by this page and arg1
			// 4 is a share cancelled from the target side.
			if(megArg.arg1 == 5){
				// send the private photo share to login account.
				if(cause == 0){
					Toasts.showToast(getActivity(), R.string.PrivateSendToast, 1);
					long relation=mCurrentUser.getRelationshipChain().getRelationWithSomeBody( (int)mUser.getAccount().getUserid());
					refreshPrivateAlbum(relation);
				}else{
					Toasts.showToast(getActivity(), R.string.ModifyFailed, 0);
				}
			}else if(megArg.arg1 == 4){// cancel the share from the target client.
				if(mProgressDialog!=null){mProgressDialog.dismiss();}
				if(cause == 0){
					Toasts.showToast(getActivity(), R.string.OperationSucceed, 0);
				}else{
					Toasts.showToast(getActivity(), R.string.OperationFailed, 0);
				}
			}
		}else if(code == 20103){// cancel the private album share
			if(mProgressDialog!=null){mProgressDialog.dismiss();}
			// Code 20103 with arg1 11 is the cancelling of the private-album share; on success the
			// album and share label are refreshed.
			MessageArgument megArg = (MessageArgument) object;
			if(megArg.arg1 == 11){
				if(cause == 0){
					Toasts.showToast(getActivity(), R.string.PrivateCancelNote, mUser.getUserProfile().getNickname(), 1);
					long relation=mCurrentUser.getRelationshipChain().getRelationWithSomeBody( (int)mUser.getAccount().getUserid());
					refreshPrivateAlbum(relation);
				}else{
					Toasts.showToast(getActivity(), R.string.BreakShareFail, 1);
				}
			}
		}

		return 0;
	}

	@Override
	public void onFunctionHide() {
		// The flag is flipped before the animation ends, so a second call during the slide is
		// ignored.
		if (isShow) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.nav_push_down);
			mFunctionBar.startAnimation(anim);
			isShow = false;
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// INVISIBLE is applied after the slide-down, so the bar keeps its layout
					// space.
					mFunctionBar.setVisibility(View.INVISIBLE);
				}
			});
		}

	}

	@Override
	public void onFunctionShow() {
		// Mirror of onFunctionHide: shows the bar again after sliding it up, only when it was
		// hidden.
		if (!isShow) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.nav_push_up);
			mFunctionBar.startAnimation(anim);
			isShow = true;
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mFunctionBar.setVisibility(View.VISIBLE);
				}
			});
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.other_function_conv:
			if (isOperate) {
				// Plays a sound, then asks the host OtherActivity to show the chat view.
				AudioUtil.playAudio(getActivity(), "lookinfo.mp3");
				((OtherActivity) getActivity()).showChatView();
			}
			break;
		case R.id.other_function_flower:
			// Needs both loaded data and an enabled bar, and skips rapid repeat taps.
			if (isFinish && isOperate) {
				// fast click
				if (Utils.isFastRepeatClick()) {
					return;
				}
				mFunctionProxy.sendFlowerDialog(new INotificationListener() {
					@Override
					public int excute(int code, int cause,
							String failreason, int currenttime, long currentcount,
							Object object) {
						if (cause == 0) {
							Wallet wallet = mUser.getWallet();
							if (wallet != null) {
								mTextFlower.setText(wallet.getFlowers() + "");
							}

						}
						return 0;
					}
				}, isFromChat);

			}
			break;
		case R.id.other_function_share:// Share
			
			// Needs the target's private album to exist and a login user; all checks return early
			// with a toast.
			if (isOperate && mPrivateAlbum!= null && mCurrentUser!=null) {
				
					MobclickAgent.onEvent(getActivity(), "Info_Share_Click");
					//Check local private album is empty or not.
					int cpL = mPrivateAlbum.getPhotolist().size();
					// cpL is the target's private photo count and cpS the login user's own; the
					// target must have photos and the user must have something to share in return.
					int cpS = mCurrentUser.getPrivateAlbum().getPhotolist().size();
					if(cpL == 0){
						//CP has no private photo
						Toasts.showToast(getActivity(), R.string.PrivateNull, 0);
						return;
					}
					
					if(cpS == 0){
						Toasts.showToast(getActivity(), R.string.PrivateEmpty,
								R.string.PrivateShare, 0);
						return;
					}
				

				long relation = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(mUser.getAccount().getUserid());
				// When bit 0x10 is set, the target's private photos open from position 0;
				// otherwise a share request is sent, unless one was sent to this user recently.
				if ((relation & 0x10L) != 0) {

					PhotoManagerFragment frag = PhotoManagerFragment
							.newInstance(mPrivateAlbum.getPhotolist(),
									1,
									4, 0, mUser,mType);
					frag.show(getFragmentManager(), "PhotoManagerFragment");
				} else {
					// check the busy message
					
					if(Utils.isRepeatShareSend(mUser.getAccount().getUserid())){
						Toasts.showToast(getActivity(),  R.string.PrivateBusyAlart,0);
					}else{
						// The result comes back through excute.
						mCurrentUser.reqSharePrivateAlbum(mUser.getAccount()
								.getUserid(), this); 
					}
					
				}
			}
			break;
		case R.id.other_function_follow:
			if (isOperate) {// follow
				// check relationship
				long relation=mCurrentUser.getRelationshipChain().getRelationWithSomeBody(mUser.getAccount().getUserid());
				// Already followed (bit 8): nothing is sent.
				if ((relation & 8L) == 8L) {
					return;
				}
				// Action 1 adds a follow; the progress dialog is dismissed in the 20006 branch of
				// excute.
				mCurrentUser.reqModifyIdol(1, mUser.getAccount().getUserid(), this);
				mProgressDialog.show();
			}
			break;
		case R.id.other_function_loc:
			if(isOperate){
				MobclickAgent.onEvent(getActivity(), "Chat_Position_Click");
				Intent intent = new Intent(getActivity(), LocationActivity.class);
				// Request code 1 is matched in onActivityResult to send the chosen location.
				startActivityForResult(intent, 1);
			}
			break;
		}
	}


	@Override
	public void onTitleBarItemClick(int id, int pos) {
		switch (id) {
		case 2://click on the menu category
			// Item id 2 is the title-bar menu. Position -1 rebuilds the entry list from the
			// current relation before it is shown; any other position acts on the entry chosen.
			long relation = mCurrentUser.getRelationshipChain().getRelationWithSomeBody((int)mUser.getAccount().getUserid());
			// The order of the entries is Report, then Ban or Cancel ban, then Unfollow if
			// followed, then Cancel share if shared. For example, relation 0x18 gives four
			// entries, with Unfollow at 2 and Cancel share at 3.
			if(pos == -1){
					ArrayList<String> temps = new ArrayList<String>();
					temps.add(getString(R.string.Report));
					if ((relation & 0x20L) == 32L) {
						temps.add(getString(R.string.BANCancel));
					}else{
						temps.add(getString(R.string.BAN));
					}
				if((relation & 8L) == 8L){
						temps.add(getString(R.string.FollowedCancel));
				}
					// private album 
				if((relation & 0x10L) == 16L){
						temps.add(getString(R.string.SharedCancel));
				}
				
				String[] strs = temps.toArray(new String[temps.size()]);
				mTitleState.setTitles(strs);

			}else{
				// Positions follow the order built above. Position 2 is Unfollow when bit 8 is set
				// and Cancel share otherwise; position 3 only exists when both bits are set.
				switch (pos) {
				case 0:
					MobclickAgent.onEvent(getActivity(), "Info_Report");
					mFunctionProxy.reportDialog();
					// report
					break;
				case 1:
					// A blacklisted target is released at once with action 2; a new ban first goes
					// through the ban dialog.
					if ((relation & 0x20L) == 32L) {
						mProgressDialog.show();
						mCurrentUser.reqModifyBlackList(2,
								mUser.getAccount().getUserid(), this);
					} else {
						mFunctionProxy.banDialog(this);
					}

					break;
				case 2:
					// delete relationship
					if((relation & 8L) == 8L){
						// Action 2 removes the follow; the result arrives in the 20006 branch of
						// excute.
						mProgressDialog.show();
						mCurrentUser.reqModifyIdol(2, mUser.getAccount()
								.getUserid(), this);
					}else if((relation & 0x10L) == 16L){
						mProgressDialog.show();
						mCurrentUser.reqCancelSharePrivateAlbum(mUser.getAccount()
								.getUserid(), this);
					}
				
					break;
				case 3:
					// private album delete from target client.
					mProgressDialog.show();
					mCurrentUser.reqCancelSharePrivateAlbum(mUser.getAccount()
							.getUserid(), this);
					break;
				}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only a confirmed result with data sends anything; missing coordinates default to 0.
			if(resultCode == Activity.RESULT_OK && data != null){
				double lat = data.getDoubleExtra("lat", 0);
				double lot = data.getDoubleExtra("lot", 0);
				
				
				// The dialog is shown while the location message is sent to the target user.
				mProgressDialog.show();
				mCurrentUser.reqSendLocationMessage(lat, lot, mUser.getAccount().getUserid(),this);
			}
			break;
		}
	}
	
}
