/*
 * Shows and edits the logged-in user's own profile screen: a header with the head photo, flower
 * and coin counts, and follow, fan and voice counters, then a personal-info block, character tags,
 * public and private photo albums and a visitor list. onCreateView binds and sizes the views, and
 * initData fills them from mUser whenever the fragment resumes, is shown again, or gets the local
 * ACTION_PERSONAL broadcast. Edits go through dialog fragments and pickers whose callbacks update
 * the profile and call the User's request methods with this fragment as listener. Replies arrive
 * in excute, which redraws the albums or the head photo. Photo capture goes through the most
 * recent TakePhotoProxy, whose type (1 public, 2 private, 3 head) picks the album in
 * onActivityResult.
 */
package com.ellenex.ggtalk.ui.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseNavFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.PersonalAlbumAdapter;
import com.ellenex.ggtalk.adapter.PersonalVistorsAdapter;
import com.ellenex.ggtalk.model.Album;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.model.RelationshipChain;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.ggtalk.model.Wallet;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.view.AlbumBaseView;
import com.ellenex.ggtalk.view.CharacterItemView;
import com.ellenex.ggtalk.view.PersonalScrollView;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.util.PickerPopupView;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.StringUtil;
import com.ellenex.util.TakePhotoProxy;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Utils;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the click listener for the personal-info fields and as the callback target for the
 * character, single-line, multi-line and picker dialogs. As an INotificationListener it also
 * receives server replies through excute.
 */
public class PersonalFragment extends BaseNavFragment implements View.OnClickListener,
        CharacterFragment.Callback, SingleTextFragment.Callback,
        MutlipleTextFragment.Callback, PickerPopupView.OnPickerPopupListener, INotificationListener {
    /**
     * Public album capacity. The add tile only starts a new photo while the album holds fewer than
     * this many, and the album title shows the current count over this number.
     */
    public static final int SIZE_PUBLIC = 10;
    /**
     * Private album capacity, used the same way as SIZE_PUBLIC in refreshPrivateAlbum.
     */
    public static final int SIZE_PRIVATE = 10;
    public static final int SIZE_VISTORS = 50;
    /**
     * Alpha that initHeadView applies to the header mask image before the scroll view takes it
     * over.
     */
    public static final float DEFAULT_ALPHA = 0.7f;
    /**
     * Single shared instance. getInstance creates it lazily and removeInstance clears it, so the
     * next getInstance call builds a fresh fragment.
     */
    private static BaseNavFragment frag = null;
    /**
     * Screen width, set in onActivityCreated and passed to Utils.showBigImageUrl for the header
     * background. It stays 0 until that callback runs.
     */
    private int mWidth = 0;
    /**
     * Replaced on every head-photo tap or album add-tile tap. onActivityResult reads the type and
     * photo of whichever proxy was created last.
     */
    private TakePhotoProxy mTakePhotoProxy;
    private AlbumBaseView mVistorsView;

    private PersonalVistorsAdapter mVistorsAdapter;
    /**
     * Copy of the relationship chain's visitors. It is cleared and refilled in refreshVistors, and
     * the same list instance is held by the adapter, so notifyDataSetChanged shows the new
     * contents.
     */
    private ArrayList<Relation> mVistorsRelation;
    private RelationshipChain mVistors;

    private AlbumBaseView mAlbumPrivate;
    private AlbumBaseView mAlbumPublic;

    private PersonalAlbumAdapter mPrivateAdapter;
    private PersonalAlbumAdapter mPublicAdapter;
    /**
     * Photo lists copied from the albums by the refresh methods. The adapters keep these exact
     * instances, so they must be cleared and refilled, never reassigned.
     */
    private ArrayList<Photo> mPrivatePhoto;
    private ArrayList<Photo> mPublicPhoto;
    private Album mPrivateAlbum;
    private Album mPublicAlbum;

    private CharacterItemView mCharaView;

    private TextView mTextFlower;
    private TextView mTextGold;
    private TextView mTextFollow;
    private TextView mTextFans;
    private TextView mTextVoice;
    /**
     * Header views are public and handed to mScrollView in initHeadView, which drives them while
     * the page scrolls.
     */
    public View mViewHead;
    public ImageView mViewHeadBg;
    public ImageView mViewHeadMask;
    private TextView mHeadState;
    private ImageView mImgFlower;
    private ImageView mImgGold;
    private ImageView mHeadFresh;
    private ImageView mHeadPhoto;
    private TextView mTextEdit;
    private TextView mTextBuleV;

    public PersonalScrollView mScrollView;
    private View mViewPersonalInfo;
    private PersonalInfoHolder mPersonalInfoHolder;

    private DisplayImageOptions mDefaultOptions;
    private PersonalInfoReceiver mInfoReceiver;
    private IntentFilter mFilter;
    private HeadHolder mHeadHolder;
	/**
	 * Current login user, read in onCreateView and again in refreshView. initData checks it for
	 * null; the click handlers and callbacks use it without a check.
	 */
	private User mUser;
    /**
     * Returns the cached fragment, creating it on first use or after removeInstance.
     */
    public static BaseNavFragment getInstance() {
        if (null == frag) {
            frag = new PersonalFragment();
        }
        return frag;
    }

    /**
     * Drops the cached instance so the next getInstance call creates a new fragment.
     */
    public static void removeInstance() {
        frag = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the default head image options and registers mInfoReceiver for ACTION_PERSONAL.
        // Registration happens only here, once per fragment creation. The receiver is unregistered
        // in onDestroy and also whenever onHiddenChanged reports the fragment hidden.
        super.onCreate(savedInstanceState);
        mDefaultOptions = Utils.getDisplayImageOptions(R.drawable.bg_user_head);
        mInfoReceiver = new PersonalInfoReceiver(this);
        mFilter = new IntentFilter();
        mFilter.addAction(PersonalInfoReceiver.ACTION_PERSONAL);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mInfoReceiver, mFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads everything shown from mUser each time the fragment resumes. By then onCreateView
        // has created the lists and adapters' backing data that initData's refresh calls fill.
        initData();
    }

    /**
     * Local-broadcast receiver that reruns initData on ACTION_PERSONAL. It reaches the fragment
     * through a WeakReference and does nothing once that reference is cleared or when the intent
     * carries another action.
     */
    public class PersonalInfoReceiver extends BroadcastReceiver {
        public static final String ACTION_PERSONAL = "action_personal";
        private WeakReference<PersonalFragment> fragment;

        public PersonalInfoReceiver(PersonalFragment fragment) {
            this.fragment = new WeakReference<PersonalFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_PERSONAL.equals(intent.getAction())) {
                PersonalFragment fragment = this.fragment.get();
                if (fragment != null) {
                    fragment.initData();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_personal, null, false);
        // The user is captured before any view setup because the head-photo listener, the visitor
        // request and every later refresh read mUser.
        mUser = UserManager.shareInstance().getCurrentLoginUser();
        mTitleBar = (SelectivelyTitleBarView) view.findViewById(R.id.personal_titlebar);
        mCharaView = (CharacterItemView) view.findViewById(R.id.personal_character);
        mCharaView.setType(0);
        mTitleBar.setListener();
        // Groups the header children that the scroll view animates. The holder is filled field by
        // field below and passed to mScrollView in initHeadView.
        mHeadHolder = new HeadHolder();
        // 头部
        mScrollView = (PersonalScrollView) view.findViewById(R.id.personal_root);
        mViewHead = view.findViewById(R.id.personal_head);
        mViewHeadBg = (ImageView) view.findViewById(R.id.personal_head_bg);
        mViewHeadMask = (ImageView) view.findViewById(R.id.personal_head_mask);
        mHeadState = (TextView) view.findViewById(R.id.personal_head_photostate);
        mHeadHolder.headFlower = (View) view.findViewById(R.id.personal_head_flower);
        mHeadHolder.headGold = (View) view.findViewById(R.id.personal_head_gold);
        mHeadHolder.headInfo = (TextView) view.findViewById(R.id.personal_head_info);
        mHeadHolder.headInfoArrow = (ImageView) view.findViewById(R.id.personal_head_infoarrow);
        mHeadHolder.headBuleV = (View) view.findViewById(R.id.personal_head_bulevroot);
        mHeadHolder.headData = (View) view.findViewById(R.id.personal_head_dataroot);
        mHeadPhoto = (ImageView) view.findViewById(R.id.personal_head_photo);
        mHeadFresh = (ImageView) view.findViewById(R.id.personal_head_fresh);
        mHeadHolder.headPhoto = (View) view.findViewById(R.id.personal_head_photoroot);
        // Tapping the head photo adds a new head Photo to the profile and makes sure its local
        // folder exists. It then starts a type-3 proxy, and onActivityResult's case 3 later makes
        // that photo the main head photo.
        mHeadHolder.headPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Photo photo = mUser.getUserProfile().addHeadPhoto();
                mkdirs(photo);
                mTakePhotoProxy = new TakePhotoProxy(getActivity(), PersonalFragment.this,
                        3, photo);
                mTakePhotoProxy.operateHeadPhoto(mHeadHolder.headPhoto, mUser);
            }
        });

        mTextFlower = (TextView) view.findViewById(R.id.personal_text_flower);
        mTextGold = (TextView) view.findViewById(R.id.personal_text_gold);
        mImgFlower = (ImageView) view.findViewById(R.id.personal_img_flower);
        mImgGold = (ImageView) view.findViewById(R.id.personal_img_gold);
        mTextFollow = (TextView) view.findViewById(R.id.personal_head_datafollow);
        mTextFans = (TextView) view.findViewById(R.id.personal_head_datafans);
        mTextVoice = (TextView) view.findViewById(R.id.personal_head_datavoice);
        mTextBuleV = (TextView) view.findViewById(R.id.personal_head_bulev);
        mTextEdit = (TextView) view.findViewById(R.id.personal_head_edit);

        // Each autoFit call passes a layout number to mAutoFitProxy, which sets the named
        // dimension (height, width, size, text size, margin or padding) of the view from it.
        mAutoFitProxy.autoFitHeight(mHeadHolder.headData, 140);
        mAutoFitProxy.autoFitSize(mImgFlower, 68, 68, true);
        mAutoFitProxy.autoFitSize(mImgGold, 68, 68, true);
        mAutoFitProxy.autoFitTextSize(mTextFlower, 42.0F);
        mAutoFitProxy.autoFitTextSize(mTextBuleV, 32.0F);
        mAutoFitProxy.autoFitTextSize(mTextGold, 42.0F);
        mAutoFitProxy.autoFitWidth(mTextFollow, 357);
        mAutoFitProxy.autoFitWidth(mTextFans, 357);
        mAutoFitProxy.autoFitWidth(mTextVoice, 357);
        mAutoFitProxy.autoFitTextSize(mTextFollow, 32.0F);
        mAutoFitProxy.autoFitTextSize(mTextFans, 32.0F);
        mAutoFitProxy.autoFitTextSize(mTextVoice, 32.0F);
        mAutoFitProxy.autoFitPadding(mTextEdit, 0, 0, 35, 0);
        mAutoFitProxy.autoFitTextSize(mHeadHolder.headInfo, 40.0F);

        // 专辑
        mAlbumPublic = (AlbumBaseView) view.findViewById(R.id.personal_public_album);
        mAlbumPublic.setFragment(this);
        mAlbumPrivate = (AlbumBaseView) view.findViewById(R.id.personal_private_album);
        mAlbumPrivate.setFragment(this);
        mVistorsView = (AlbumBaseView) view.findViewById(R.id.personal_vistors);
        mViewPersonalInfo = view.findViewById(R.id.personal_personalinfo);
        mPersonalInfoHolder = new PersonalInfoHolder();
        // Binds the personal-info text views. initData and setListener both use the holder's
        // getters, so this must run before them.
        mPersonalInfoHolder.initPersonalInfo(mAutoFitProxy, mViewPersonalInfo);
        mVistorsView.setTitle(getString(R.string.VisitorList));
        mAlbumPublic.setTitle(getString(R.string.PublicAlbum));
        mAlbumPrivate.setTitle(getString(R.string.PrivateAlbum));

        mAutoFitProxy.autoFitHeight(mVistorsView, 356);
        mAutoFitProxy.autoFitHeight(mAlbumPublic, 356);
        mAutoFitProxy.autoFitHeight(mAlbumPrivate, 356);

        mAutoFitProxy.autoFitHeight(mTitleBar, 150);
        mAutoFitProxy.autoFitHeight(mHeadHolder.headInfo, 86);
        mAutoFitProxy.autoFitHeight(mHeadHolder.headInfoArrow, 68);
        mAutoFitProxy.autoFitWidth(mHeadHolder.headInfoArrow, 37);
        mAutoFitProxy.autoFitHeight(mHeadState, 53);
        mAutoFitProxy.autoFitWidth(mHeadState, 185);
        mAutoFitProxy.autoFitSize(mHeadHolder.headPhoto, 248, 248,
                true);
        mAutoFitProxy.autoFitSize(mHeadPhoto, 248, 248, true);

        mAutoFitProxy.autoFitMargin(mHeadHolder.headFlower, 0, 0, 100,
                10);
        mAutoFitProxy.autoFitMargin(mTextFlower, 0, 18, 0, 0);
        mAutoFitProxy.autoFitMargin(mHeadHolder.headGold, 100, 0, 0,
                10);
        mAutoFitProxy.autoFitMargin(mTextGold, 0, 18, 0, 0);
        mAutoFitProxy.autoFitMargin(mHeadHolder.headPhoto, 0, 0, 0, 20);

        mAutoFitProxy.autoFitMargin(mHeadHolder.headInfo, 0, 0, 35,
                30);
        mAutoFitProxy.autoFitMargin(mHeadHolder.headInfoArrow, 0, 0, 35,
                20);
        mAutoFitProxy.autoFitPadding(mHeadPhoto, 15, 15, 15, 15);
        mAutoFitProxy.autoFitMargin(mHeadState, 0, 0, 0, 15);
        mAutoFitProxy.autoFitMargin(mHeadFresh, 5, 5, 0, 0);
        mAutoFitProxy.autoFitSize(mHeadFresh, 43, 33, true);
        mAutoFitProxy.autoFitTextSize(mHeadState, 32.0F);

        // Asks the relationship chain for visitors, with this fragment as the notification
        // listener. The list is drawn from the chain's visitors by refreshVistors.
        mUser.getRelationshipChain().ReqRelationVisitors(this);
        // The backing lists are created here, before onResume runs initData, whose refresh methods
        // clear and refill them.
        mPublicPhoto = new ArrayList<Photo>();
        mPrivatePhoto = new ArrayList<Photo>();
        mVistorsRelation = new ArrayList<Relation>();
        // initHeadView needs mHeadHolder and mTitleBar set above, and setListener needs
        // mPersonalInfoHolder initialized.
        initHeadView();
        setListener();
        return view;
    }

    /**
     * Hands the header background, mask, holder and title bar to the scroll view along with the
     * navigation hide listener. It sizes the header and makes the background and mask square. Both
     * are pulled up by a negative top margin equal to the fitted value of 209, so their tops start
     * above the header.
     */
    private void initHeadView() {
        mViewHeadMask.setImageResource(R.drawable.bg_user_head);
        ViewHelper.setAlpha(mViewHeadMask, DEFAULT_ALPHA);
        mScrollView.setViewHeadBg(mViewHeadBg);
        mScrollView.setViewHeadMask(mViewHeadMask);
        mScrollView.setViewHead(mHeadHolder);
        mScrollView.setViewTitlebar(mTitleBar);
        mScrollView.setNavListener(mHideListener);

        mAutoFitProxy.autoFitHeight(mViewHead, 812);
        int scrollHeight = mAutoFitProxy.getFitHValue(209);

        mAutoFitProxy.autoFitSize(mViewHeadBg, 1080, 1080, true);
        mAutoFitProxy.autoFitSize(mViewHeadMask, 1080, 1080, true);
        mAutoFitProxy.autoFitMargin(mViewHeadBg, 0, -scrollHeight, 0, 0);
        mAutoFitProxy.autoFitMargin(mViewHeadMask, 0, -scrollHeight, 0, 0);
    }

    /**
     * Fills every section from mUser. Text, header photo, counters, albums and visitors need a
     * non-null profile; flowers, coins and the base-info line need both profile and wallet.
     * Elapsed time is logged at the end.
     */
    private void initData() {
        long start = System.currentTimeMillis();
        if (mUser != null) {
            UserProfile profile = mUser.getUserProfile();
            if (profile != null) {
                String name = profile.getNickname();
                // An empty nickname is replaced with the NickDefault string so the title is never
                // blank.
                if (name.isEmpty()) {
                    name = (String) getActivity().getString(R.string.NickDefault);
                }
                mTitleBar.getTitleBar().updateTitleText(name);
                // Account type 2 adds the VIP drawable on the right of the title. Any other type
                // clears all four drawables, so a badge from an earlier run does not stay.
                if (mUser.getAccount().getAccountType() == 2) {
                    mTitleBar.getTitleBar()
                            .setTitleDrawable(0, 0, R.drawable.ic_focus_vip, 0);
                } else {
                    mTitleBar.getTitleBar()
                            .setTitleDrawable(0, 0, 0, 0);
                }
                // The account line is "G" followed by the user id, so user id 1234 shows as
                // "G1234".
                mPersonalInfoHolder.getTextAccount().setText("G" + mUser.getAccount().getUserid());
                mPersonalInfoHolder.getTextWeChat().setText(profile.getWeixin());
                mPersonalInfoHolder.getTextWeibo().setText(profile.getWeibo());
                mPersonalInfoHolder.getTextConstellation()
                        .setText(StringUtil.getConstellation(getResources(),
                                profile.getConstellation()));
                mPersonalInfoHolder.getTextJob().setText(profile.getJob());
                mPersonalInfoHolder.getTextSign().setText(profile.getSignature());
                mPersonalInfoHolder.getTextSingle().setText(StringUtil.getSingleStr(getActivity(), profile.isSingle()));
                mPersonalInfoHolder.getTextMarital().setText(StringUtil.getMaritalStr(getActivity(), profile.isMarry()));
                // 个性
                mCharaView.refreshView(profile.getCharacteristic());
                // 头像
                Photo mHeadImg = profile.getMainHeadPhoto();
                int state = 0;
                // getImgurl depends on the Photo's width and height, so they are set before each
                // read. It is read first at 150×150 for the small head image, then again after
                // setWidth(640) for the background. The Photo is left at width 640 afterwards.
                mHeadImg.setWidth(150);
                mHeadImg.setHeight(150);
                String imgurl = mHeadImg.getImgurl();

                if (null == imgurl || imgurl.equals("")) {
                    imgurl = "drawable://2130838048";
                }

                mHeadImg.setWidth(640);
                String bigUrl = mHeadImg.getImgurl();
                ImageLoader.getInstance().displayImage(imgurl, mHeadPhoto);
                Utils.showBigImageUrl(getResources(), bigUrl, mViewHeadBg, mWidth);
                mHeadFresh.setVisibility(Utils.getFreshVisiable(profile
                		.getFreshBeautyManFlag()));
                // Status 0 or -1 hides the state label; any other status shows the text from
                // StringUtil.getPhotoStatus. Uploads set status 13 on start and 12 on failure, so
                // both show the label.
                state = mHeadImg.getStatus();
                if (state == 0 || state == -1) {
                    mHeadState.setVisibility(View.GONE);
                } else {
                    mHeadState.setVisibility(View.VISIBLE);
                    mHeadState.setText(StringUtil.getPhotoStatus(getResources(), state));
                }
                // Each counter is drawn by setTextSpannable as the number over its label.
                setTextSpannable(mTextFollow, mUser.getAttentionCount() + "",
                        getString(R.string.Follow));
                setTextSpannable(mTextFans, mUser.getFansCount() + "", getString(R.string.Fans));
                setTextSpannable(mTextVoice, mUser.getTopicCommetCount() + "",
                        getString(R.string.Voice));

                // The albums and visitors are refreshed only inside the profile check, so a null
                // profile leaves them as they were.
                refreshPublicAlbum();
                refreshPrivateAlbum();
                refreshVistors();
            }

            Wallet wallet = mUser.getWallet();
            if (wallet != null && profile != null) {
                mTextFlower.setText(wallet.getFlowers() + "");
                int type = 0;
                int age = 0;
                int height = 0;
                long gcoin = 0;
                int weight = 0;
                type = profile.getRole();
                age = profile.getAge();
                height = profile.getHeight();
                gcoin = wallet.getGcoins();
                mTextGold.setText(gcoin + "");
                weight = profile.getWeight();
                mHeadHolder.headInfo.setText(StringUtil.getBaseInfo(getActivity(), type, age, height, weight));
                // Roles 1, 2 and 3 each pick a text colour for the base-info line. Any other role
                // leaves the view's current colour, including one set by an earlier call.
                switch (type) {
                    case 1:
                        mHeadHolder.headInfo.setTextColor(getResources()
                                .getColor(R.color.info_text_1));
                        break;

                    case 2:
                        mHeadHolder.headInfo.setTextColor(getResources()
                                .getColor(R.color.info_text_0));
                        break;

                    case 3:
                        mHeadHolder.headInfo.setTextColor(getResources()
                                .getColor(R.color.info_text_0_5));
                        break;

                    default:
                        break;
                }
            }
        }
        Log.e("tag", "cost:" + (System.currentTimeMillis() - start));
    }

    /**
     * Joins count and label with a newline and styles the range 0 to count.length, which is the
     * number, using the fitted sizes for 32 and 46. For count "25" and key "Fans" the text is
     * "25\nFans" and the range 0 to 2 covers "25".
     */
    private void setTextSpannable(TextView text, String count, String key) {
        String content = count + "\n" + key;
        text.setText(TextUtil.getSpannable(mAutoFitProxy.getFitWValue(32),
                mAutoFitProxy.getFitWValue(46), content, 0, count.length()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (getActivity() != null) {
            }
            initData();
        } else {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mInfoReceiver);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Screen width is read once the activity exists. onResume, and so initData, runs after
        // this, so showBigImageUrl gets the real width.
        super.onActivityCreated(savedInstanceState);
        WindowManager wm = getActivity().getWindowManager();
        mWidth = ScreenUtil.getScreenWidth(wm);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The receiver goes with the fragment: left registered, the next ACTION_PERSONAL (each login)
     * would run initData() on a fragment with no activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mInfoReceiver);
    }

    /**
     * 上传公有相册时调用，修改UI
     */
    public void reqAddPublicPhoto(Photo photo) {
        // Called when a public upload starts. It marks the photo status 13 and redraws the album
        // so the tile shows that state. It then records the analytics event and sends the album
        // change for album kind 1 with this fragment as listener for the reply.
        photo.setStatus(13);
        refreshPublicAlbum();
        MobclickAgent.onEvent(getActivity(), "Personal_Public_Updated");
        mPublicAlbum.ReqModifyAlbum(1, 1, photo, this);
    }

    /**
     * Upload failure for a public photo: status 12 and a redraw, with no request sent.
     */
    public void reqAddPublicPhotoErr(Photo photo) {
        photo.setStatus(12);
        refreshPublicAlbum();
    }

    /**
     * 上传私有相册时调用，修改UI
     */
    public void reqAddPrivatePhoto(Photo photo) {
        // Same as reqAddPublicPhoto but for the private album, sent as album kind 2.
        photo.setStatus(13);
        refreshPrivateAlbum();
        MobclickAgent.onEvent(getActivity(), "Personal_Private_Updated");
        mPrivateAlbum.ReqModifyAlbum(1, 2, photo, this);
    }

    /**
     * Upload failure for a private photo: status 12 and a redraw of the private album.
     */
    public void reqAddPrivatePhotoErr(Photo photo) {
        photo.setStatus(12);
        refreshPrivateAlbum();
    }

    /**
     * A new head photo is marked status 13 and set as the profile's main head photo. Because the
     * state is read right after, it is always 13, so the label is shown with that status text. The
     * head-photo change is sent, and the same photo is also added to the public album, matching
     * onActivityResult's fall-through from case 3.
     */
    public void reqAddMainPhoto(Photo photo) {
        photo.setStatus(13);
        mUser.getUserProfile().setMainHeadPhoto(photo);
        int state = photo.getStatus();
        if (state == 0 || state == -1) {
            mHeadState.setVisibility(View.GONE);
        } else {
            mHeadState.setVisibility(View.VISIBLE);
            mHeadState.setText(StringUtil.getPhotoStatus(getResources(), state));
        }
        mUser.reqModifyUserHeadPhoto(this);
        mPublicAlbum.ReqModifyAlbum(1, 1, photo, this);
    }

    /**
     * On head-photo failure the photo keeps its main-photo slot with status 12. The header is not
     * redrawn here, so the label changes on the next redraw.
     */
    public void reqAddMainPhotoErr(Photo photo) {
        photo.setStatus(12);
        mUser.getUserProfile().setMainHeadPhoto(photo);
    }

    /**
     * Wires the header, title-bar and info listeners. Both the character view's add callback and
     * its own click open the same CharacterFragment, which reports back through onRefreshData.
     */
    private void setListener() {
        mCharaView.setCallback(new CharacterItemView.Callback() {
            @Override
            public void onAddCharacter() {
                CharacterFragment frag = new CharacterFragment();
                frag.setCallback(PersonalFragment.this);
                frag.show(getFragmentManager(), "CharacterFragment");
            }
        });
        mCharaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharacterFragment frag = new CharacterFragment();
                frag.setCallback(PersonalFragment.this);
                frag.show(getFragmentManager(), "CharacterFragment");
            }
        });

        // The title bar's right button opens settings with the push slide animation.
        mTitleBar.getTitleBar().setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "Option_Entered");
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
            }
        });
        mTextEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "Personal_Entered");
                Intent intent = new Intent(getActivity(), InfoModifyActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
            }

        });
        // Follow and fans open the same list screen, told apart by the type extra (2 for follow, 3
        // for fans), with the User passed along.
        mTextFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentFollow = new Intent(getActivity(), DataListActivity.class);
                intentFollow.putExtra("type", 2);
                intentFollow.putExtra("User", mUser);
                startActivityAnim(intentFollow);
            }
        });
        mTextFans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentFans = new Intent(getActivity(), DataListActivity.class);
                intentFans.putExtra("type", 3);
                intentFans.putExtra("User", mUser);
                startActivityAnim(intentFans);
            }
        });
        mTextVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentVoice = new Intent(getActivity(), DataVoiceListActivity.class);
                intentVoice.putExtra("User", mUser);
                startActivityAnim(intentVoice);
            }
        });
        // All seven info fields share this fragment's onClick, which picks an editor by view id.
        mPersonalInfoHolder.getTextWeChat().setOnClickListener(this);
        mPersonalInfoHolder.getTextConstellation().setOnClickListener(this);
        mPersonalInfoHolder.getTextJob().setOnClickListener(this);
        mPersonalInfoHolder.getTextWeibo().setOnClickListener(this);
        mPersonalInfoHolder.getTextSingle().setOnClickListener(this);
        mPersonalInfoHolder.getTextMarital().setOnClickListener(this);
        mPersonalInfoHolder.getTextSign().setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 83 with RESULT_OK and non-null extras updates the albums. The switch
        // follows the type of the last proxy created: 3 sets the main head photo and then also
        // updates the public album, 1 updates the public album and 2 the private one.
        if (Activity.RESULT_OK == resultCode && requestCode == 83
                && data != null) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                switch (mTakePhotoProxy.getType()) {
                    case 3:
                        mUser.getUserProfile().setMainHeadPhoto(mTakePhotoProxy.getPhoto());
                        // falls through: the head photo is also added to the public album
                    case 1:
                        mPublicAlbum.setUploadStatus(mTakePhotoProxy.getPhoto());
                        break;

                    case 2:
                        mPrivateAlbum.setUploadStatus(mTakePhotoProxy.getPhoto());
                        break;

                    default:
                        break;
                }
                // Both adapters are refreshed whatever the type, since a head photo changes the
                // public album too.
                mPublicAdapter.notifyDataSetChanged();
                mPrivateAdapter.notifyDataSetChanged();
            }
        }
        // Every result, including ones that are not 83, is passed on to the proxy when one exists,
        // so it can finish its own capture or crop steps.
        if (null != mTakePhotoProxy) {
            mTakePhotoProxy.onPhotoActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // WeChat, Weibo and Job set a type of 0, 1 or 2 and fall through to the single-line
        // editor. Constellation, single and marital open pickers with type 0, 5 and 6, and the
        // signature opens the multi-line editor with type 0. Each of these four branches returns.
        // Those type numbers come back in onEditFinish, onPickerItem and onMutlipleEditSuccess.
        String title = "";
        int type = 0;
        switch (v.getId()) {
            case R.id.personalinfo_wechat:
                MobclickAgent.onEvent(getActivity(), "Personal_Wechat_Updated");
                title = getString(R.string.Wechat);
                type = 0;
                break;

            case R.id.personalinfo_weibo:
                MobclickAgent.onEvent(getActivity(), "Personal_Weibo_Updated");
                title = getString(R.string.Weibo);
                type = 1;
                break;

            case R.id.personalinfo_constellation: {
                title = getString(R.string.Horoscope);
                // The picker opens on the index that StringUtil.getConsIndex finds for the
                // profile's current constellation.
                String[] items = getResources().getStringArray(R.array.Constellations);
                new PickerPopupView.Builder(getActivity(), v, 0)
                        .setItems(items).setTitle(title)
                        .setCurrent(StringUtil.getConsIndex(getResources(), mUser.getUserProfile().getConstellation()))
                        .setListener(this).showAsDropDown();
            }
            return;

            case R.id.personalinfo_job:
                title = getString(R.string.Job);
                type = 2;
                break;

            case R.id.personalinfo_single: {
                title = getString(R.string.WhetherSingle);
                // Single is listed first, so picker position 0 means single. onPickerItem relies
                // on this order when it maps position 0 to true.
                String[] items = new String[] {getString(R.string.Single), getString(R.string.Unsingle)};
                new PickerPopupView.Builder(getActivity(), v, 5)
                        .setItems(items).setTitle(title)
                        .setCurrent(StringUtil.getSingleIndex(mUser.getUserProfile().isSingle()))
                        .setListener(this).showAsDropDown();
            }
            return;

            case R.id.personalinfo_marital: {
                title = getString(R.string.WhetherMarried);
                // Married is listed first, so position 0 maps to married in onPickerItem.
                String[] items = new String[] {getString(R.string.Married), getString(R.string.Unmarried)};
                new PickerPopupView.Builder(getActivity(), v, 6)
                        .setItems(items).setTitle(title)
                        .setCurrent(StringUtil.getMaritalIndex(mUser.getUserProfile().isMarry()))
                        .setListener(this).showAsDropDown();
            }
            return;

            case R.id.personalinfo_sign: {
                MobclickAgent.onEvent(getActivity(), "Personal_Sign_Updated");
                title = getString(R.string.Sign);
                MutlipleTextFragment fragMutliple = MutlipleTextFragment.newInstance(
                        ((TextView) v).getText().toString(), title,
                        0);
                fragMutliple.setCallback(this);
                fragMutliple.show(getFragmentManager(), "MutlipleTextFragment");
            }
            return;
        }
        // The single-line editor starts with the field's current text and returns the type through
        // onEditFinish.
        SingleTextFragment frag = SingleTextFragment.newInstance(((TextView) v).getText().toString(),
                title, type);
        frag.setCallback(this);
        frag.show(getFragmentManager(), "EditTextFragment");
    }

    /**
     * Creates the folder that will hold the photo's local file by cutting the path at its last
     * separator. For "/x/y/z.jpg" it creates "/x/y". A photo with no local path is skipped.
     */
    private void mkdirs(Photo photo) {
        String localFile = photo.getLocalFilePath();
        if (null != localFile) {
            int index = localFile.lastIndexOf(File.separator);
            localFile = localFile.substring(0, index);
            File file = new File(localFile);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Re-reads the public album from the user on every call, so the field and the adapter callback
     * always see the user's current album. The photos are copied into the list the adapter holds.
     * The adapter is built and bound on the first call; later calls only notify it. The title ends
     * with the album's current count over SIZE_PUBLIC, such as "(3/10)".
     */
    private void refreshPublicAlbum() {
        mPublicAlbum = mUser.getPublicAlbum();
        mPublicPhoto.clear();
        mPublicPhoto.addAll(mPublicAlbum.getPhotolist());
        if (null == mPublicAdapter) {
            mPublicAdapter = new PersonalAlbumAdapter(getActivity(), mPublicAlbum, mPublicPhoto,
                    2);
            mPublicAdapter.setCallback(new PersonalAlbumAdapter.Callback() {
                @Override
                public void onItemClick(int position) {
                    // The last adapter item is the add tile only while the album holds fewer than
                    // SIZE_PUBLIC photos. A tap there adds a photo and starts a type-1 proxy. Any
                    // other tap, and every tap once the album is full, opens PhotoManagerFragment
                    // at that position.
                    if (mPublicAlbum.getPhotolist().size() < SIZE_PUBLIC
                            && position == mPublicAdapter.getItemCount() - 1) {
                        Photo photo = mPublicAlbum.addPhoto();
                        mkdirs(photo);
                        mTakePhotoProxy = new TakePhotoProxy(getActivity(), PersonalFragment.this,
                                1, photo);
                        mTakePhotoProxy.chooseGeneratePhoto(mAlbumPublic);
                    } else {
                        PhotoManagerFragment frag = PhotoManagerFragment.newInstance(
                                mPublicAlbum.getPhotolist(), 2,
                                3, position, mUser,
                                0);
                        frag.show(getFragmentManager(), "PhotoManagerFragment");
                    }
                }
            });
            mAlbumPublic.refreshAlbum(mPublicAdapter);
        } else {
            mPublicAdapter.notifyDataSetChanged();
        }
        mAlbumPublic.setTitle(getString(R.string.PublicAlbum) + "("
                + mPublicAlbum.getCurrentCount() + "/" + SIZE_PUBLIC + ")");
    }

    /**
     * Same as refreshPublicAlbum for the private album. Its adapter is built with kind 1 instead
     * of 2, the add tile starts a type-2 proxy, and the manager fragment gets 4 instead of 3.
     */
    private void refreshPrivateAlbum() {
        mPrivateAlbum = mUser.getPrivateAlbum();
        mPrivatePhoto.clear();
        mPrivatePhoto.addAll(mPrivateAlbum.getPhotolist());
        if (null == mPrivateAdapter) {
            mPrivateAdapter = new PersonalAlbumAdapter(getActivity(), mPrivateAlbum, mPrivatePhoto,
                    1);
            mPrivateAdapter.setCallback(new PersonalAlbumAdapter.Callback() {
                @Override
                public void onItemClick(int position) {
                    if (mPrivateAlbum.getPhotolist().size() < SIZE_PRIVATE
                            && position == mPrivateAdapter.getItemCount() - 1) {
                        Photo photo = mPrivateAlbum.addPhoto();
                        mkdirs(photo);
                        mTakePhotoProxy = new TakePhotoProxy(getActivity(), PersonalFragment.this,
                                2, photo);
                        mTakePhotoProxy.chooseGeneratePhoto(mAlbumPrivate);
                    } else {
                        PhotoManagerFragment frag = PhotoManagerFragment.newInstance(
                                mPrivateAlbum.getPhotolist(), 2,
                                4, position, mUser,
                                0);
                        frag.show(getFragmentManager(), "PhotoManagerFragment");
                    }
                }
            });
            mAlbumPrivate.refreshAlbum(mPrivateAdapter);
        } else {
            mPrivateAdapter.notifyDataSetChanged();
        }
        mAlbumPrivate.setTitle(getString(R.string.PrivateAlbum) + "("
                + mPrivateAlbum.getCurrentCount() + "/" + SIZE_PRIVATE + ")");
    }

    /**
     * Redraws both albums and the header photo and state label with the same 150 and 640 URL steps
     * as initData. It leaves the fresh badge, counters and info texts untouched.
     */
    public void refreshAllAlbum() {
        refreshPrivateAlbum();
        refreshPublicAlbum();
        Photo mHeadImg = mUser.getUserProfile().getMainHeadPhoto();
        int state = 0;
        mHeadImg.setWidth(150);
        mHeadImg.setHeight(150);
        String imgurl = mHeadImg.getImgurl();

        if (null == imgurl || imgurl.equals("")) {
            imgurl = "drawable://2130838048";
        }

        mHeadImg.setWidth(640);
        String bigUrl = mHeadImg.getImgurl();
        ImageLoader.getInstance().displayImage(imgurl, mHeadPhoto);
        Utils.showBigImageUrl(getResources(), bigUrl, mViewHeadBg, mWidth);
        state = mHeadImg.getStatus();
        if (state == 0 || state == -1) {
            mHeadState.setVisibility(View.GONE);
        } else {
            mHeadState.setVisibility(View.VISIBLE);
            mHeadState.setText(StringUtil.getPhotoStatus(getResources(), state));
        }
    }

    /**
     * Copies the chain's visitors into the adapter's list and shows the view count as the message
     * number. Item clicks index the chain's own list, not the copy, and open the visitor's profile
     * in OtherActivity.
     */
    private void refreshVistors() {
        mVistors = mUser.getRelationshipChain();
        mVistorsRelation.clear();
        mVistorsRelation.addAll(mVistors.getVisitors());
        if (null == mVistorsAdapter) {
            mVistorsAdapter = new PersonalVistorsAdapter(getActivity(), mVistors,
                    mVistorsRelation);
            mVistorsAdapter.setCallback(new PersonalVistorsAdapter.Callback() {
                @Override
                public void onItemClick(int position) {
                    MobclickAgent.onEvent(getActivity(), "Personal_Visitor_Click");
                    Relation relation = mVistors.getVisitors().get(position);
                    Intent intent = new Intent(getActivity(), OtherActivity.class);
                    intent.putExtra("User", relation.getUser());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
                }
            });
            mVistorsView.refreshAlbum(mVistorsAdapter);
        } else {
            mVistorsAdapter.notifyDataSetChanged();
        }
        mVistorsView.setMsgNum(mVistors.getViewTimes());
    }

    @Override
    public void onRefreshData() {
        mCharaView.refreshView(mUser.getUserProfile().getCharacteristic());
    }

    @Override
    public void onEditFinish(int type) {
        switch (type) {
            case 0:
                mUser.reqModifyUserWeiXin(PersonalFragment.this);
                break;

            case 1:
                mUser.reqModifyUserWeiBo(PersonalFragment.this);
                break;

            case 2:
                mUser.reqModifyUserJob(PersonalFragment.this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMutlipleEditSuccess(int type) {
        UserProfile profile = mUser.getUserProfile();
        if (profile == null) {
            return;
        }
        switch (type) {
            case 0:
                mPersonalInfoHolder.getTextSign().setText(profile.getSignature());
                mUser.reqModifyUserSign(PersonalFragment.this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPickerItem(int type, int position) {
        UserProfile profile = mUser.getUserProfile();
        if (profile == null) {
            return;
        }
        switch (type) {
            case 0:
                mPersonalInfoHolder.getTextConstellation().setText(StringUtil.getConstellation(getResources(),
                        profile.getConstellation()));
                mUser.reqModifyUserConstellation(PersonalFragment.this);
                break;
            case 5:
                profile.setIsSingle(position == 0 ? true : false);
                mPersonalInfoHolder.getTextSingle().setText(StringUtil.getSingleStr(getActivity(), profile.isSingle()));
                mUser.reqModifyUserIsSingle(PersonalFragment.this);
                break;
            case 6:
                mUser.getUserProfile().setIsMarry(position == 0 ? true : false);
                mPersonalInfoHolder.getTextMarital().setText(StringUtil.getMaritalStr(getActivity(), profile.isMarry()));
                mUser.reqModifyUserIsMarried(PersonalFragment.this);
                break;
            default:
                break;
        }
    }

    @Override
    public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg,
            Object params) {
        if (notificationCode == 20011) {
            if (errcode == 0) {
                refreshPrivateAlbum();
                refreshPublicAlbum();
            } else {
                Toast.makeText(getActivity(), getString(R.string.UploadFailed), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (notificationCode == 10005) {
            if (errcode == 0) {
                MobclickAgent.onEvent(getActivity(), "Personal_Avatar_Updated");
                Photo mHeadImg = mUser.getUserProfile().getMainHeadPhoto();
                int state = 0;
                mHeadImg.setWidth(150);
                mHeadImg.setHeight(150);
                String imgurl = mHeadImg.getImgurl();

                ImageLoader.getInstance().displayImage(imgurl, mHeadPhoto);

                mHeadImg.setWidth(640);
                String bigUrl = mHeadImg.getImgurl();
                Utils.showBigImageUrl(getResources(), bigUrl, mViewHeadBg, mWidth);

                state = mHeadImg.getStatus();
                if (state == 0 || state == -1) {
                    mHeadState.setVisibility(View.GONE);
                } else {
                    mHeadState.setVisibility(View.VISIBLE);
                    mHeadState.setText(StringUtil.getPhotoStatus(getResources(), state));
                }

                UserProfile profile = mUser.getUserProfile();
                if (profile != null) {
                    mPersonalInfoHolder.getTextWeChat().setText(profile.getWeixin());
                    mPersonalInfoHolder.getTextWeibo().setText(profile.getWeibo());
                    mPersonalInfoHolder.getTextJob().setText(profile.getJob());
                }
            }
        } else if (notificationCode == 20008) {
            MessageArgument arg1 = (MessageArgument) params;
            int toUserId = (int) arg1.arg1;
        }
        return 0;
    }

    @Override
    public void resetView() {
        super.resetView();
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void refreshView() {
    	mUser = UserManager.shareInstance().getCurrentLoginUser();
    }
}
