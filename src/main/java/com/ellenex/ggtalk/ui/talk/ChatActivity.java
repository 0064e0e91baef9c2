/*
 * Chat screen fragment for one conversation between the logged-in user and the user passed to
 * newInstance. Messages live in that user's Relation within the current user's relationship chain.
 * refreshData and addData copy its message list into mListMsg for ChatAdapter, getNextChatList
 * asks for another page, and server replies come back through excute, which dispatches on notice
 * numbers. Holding the voice view records audio that is streamed out chunk by chunk while a
 * chronometer counts seconds. A sliding bottom menu offers profile, flower, follow, private-album
 * sharing and location, and flash photos go out through TakePhotoProxy and an upload service.
 */
package com.ellenex.ggtalk.ui.talk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.ellenex.ggtalk.BaseFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.audio.Player;
import com.ellenex.ggtalk.audio.Recorder;
import com.ellenex.ggtalk.audio.RecorderAmrStreamHandler;
import com.ellenex.ggtalk.model.Album;
import com.ellenex.ggtalk.model.ChatMessage;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.service.UploadImageService;
import com.ellenex.ggtalk.ui.personal.GChargeActivity;
import com.ellenex.ggtalk.ui.personal.PhotoManagerFragment;
import com.ellenex.ggtalk.view.BouncyRecyclerView;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.FunctionProxy;
import com.ellenex.util.StringUtil;
import com.ellenex.util.TakePhotoProxy;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.ellenex.util.ViewUtil;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天页.
 */
public class ChatActivity extends BaseFragment implements INotificationListener, ChatAdapter.Callback,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * 选择位置的请求码.
     */
    public static final int CODE_LOCATION = 1;

    /**
     * 默认时间.
     */
    public static final int DEFAULT_DURATION = -1;

    /**
     * 最短有效录音时长.
     */
    public static final int VALID_DURATION = 1;

    /**
     * 最长录音时长.
     */
    public static final int MAX_DURATION = 61;

    /**
     * 菜单栏目.
     */
    public static final int MENU_HEIGHT = 169;

    /**
     * 全屏秀延时时间.
     */
    private static final int FLASH_DURATION = 5000;

    /**
     * Sum of the fitted title height (150 design units) and a 30-unit offset, computed once in
     * initData.
     */
    private int defaultTop;

    /**
     * Stores the chat partner under the "User" key, which onCreateView reads back with
     * getParcelable; a fragment built without this factory has null arguments, so onCreateView
     * would fail on its first line that reads them.
     */
    public static ChatActivity newInstance(User user) {
        ChatActivity other = new ChatActivity();
        Bundle args = new Bundle();
        args.putParcelable("User", user);
        other.setArguments(args);
        return other;
    }

    /**
     * 当前用户.
     */
    private User mCurrentUser;

    /**
     * 当前聊天对象.
     */
    private User mUser;

    /**
     * View for pull-to-refresh.
     */
    private SwipeRefreshLayout mSwipeLayout;
    private View mViewContent;

    /**
     * Root view whose background is a bitmap decoded in findView.
     */
    private View mViewRoot;

    /**
     * RecyclerView.
     */
    private BouncyRecyclerView mRecyclerView;

    /**
     * LayoutManager of RecyclerView.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    /** Local DataSet for mRecyclerView. */
    private ArrayList<ChatMessage> mListMsg;

    /** 当前关系. */
    private Relation mRelation;

    /**
     * Adapter of mRecyclerView.
     */
    private ChatAdapter mChatAdapter;

    /**
     * Fed only by the touch listener of mTextVoice; its onShowPress starts a recording and its
     * onSingleTapUp ends one.
     */
    private GestureDetector mGesture;

    /**
     * Shows child 1 while mBtnInput is selected and child 0 otherwise; the input button's click
     * handler flips both together.
     */
    private ViewSwitcher mSwitcherInput;

    /**
     * Shows child 0 while the text field is empty and child 1 once it holds text, as set by the
     * TextWatcher in setListener.
     */
    private ViewSwitcher mSwitcherFunc;

    /**
     * Input Text. EditText.
     */
    private EditText mEdtMsg;

    /**
     * 提示栏目.
     */
    private TextView mRecordTitle;

    /**
     * Recording Text.
     */
    private TextView mTextVoice;

    /**
     * 录制中背景图片.
     */
    private ImageView mRecordProgress;

    /**
     * When Recording, mViewRecord Visible.
     */
    private View mViewRecord;

    /**
     * When Recording, mRecordClock Visible.
     */
    private Chronometer mRecordClock;

    /**
     * 输入栏目视图.
     */
    private View mInputRoot;

    /**
     * 输入法 ImageButton.
     */
    private ImageButton mBtnInput;

    /**
     * Flash ImageButton.
     */
    private ImageButton mBtnFlash;

    /**
     * Menu Items ImageButton.
     */
    private ImageButton mBtnMenu;

    /**
     * Menu View.
     */
    private View mViewMenu;

    /**
     * Send Button.
     */
    private Button mBtnSend;

    /**
     * 个人主页标题.
     */
    private TextView mTxtInfo;

    /**
     * 送花标题.
     */
    private TextView mTxtFlower;

    /**
     * 关注标题.
     */
    private TextView mTxtFollow;

    /**
     * 分享图片标题.
     */
    private TextView mTxtFlash;

    /**
     * 位置标题.
     */
    private TextView mTxtLoc;

    /**
     * ImageView of Info.
     */
    private ImageView mImgInfo;

    /**
     * ImageView of Flower.
     */
    private ImageView mImgFlower;

    /**
     * ImageView of Follow.
     */
    private ImageView mImgFollow;

    /**
     * ImageView of Flash.
     */
    private ImageView mImgFlash;

    /**
     * ImageView of Loc.
     */
    private ImageView mImgLoc;

    /**
     * Info ViewGroup.
     */
    private View mViewInfo;

    /**
     * Flower ViewGroup.
     */
    private View mViewFlower;

    /**
     * Follow ViewGroup.
     */
    private View mViewFollow;

    /**
     * Flash ViewGroup.
     */
    private View mViewFlash;

    /**
     * Location ViewGroup.
     */
    private View mViewLoc;
    /**
     * 发送图片代理.
     */
    private TakePhotoProxy mTakePhotoProxy;


    /**
     * Recreated on every onCreateView, so each view instance gets its own two-thread pool rather
     * than reusing one that was already shut down.
     */
    private ExecutorService mExecutorService = null;

    /**
     * 计时器.
     */
    private static int mDuration = DEFAULT_DURATION;
    /**
     * Set when the 61-tick limit ends a recording or when cancelRecord runs, and cleared on each
     * new press in onShowPress; while true, a short release neither shows the failure toast nor
     * cancels again, because the recording has already ended.
     */
    private boolean mTimeOut = false;

    /**
     * 录音旋转动画.
     */
    private RotateAnimation mRotateAnim;

    /**
     * Obtained in onCreate and used for a single 100 ms pulse when a press on the voice view is
     * recognised.
     */
    private Vibrator mVibrator;

    /**
     * 图库.
     */
    private Album mTempAlubm;

    /**
     * 当前图片.
     */
    private Photo mTempPhoto;

    /**
     * 标题栏高度.
     */
    private int mTitleHeight;

    /**
     * 消息录音实例.
     */
    private Recorder mRecorder;

    /**
     * 全屏秀定时器.
     */
    private Timer mTimer;

    /**
     * Finishes with the menu VISIBLE; built in onCreateView together with its GONE counterpart.
     */
    private MenuAnimListener mMenuVisibleListener;

    /**
     * Attached only to the slide-down animation in dismissMenu, so the menu is set GONE again once
     * that animation ends.
     */
    private MenuAnimListener mMenuInvisibleListener;

    /**
     * 功能代理.
     */
    private FunctionProxy mFunctionProxy;

    /**
     * 当前对话列表位置.
     */
    private int mTempPosition;

    /**
     * 菜单动画监听，结束时设置菜单可见性.
     */
    private class MenuAnimListener implements Animation.AnimationListener {

        /**
         * The visibility applied to mViewMenu when the animation this listener is attached to
         * finishes.
         */
        boolean visible;

        public MenuAnimListener(boolean visible) {
            this.visible = visible;
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            if (visible) {

                mViewMenu.setVisibility(View.VISIBLE);

            } else {

                mViewMenu.setVisibility(View.GONE);

            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here, before any view exists, so the gesture handler can vibrate without
        // looking the service up on every press.
        mVibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The executor must exist before findView, because the adapter created there receives it.
        // onDestroyView shuts it down.
        mExecutorService = Executors.newFixedThreadPool(2);
        // The partner and the logged-in user must be set before FunctionProxy and findView, which
        // read the partner's nickname and account type; findView must precede setListener and
        // initData, since both use views it finds.
        mUser = (User) getArguments().getParcelable("User");
        // The rest of the class dereferences mCurrentUser and its relationship chain without null
        // checks.
        mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
        // Temporary album to which sendFlashPic adds new photos and whose upload status
        // onActivityResult and sendFlashMsg update.
        mTempAlubm = mCurrentUser.getTempAlbum();
        mRecorder = new Recorder();
        mFunctionProxy = new FunctionProxy(getActivity(), mCurrentUser, mUser);
        View view = inflater.inflate(R.layout.activity_chat, null);
        findView(view);
        setListener();
        // Looked up before initData so that refreshData can load messages at once; refreshData
        // repeats the lookup while this is still null.
        mRelation = findUserRelation();
        mMenuVisibleListener = new MenuAnimListener(true);
        mMenuInvisibleListener = new MenuAnimListener(false);
        mRotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_self);
        initData();
        // The relation value is a bit set; refreshFollow reads bit 8 from it to decide whether the
        // follow item is enabled.
        long relation = mCurrentUser.getRelationshipChain()
                .getRelationWithSomeBody((int) mUser.getAccount().getUserid());
        refreshFollow(relation);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume, so the share item's label follows the relation bits as they
        // stand when the screen returns.
        long relation = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(mUser.getAccount().getUserid());
        refreshPrivateAlbum(relation);
    }

    /**
     * FindView初始化.
     * 
     * @param view
     *            View
     */
    private void findView(View view) {
        mViewRoot = (View) view.findViewById(R.id.chat_root);
        // The background bitmap comes from Utils.readBitMap1 and is wrapped in a BitmapDrawable
        // tied to this fragment's resources.
        mViewRoot.setBackgroundDrawable(new BitmapDrawable(getResources(),Utils.readBitMap1(getActivity(),R.drawable.bg_chat_photo)));
        mViewInfo = view.findViewById(R.id.chat_personal);
        mViewFlower = view.findViewById(R.id.chat_flower);
        mViewFollow = view.findViewById(R.id.chat_follow);
        mViewFlash = view.findViewById(R.id.chat_share);
        mViewLoc = view.findViewById(R.id.chat_place);
        mInputRoot = view.findViewById(R.id.chat_input_root);

        mTitleBar = (SelectivelyTitleBarView) view.findViewById(R.id.chat_titlebarview);
        mTitleBar.getTitleBar().updateTitleText(
                StringUtil.getNickName(getActivity(), mUser.getUserProfile().getNickname()));
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((OtherActivity) getActivity()).finishView();
            }
        });
        // Account type 2 puts the ic_focus_vip drawable at the right of the title; every other
        // type clears all four title drawables.
        if (mUser.getAccount().getAccountType() == 2) {
            mTitleBar.getTitleBar().setTitleDrawable(0, 0, R.drawable.ic_focus_vip, 0);
        } else {
            mTitleBar.getTitleBar().setTitleDrawable(0, 0, 0, 0);
        }
        mBtnInput = (ImageButton) view.findViewById(R.id.chat_btn_switch);
        mBtnFlash = (ImageButton) view.findViewById(R.id.chat_btn_flash);
        mBtnMenu = (ImageButton) view.findViewById(R.id.chat_btn_menu);
        mBtnSend = (Button) view.findViewById(R.id.chat_btn_send);
        mViewMenu = view.findViewById(R.id.chat_menu);
        mTextVoice = (TextView) view.findViewById(R.id.chat_btn_voice);

        mSwitcherInput = (ViewSwitcher) view.findViewById(R.id.chat_input_switch);
        mSwitcherFunc = (ViewSwitcher) view.findViewById(R.id.chat_func_switch);
        // Fade out and fade in play whenever the TextWatcher switches between the two function
        // children.
        mSwitcherFunc.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        mSwitcherFunc.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));

        mImgInfo = (ImageView) view.findViewById(R.id.chat_img_personal);
        mImgFlower = (ImageView) view.findViewById(R.id.chat_img_flower);
        mImgFollow = (ImageView) view.findViewById(R.id.chat_img_follow);
        mImgFlash = (ImageView) view.findViewById(R.id.chat_img_share);
        mImgLoc = (ImageView) view.findViewById(R.id.chat_img_place);

        mTxtInfo = (TextView) view.findViewById(R.id.chat_text_personal);
        mTxtFlower = (TextView) view.findViewById(R.id.chat_text_flower);
        mTxtFollow = (TextView) view.findViewById(R.id.chat_text_follow);
        mTxtFlash = (TextView) view.findViewById(R.id.chat_text_share);
        mTxtLoc = (TextView) view.findViewById(R.id.chat_text_place);

        mViewContent = view.findViewById(R.id.chat_content);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.chat_swipe);
        mSwipeLayout.setOnRefreshListener(this);
        // The fitted 150-unit title height is kept in mTitleHeight and passed to
        // ViewUtil.initSwipeLayout with the swipe layout.
        mTitleHeight = mAutoFitProxy.getFitHValue(150);
        ViewUtil.initSwipeLayout(mSwipeLayout, mTitleHeight);
        mRecyclerView = (BouncyRecyclerView) view.findViewById(R.id.chat_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mListMsg = new ArrayList<ChatMessage>();
        // refreshData and addData refill mListMsg in place with clear and addAll, never replacing
        // the list object, and then call notifyDataSetChanged.
        mChatAdapter = new ChatAdapter(getActivity(), mUser, mListMsg, mExecutorService);
        mChatAdapter.setCallback(this);
        mEdtMsg = (EditText) view.findViewById(R.id.chat_edt_text);
        mRecyclerView.setAdapter(mChatAdapter);
        mRecyclerView.setOnCallback(new BouncyRecyclerView.OnCallback() {
            // Keeps the newest message in view when the list's size changes; the size check avoids
            // scrolling to position -1 on an empty list.
            @Override
            public void onSizeChange() {
                if (mListMsg.size() > 0) {
                    mRecyclerView.scrollToPosition(mListMsg.size() - 1);
                }

            }
            @Override
            public void onInterceptTouch() {

                if (mEdtMsg.isFocused()) {
                    mEdtMsg.clearFocus();
                    Utils.hideSoft(getActivity(), mEdtMsg);
                }

            }
        });
        mViewRecord = view.findViewById(R.id.chat_recording_prompt);
        mRecordClock = (Chronometer) view.findViewById(R.id.chat_recording_clock);
        // The format has no placeholder, so the chronometer's own text is a constant; the tick
        // listener then overwrites it with the remaining seconds.
        mRecordClock.setFormat("60");
        mRecordTitle = (TextView) view.findViewById(R.id.chat_recording_title);
        mRecordProgress = (ImageView) view.findViewById(R.id.chat_recording_progress);
        mRecordProgress.setBackgroundResource(R.drawable.bg_recording_chat1);

        // The sizes, margins, paddings and text sizes below are in design units scaled by
        // mAutoFitProxy; the menu height uses MENU_HEIGHT, the same value the slide animations
        // use, so each slide covers exactly the menu's height.
        mAutoFitProxy.autoFitHeight(mSwitcherInput, 98);
        mAutoFitProxy.autoFitHeight(mInputRoot, 162);
        mAutoFitProxy.autoFitPadding(mRecyclerView, 0, 150, 0, 0);
        mAutoFitProxy.autoFitMargin(mBtnInput, 30, 0, 0, 0);
        mAutoFitProxy.autoFitMargin(mBtnFlash, 0, 0, 25, 0);
        mAutoFitProxy.autoFitMargin(mBtnMenu, 33, 34, 33, 34);
        mAutoFitProxy.autoFitMargin(mBtnSend, 13, 34, 13, 34);
        mAutoFitProxy.autoFitMargin(mRecordTitle, 0, 50, 0, 0);
        mAutoFitProxy.autoFitHeight(mViewMenu, MENU_HEIGHT);
        mAutoFitProxy.autoFitSize(mBtnInput, 120, 160, true);
        mAutoFitProxy.autoFitSize(mBtnFlash, 120, 160, true);
        mAutoFitProxy.autoFitSize(mBtnMenu, 100, 100, true);
        mAutoFitProxy.autoFitSize(mBtnSend, 150, 96, true);
        mAutoFitProxy.autoFitTextSize(mBtnSend, 26.0F);
        mAutoFitProxy.autoFitTextSize(mEdtMsg, 42.0F);
        mAutoFitProxy.autoFitPadding(mEdtMsg, 15, 0, 15, 0);
        mAutoFitProxy.autoFitPadding(mRecordTitle, 50, 0, 50, 0);
        mAutoFitProxy.autoFitSize(mRecordProgress, 357, 357, true);
        mAutoFitProxy.autoFitSize(mViewInfo, 270, 169, false);
        mAutoFitProxy.autoFitSize(mViewFlower, 270, 169, false);
        mAutoFitProxy.autoFitSize(mViewFlash, 270, 169, false);
        mAutoFitProxy.autoFitSize(mViewLoc, 270, 169, false);
        mAutoFitProxy.autoFitSize(mViewFollow, 270, 169, false);

        mAutoFitProxy.autoFitTextSize(mTxtInfo, 33.0F);
        mAutoFitProxy.autoFitTextSize(mTxtFlower, 33.0F);
        mAutoFitProxy.autoFitTextSize(mTxtFlash, 33.0F);
        mAutoFitProxy.autoFitTextSize(mTxtFollow, 33.0F);
        mAutoFitProxy.autoFitTextSize(mTxtLoc, 33.0F);
        mAutoFitProxy.autoFitTextSize(mRecordTitle, 40.0F);
        mAutoFitProxy.autoFitTextSize(mRecordClock, 150.0F);
        // All five menu items are routed to this fragment's onClick, which switches on the view
        // id.
        mViewInfo.setOnClickListener(this);
        mViewFollow.setOnClickListener(this);
        mViewFlower.setOnClickListener(this);
        mViewFlash.setOnClickListener(this);
        mViewLoc.setOnClickListener(this);


        // Theme drawables are looked up by resource name through mThemeManager.
        mThemeManager.setBackgroundDrawable(mBtnInput, "chat_btn_switch");
        mThemeManager.setBackgroundDrawable(mBtnFlash, "ic_chat_flash");
        mThemeManager.setBackgroundDrawable(mBtnMenu, "ic_chat_on");
        mThemeManager.setBackgroundDrawable(mBtnSend, "ic_chat_send");
        mThemeManager.setScrDrawable(mImgInfo, "ic_chat_info");
        mThemeManager.setScrDrawable(mImgFlower, "ic_chat_flower");
        // The follow icon gets a state drawable, and refreshFollow toggles its enabled state.
        mThemeManager.setStateDrawable(new View[] { mImgFollow }, "ic_guest_nav_focus", 0);
        mThemeManager.setScrDrawable(mImgFlash, "ic_chat_exchange");
        mThemeManager.setScrDrawable(mImgLoc, "ic_chat_place");
        mThemeManager.setBackgroundDrawable(mInputRoot, "bg_text_voice");
        mThemeManager.setBackgroundDrawable(mEdtMsg, "bg_chat_text");
        mThemeManager.setBackgroundDrawable(mTextVoice, "bg_chat_voice");
        mThemeManager.setBackgroundDrawable(mRecordTitle, "bg_recording_prompt");
    }

    /**
     * 数据初始化.
     */
    private void initData() {

        // With a scale of 0.5, for example, the title height is 75 and the offset 15, giving
        // defaultTop 90; refreshData then fills the list or starts a page request.
        AutoFitProxy autoFit = new AutoFitProxy(getActivity());
        int titleHeight = autoFit.getFitHValue(150);
        int offsetHeight = autoFit.getFitHValue(30);
        defaultTop = titleHeight + offsetHeight;
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops focus and hides the keyboard so it does not stay open after the fragment stops.
        if (mEdtMsg.isFocused()) {
            mEdtMsg.clearFocus();
            Utils.hideSoft(getActivity(), mEdtMsg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Already submitted adapter tasks may finish, but no new ones are accepted after this.
        mExecutorService.shutdown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void setListener() {
        // Opens the photo chooser through sendFlashPic, with the flash button as the anchor view.
        mBtnFlash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendFlashPic(v);
            }
        });
        // Counts seconds of the current recording: startRecord sets mDuration to -1 and the first
        // tick brings it to 0. At 1 the start sound plays, the prompt appears and the text reads
        // 60; at 60 it reads 1; at 61 the recording is sent.
        mRecordClock.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                mDuration++;
                if (mDuration >= MAX_DURATION) {
                    stopRecord();
                    // Set after stopRecord because stopRecord resets mDuration to -1, so the
                    // release that follows would otherwise show the too-short toast for a clip
                    // that was already sent.
                    mTimeOut = true;
                } else {
                    if (mDuration == VALID_DURATION) {
                        AudioUtil.playAudio(getActivity(), "audio_start.mp3");
                        mViewRecord.setVisibility(View.VISIBLE);
                    }
                    chronometer.setText("" + (MAX_DURATION - mDuration));
                }
            }
        });
        mTextVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mGesture = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent arg0) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            // GestureDetector calls this only after the finger has stayed down past the tap
            // timeout, so a quick tap never starts a recording.
            @Override
            public void onShowPress(MotionEvent e) {
                long[] pattern = { 0, 100 }; // OFF/ON/OFF/ON...
                // A repeat index of -1 plays the pattern once: no delay, then 100 ms of vibration.
                mVibrator.vibrate(pattern, -1);

                ViewHelper.setPivotX(mRecordProgress, mRecordProgress.getWidth() / 2);
                ViewHelper.setPivotY(mRecordProgress, mRecordProgress.getHeight() / 2);
                mRotateAnim.startNow();
                mRecordProgress.startAnimation(mRotateAnim);
                // Cleared so that an early release of this new press is again treated as a failed
                // recording.
                mTimeOut = false;
                startRecord();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                return true;
            }

            // Called for a release inside the tap region before the long-press timeout. At least
            // one full tick (mDuration >= 1) sends the clip; otherwise the too-short toast is
            // shown and the recording is dropped, unless the limit or a cancel already ended it.
            @Override
            public boolean onSingleTapUp(MotionEvent event) {

                if (mDuration >= VALID_DURATION) {
                    MobclickAgent.onEvent(getActivity(), "Chat_Voice_Send");
                    stopRecord();
                } else {
                    if (!mTimeOut) {
                        Toasts.showToast(getActivity(), R.string.VoiFailToast, Toast.LENGTH_SHORT);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cancelRecord();
                    }

                }
                return true;
            }
        });
        // Routes the touches on the voice view: inside its bounds they go to mGesture; a move
        // outside cancels the recording and then falls through into the release handling.
        mTextVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

                boolean result = true;
                switch (event.getAction()) {
                // 按下
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    Log.i("chat", "x:" + x + "y:" + y + "width:" + mTextVoice.getWidth() + "height:"
                            + mTextVoice.getHeight());
                    // The bounds are the view's own size in local coordinates; for example, a 300
                    // by 96 view accepts x from 0 to 300 and y from 0 to 96.
                    if (x >= 0 && x <= mTextVoice.getWidth() && y >= 0 && y <= mTextVoice.getHeight()) {
                        result = mGesture.onTouchEvent(event);
                        break;
                    }
                    // 移出按钮范围：取消录音后按抬起处理
                    MobclickAgent.onEvent(getActivity(), "Chat_Voice_Cancel");
                    // cancelRecord leaves mDuration at -1 and mTimeOut true, so the fall-through
                    // below neither sends nor shows the too-short toast.
                    cancelRecord();
                case MotionEvent.ACTION_UP:
                    result = mGesture.onTouchEvent(event);
                    Log.e("gesture", "ACTION_UP :" + mDuration);
                    // When the hold outlasted the long-press timeout, or the finger left the tap
                    // region, GestureDetector skips onSingleTapUp and reports false, so the
                    // recording is ended here with the same duration rules.
                    if (!result) {
                        if (mDuration >= VALID_DURATION) {
                            MobclickAgent.onEvent(getActivity(), "Chat_Voice_Send");
                            stopRecord();
                        } else {
                            if (!mTimeOut) {
                                Toasts.showToast(getActivity(), R.string.VoiFailToast, Toast.LENGTH_SHORT);
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                cancelRecord();
                            }

                        }
                    }
                    break;
                }
                return result;
            }
        });
        mBtnInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected state and the displayed child are switched together, so they always
                // match.
                if (mBtnInput.isSelected()) {
                    mBtnInput.setSelected(false);
                    mSwitcherInput.setDisplayedChild(0);
                } else {
                    mBtnInput.setSelected(true);
                    mSwitcherInput.setDisplayedChild(1);
                }
            }
        });
        mBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioUtil.playAudio(getActivity(), "switch.mp3");
                // Opening the menu hides the keyboard, shows the menu at once and turns the button
                // 180 degrees; one 300 ms animation then slides both the menu and the input bar up
                // from the fitted MENU_HEIGHT offset to their place.
                if (mViewMenu.getVisibility() == View.GONE) {
                    mEdtMsg.clearFocus();
                    Utils.hideSoft(getActivity(), mEdtMsg);
                    mViewMenu.setVisibility(View.VISIBLE);
                    ViewPropertyAnimator.animate(mBtnMenu).rotationBy(180);
                    TranslateAnimation tran = new TranslateAnimation(0, 0,
                            mAutoFitProxy.getFitHValue(MENU_HEIGHT), 0);
                    tran.setDuration(300);
                    mViewMenu.startAnimation(tran);
                    mInputRoot.startAnimation(tran);
                } else {

                    dismissMenu();
                }

            }
        });
        mEdtMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text field closes an open menu so that both are not shown together.
                if (mViewMenu.getVisibility() != View.GONE) {

                    dismissMenu();
                }
            }
        });

        mEdtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * 根据输入框是否为空切换功能按钮.
             */
            @Override

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The getDisplayedChild checks mean the switcher is changed only when the field
                // goes from empty to non-empty or back.
                if (s.length() == 0) {
                    if (mSwitcherFunc.getDisplayedChild() != 0) {
                        mSwitcherFunc.setDisplayedChild(0);
                    }
                } else {
                    if (mSwitcherFunc.getDisplayedChild() != 1) {
                        mSwitcherFunc.setDisplayedChild(1);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent with this fragment as the listener, then read again for the
                // analytics events below.
                mCurrentUser.reqSendTxtMessage(mEdtMsg.getText().toString(), mUser.getAccount()
                        .getUserid(), ChatActivity.this);
                String str = mEdtMsg.getText().toString();

                // Each send logs Chat_TXT_Send plus at most one of the phone or web events; the
                // phone check comes first.
                if (TextUtil.isPhone(str)) {

                    MobclickAgent.onEvent(getActivity(), "Chat_TEL_Send");
                } else if (TextUtil.isWeb(str)) {

                    MobclickAgent.onEvent(getActivity(), "Chat_HTML_Send");
                }
                MobclickAgent.onEvent(getActivity(), "Chat_TXT_Send");
                // 当前对话框更新
                if (null == mRelation) {
                    mRelation = findUserRelation();
                }
                // The field is cleared only when a relation exists; otherwise the sent text stays
                // in the field.
                if (mRelation != null) {
                    refreshData();
                    mEdtMsg.setText("");
                    mEdtMsg.clearFocus();
                }
            }
        });
    }

    /**
     * Hides the menu at once and turns the button another 180 degrees, a full turn counting the
     * opening. The menu slides down from 0 to the fitted MENU_HEIGHT (169 units) and the input bar
     * slides from that height above back to 0, both in 300 ms.
     */
    private void dismissMenu() {

        ViewPropertyAnimator.animate(mBtnMenu).rotationBy(180);
        mViewMenu.setVisibility(View.GONE);
        TranslateAnimation tran = new TranslateAnimation(0, 0, 0, mAutoFitProxy.getFitHValue(MENU_HEIGHT));
        tran.setDuration(300);
        // This listener sets the menu GONE again when the slide ends.
        tran.setAnimationListener(mMenuInvisibleListener);
        TranslateAnimation inputTran = new TranslateAnimation(0, 0, -mAutoFitProxy.getFitHValue(MENU_HEIGHT), 0);
        inputTran.setDuration(300);
        mViewMenu.startAnimation(tran);
        mInputRoot.startAnimation(inputTran);

    }

    /**
     * 开始录制.
     */
    private void startRecord() {

        // Resets the clock display and base so the countdown starts from this press, not from a
        // previous one.
        mRecordClock.setText("");
        mRecordClock.setBase(SystemClock.elapsedRealtime());
        // Duration restarts at -1 after setBase's own tick, so the tick of start() only brings it
        // to 0. The clip counts as valid from the first real second on.
        mDuration = DEFAULT_DURATION;

        // Each encoded chunk is passed straight to reqSendAudioMessage with its id and
        // continuation flag unchanged, so audio goes out while recording is still in progress.
        mRecorder.startRecord(new RecorderAmrStreamHandler() {

            @Override
            public int GetStreamData(int a_nId, byte[] bytBuff, int nSize, int isMoreBAO) {

                mCurrentUser.reqSendAudioMessage(bytBuff, nSize, a_nId, isMoreBAO, mUser.getAccount().getUserid(),
                        ChatActivity.this);
                return 0;
            }
        });
        // stopRecord and cancelRecord restore the VoiSignRec text.
        mTextVoice.setText(getString(R.string.VoiSendNote));
        mRecordClock.start();
    }

    /**
     * 结束录制并发送.
     */
    private void stopRecord() {
        // Stops the animation, plays the end sound and hides the prompt; a clip of at least one
        // tick is sent and the list reloaded, and a shorter one is dropped with a toast. mTimeOut
        // is left to the caller.
        if (null != mRotateAnim) {
            mRotateAnim.cancel();
        }
        AudioUtil.playAudio(getActivity(), "audio_end.mp3");
        mRecordClock.stop();
        mViewRecord.setVisibility(View.GONE);
        mRecordClock.setText("");
        // Checked again here because this method is also reached from the tick at the 61-second
        // limit, not only from releases that checked the duration first.
        if (mDuration < VALID_DURATION) {
            Toasts.showToast(getActivity(), R.string.VoiFailToast, Toast.LENGTH_SHORT);
            mRecorder.cancelRecord();
        } else {
            mRecorder.stopRecord();
            refreshData();
        }
        mDuration = DEFAULT_DURATION;
        mTextVoice.setText(getString(R.string.VoiSignRec));
    }

    /**
     * 取消录制.
     */
    private void cancelRecord() {
        // Sets mTimeOut so that the later release of the same gesture takes no further action.
        if (null != mRotateAnim) {
            mRotateAnim.cancel();
        }
        mTimeOut = true;
        mDuration = DEFAULT_DURATION;
        mRecordClock.stop();
        mViewRecord.setVisibility(View.GONE);
        mRecordClock.setText("");
        mRecorder.cancelRecord();
        mTextVoice.setText(getString(R.string.VoiSignRec));

    }

    /**
     * 根据具体USERID确定具体关系网.
     *
     * @return 返回关系类
     */
    private Relation findUserRelation() {
        // Linear search of the chat partners by user id; it returns the first match, and null when
        // the list is empty or has no match.
        ArrayList<Relation> listRelation = mCurrentUser.getRelationshipChain().getChatGuys();
        int size = listRelation.size();
        Relation relation;
        for (int i = 0; i < size; i++) {

            relation = listRelation.get(i);
            if (relation.getUser().getAccount().getUserid() == mUser.getAccount().getUserid()) {

                return relation;
            }
        }
        relation = null;
        return relation;
    }



    /**
     * 取得下一页.
     */
    private void getNextChatList() {
                    // A page is requested only when a relation was already known and a new lookup
                    // also finds one; the lookup result replaces mRelation. excute handles notice
                    // 20304 by stopping the spinner and calling addData. Otherwise the spinner
                    // stops here with a no-data toast.
                    if (null != mRelation && null != (mRelation = findUserRelation())) {
                        mCurrentUser.getRelationshipChain().ReqChatMsgListWithOne(this, mRelation);
                    } else {
                        mSwipeLayout.setRefreshing(false);
                        Toasts.showToast(getActivity(), R.string.NoData, Toast.LENGTH_SHORT);
            }

    }

    /**
     * 送花
     */
    private void sendFlower() {

        // A reply with errcode 0 reloads the message list; the false flag is passed to
        // sendFlowerDialog unchanged.
        mFunctionProxy.sendFlowerDialog(new INotificationListener() {

            @Override
            public int excute(int noticenum, int errcode, String errdesc, int uuid, long uniquekey, Object info) {

                if (errcode == 0) {

                    refreshData();
                }
                return 0;
            }
        }, false);
    }

    /**
     * Closes the menu and opens the photo chooser, anchored on the menu view.
     */
    public void showChoose() {
        dismissMenu();
        sendFlashPic(mViewMenu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case CODE_LOCATION:

            if (resultCode == Activity.RESULT_OK && data != null) {
                // Missing extras default to 0.0, and those coordinates are then sent as they are.
                double lat = data.getDoubleExtra("lat", 0.0);
                double lot = data.getDoubleExtra("lot", 0.0);
                mCurrentUser.reqSendLocationMessage(lat, lot, mUser.getAccount().getUserid(), this);
            }
            break;
        case 83:

            // For request code 83, a proxy of type 4 records its photo's upload status in the
            // temporary album.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null && mTakePhotoProxy != null) {
                    switch (mTakePhotoProxy.getType()) {
                    case 4:

                        mTempAlubm.setUploadStatus(mTakePhotoProxy.getPhoto());
                        break;
                    }

                }
            }
            break;
        default:
            break;
        }
        // Every result, including CODE_LOCATION, is also forwarded to the current photo proxy.
        if (mTakePhotoProxy != null) {
            mTakePhotoProxy.onPhotoActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Callback for the server requests this fragment makes, dispatched on noticenum. Notice 30001
     * is checked by two independent blocks, so one reply can both refresh the list and report a
     * share result.
     */
    @Override
 public int excute(int noticenum, int errcode, String errdesc, int uuid, long uniquekey,
            Object info) {
        if (noticenum == 30001) {

            MessageArgument arg = (MessageArgument) info;
            // arg1 is a long narrowed to int; tag 8 with success opens the flash viewer for
            // mTempPhoto, and every tag except 2 reloads the list.
            int tag1 = (int) arg.arg1;
            if (errcode == 0) {
                if (tag1 == 8) {
                    // mTempPhoto is the photo stored by the latest onItemClick of message type 6.
                    openFlash(mTempPhoto);
                    MobclickAgent.onEvent(getActivity(), "Chat_Shan_Open");
                } else if (tag1 == 7) {
                    MobclickAgent.onEvent(getActivity(), "Chat_Shan_Send");
                }
            } else {
                if (tag1 == 8) {
                    Toasts.showToast(getActivity(), R.string.LoadFail, Toast.LENGTH_SHORT);
                } else if (tag1 == 7) {
                    Toasts.showToast(getActivity(), R.string.shareEdit_post_fail, Toast.LENGTH_SHORT);
                }
            }
            if (tag1 != 2) {
                refreshData();
            }
        } else if (noticenum == 20304) {
            mSwipeLayout.setRefreshing(false);
            addData();

        } else if (noticenum == 20006) {
            // Closes the progress dialog opened by the follow click; on success the relation bits
            // are read again to update the follow item, and errcode 5 gets its own toast.
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
            }
            if (errcode == 0) {
                long followres = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(
                        mUser.getAccount().getUserid());
                refreshFollow(followres);
            } else if (errcode == 5) {
                Toasts.showToast(getActivity(), R.string.FollowExceed, Toast.LENGTH_SHORT);
            } else {
                Toasts.showToast(getActivity(), R.string.FollowFailure, Toast.LENGTH_SHORT);
            }
        }
        // Runs independently of the chain above; an arg1 of 5 with errcode 0 confirms the share
        // and updates the share label.
        if (noticenum == 30001) {

            MessageArgument arg = (MessageArgument) info;
            if (arg.arg1 == 5L) {

                if (errcode == 0) {
                    Toasts.showToast(getActivity(), R.string.PrivateSendToast, Toast.LENGTH_LONG);
                    long relation = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(
                            (int) mUser.getAccount().getUserid());
                    refreshPrivateAlbum(relation);

                } else {
                    Toasts.showToast(getActivity(), R.string.ModifyFailed, Toast.LENGTH_SHORT);
                }
            }
        }

        return 0;
    }

    /**
     * 刷新分享相册.
     *
     * @param relation Long
     */
    public void refreshPrivateAlbum(long relation) {

        // Returns when the fragment is detached, because the label text is read through
        // getActivity.
        if (getActivity() == null) {
            return;
        }

        // The share label is shown only for a different user whose relation has bit 0x10 clear: a
        // relation of 0x08 shows PrivateShare, 0x18 shows PrivateView, and the same user always
        // shows PrivateView.
        boolean isright = mCurrentUser.getAccount().getUserid() != mUser.getAccount()
                .getUserid()
                && (relation & 0x10L) != 16L;

        if (isright) {
            mTxtFlash.setText(getActivity().getString(R.string.PrivateShare));

        } else {
            mTxtFlash.setText(getActivity().getString(R.string.PrivateView));
        }
    }

    /**
     * 刷新数据.
     */
    private void refreshData() {
        // Replaces the whole list with the relation's messages and scrolls to the last one; if the
        // relation has none yet, it shows the spinner and requests a page.
        if (null == mRelation) {
            mRelation = findUserRelation();
        }
        if (mRelation != null) {
            ArrayList<ChatMessage> listMsg = mRelation.getMsgManager().getChatMessageList();
            int sizeNew = listMsg.size();

            if (sizeNew > 0) {
                mListMsg.clear();
                mListMsg.addAll(listMsg);
                mChatAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mListMsg.size() - 1);
            } else {
                mSwipeLayout.setRefreshing(true);
                getNextChatList();
            }
        }

    }

    /**
     * 增加数据.
     */
    private void addData() {
        // Runs after a page arrives. If the relation's list size is unchanged, there is no new
        // data; otherwise the list is replaced and scrolled to index sizeNew - sizeNow - 1.
        if (null == mRelation) {
            mRelation = findUserRelation();
        }
        if (mRelation != null) {
            ArrayList<ChatMessage> listMsg = mRelation.getMsgManager().getChatMessageList();
            int sizeNew = listMsg.size();

            if (sizeNew > 0) {
                int sizeNow = mListMsg.size();
                // For example, with 20 messages shown and 35 now stored, the scroll goes to index
                // 14, the last of the 15 new items if they came before the old ones.
                if (sizeNew == sizeNow) {
                    Toasts.showToast(getActivity(), R.string.NoData, Toast.LENGTH_SHORT);
                } else {
                mListMsg.clear();
                mListMsg.addAll(listMsg);
                mChatAdapter.notifyDataSetChanged();
                    mRecyclerView.scrollToPosition(mListMsg.size() - sizeNow - 1);
                }
            } else {
                Toasts.showToast(getActivity(), R.string.NoData, Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * 释放播放对象.
     */
    public void stopPlayer() {
        // The adapter's player may be null, in which case nothing is stopped.
        Player player = mChatAdapter.getPlayer();
        if (player != null) {
            player.stopPlay();
        }

    }

    /**
     * 查看闪图.
     *
     * @param photo
     *            照片
     */
    private void openFlash(Photo photo) {
        // Shows the flash photo and schedules its dismissal after FLASH_DURATION (5000 ms). When
        // the viewer finishes, the snap image of the message at mTempPosition is destroyed.
        final FlashLookFragment frag = FlashLookFragment.newInstance(photo);
        frag.setCallback(new FlashLookFragment.Callback() {

            @Override
            public void onFlashPicFinish() {
                // The position is checked because mListMsg may have been refilled since the item
                // was clicked.
                if (null != mRelation && mTempPosition >= 0 && mTempPosition < mListMsg.size()) {
                    mRelation.getMsgManager().destroySnapImg(mListMsg.get(mTempPosition));
                }
            }
        });

        frag.show(getFragmentManager(), "FlashLookFragment");
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                if (frag != null) {
                    // dismissAllowingStateLoss allows the dismissal even if the fragment manager
                    // has already saved its state by the time the timer fires.
                    frag.dismissAllowingStateLoss();
                }
            }
        };
        // Cancelling the old Timer discards its pending task, so only the latest flash view has an
        // auto-dismiss pending.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(tt, FLASH_DURATION);
    }

    @Override
    public void onItemClick(int msgtype, int position) {
        // The position is kept for openFlash's finish callback. Type 5 opens the plain viewer with
        // a fade, type 6 requests the snap image when it has a non-empty URL, and type 19 opens
        // GChargeActivity.
        mTempPosition = position;
        switch (msgtype) {
        case 5:
            mTempPhoto = mListMsg.get(position).getImgMsg().getPhoto();
            NormalLookFragment nlFrag = NormalLookFragment.newInstance(mTempPhoto);
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            nlFrag.show(trans, "NormalLookFragment");
            break;
        case 6:
            mTempPhoto = mListMsg.get(position).getImgMsg().getPhoto();
            mTempPhoto.setWidth(0);
            String name = mTempPhoto.getImgurl();
            if (null != name && !name.isEmpty()) {

                // excute opens the flash viewer when this request's reply arrives as notice 30001
                // with tag 8 and errcode 0.
                mCurrentUser.reqViewSnapImg(mTempPhoto, mUser.getAccount().getUserid(), this);
            }
            break;
        case 19:
            Intent intent = new Intent(getActivity(), GChargeActivity.class);
            startActivityAnim(intent);

            break;
        default:

            break;
        }

    }

    @Override
    public void onContentClick() {
    }

    @Override
    public void onHeadClick(boolean isToMe) {

        ((OtherActivity) getActivity()).showDataView(isToMe);

    }

    /**
     * 送闪图.
     *
     * @param view
     *            View
     */
    public void sendFlashPic(View view) {

        // Adds a new photo to the temporary album and creates the parent folder of its local path;
        // for /a/b/c.jpg that is /a/b.
        Photo photo = mTempAlubm.addPhoto();
        String local = photo.getLocalFilePath();
        if (null != local) {
            int index = local.lastIndexOf(File.separator);
            local = local.substring(0, index);
            File file = new File(local);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        // The proxy is replaced on each call, and onActivityResult and sendFlashMsg always work on
        // the latest one and its photo.
        mTakePhotoProxy = new TakePhotoProxy(getActivity(), this, 4, photo);
        mTakePhotoProxy.chooseGeneratePhoto(view);

    }

    /**
     * 刷新闪图信息.
     */
    public void refreshChatMsg() {
        if (null == mRelation) {
            mRelation = findUserRelation();
        }
        // refreshData also looks up the relation while it is null, so this reloads the list the
        // same way.
        refreshData();

    }

    /**
     * 发送闪图消息并启动上传服务.
     */
    public void sendFlashMsg() {

        // The message is sent at once under a temporary id ("temp" plus the current milliseconds),
        // and the photo's fileid is set to that id afterwards. UploadImageService then gets the
        // photo, type 4 and an action string, and its result comes back through refreshFlashMsg.
        String tempId = "temp" + System.currentTimeMillis();
        mTakePhotoProxy.getPhoto().setStatus(11);
        mCurrentUser.reqSendImgMessage(mTakePhotoProxy.getPhoto(), tempId, mUser.getAccount().getUserid(),
                this);
        mTakePhotoProxy.getPhoto().setFileid(tempId);
        mTempAlubm.setUploadStatus(mTakePhotoProxy.getPhoto());
        refreshData();
        Intent intent = new Intent(getActivity(), UploadImageService.class);
        intent.putExtra("type", 4);
        intent.putExtra("photo", mTakePhotoProxy.getPhoto());
        intent.putExtra("action", "com.ellenex.ggtalk.ui.talk.ChatActivity_uploadflash");
        getActivity().startService(intent);
    }

    /**
     * 刷新上传闪图状态，根据fileid确定不同照片.
     *
     * @param intent
     *            Intent
     */
    public void refreshFlashMsg(Intent intent) {

        // A successful upload sends the image message again with the fileid from the intent and
        // status 13; a failed one only shows a toast.
        boolean status = intent.getBooleanExtra("status", false);

        if (status) {
            Photo photo = (Photo) intent.getParcelableExtra("photo");
            String fileid = intent.getStringExtra("fileid");
            intent.getIntExtra("type", 0);
            photo.setStatus(13);
            mCurrentUser.reqSendImgMessage(photo, fileid, mUser.getAccount().getUserid(), this);
        } else {
            Toasts.showToast(getActivity(), R.string.UploadFailed, Toast.LENGTH_SHORT);
        }

    }

    @Override
    public void onClick(View v) {
        // Click handler for the five menu items, switching on the clicked view's id.
        switch (v.getId()) {
        case R.id.chat_personal:

            AudioUtil.playAudio(getActivity(), "lookinfo.mp3");
            ((OtherActivity) getActivity()).showDataView(true);
            break;
        case R.id.chat_follow:

            long follow = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(
                    mUser.getAccount().getUserid());
            // A follow request is made only while bit 8 is clear; with a relation of 0x0C the bit
            // is set and the click does nothing. The reply is handled in excute under notice
            // 20006.
            boolean isright = (follow & 8L) != 8L;
            if (isright) {

                mCurrentUser.reqModifyIdol(1, mUser.getAccount().getUserid(), this);
                mProgressDialog.show();

            }
            break;
        case R.id.chat_flower:

            MobclickAgent.onEvent(getActivity(), "Chat_Shan_Click");
            sendFlower();

            break;
        case R.id.chat_share:

            // Sharing needs the partner's private album. Empty albums on either side stop with a
            // toast; with bit 0x10 set, the partner's photos are shown in PhotoManagerFragment;
            // otherwise a share request is sent unless Utils.isRepeatShareSend reports a repeat
            // for this user.
            Album album = mUser.getPrivateAlbum();
            if (null != album && null != mCurrentUser) {

                MobclickAgent.onEvent(getActivity(), "Info_Share_Click");
                int size = album.getPhotolist().size();
                int sizeS = mCurrentUser.getPrivateAlbum().getPhotolist()
                        .size();

                if (size == 0) {
                    Toasts.showToast(getActivity(), R.string.PrivateNull,
                            Toast.LENGTH_SHORT);
                    // return leaves onClick at once, since nothing follows the switch.
                    return;
                } else if (sizeS == 0) {

                    Toasts.showToast(getActivity(), R.string.PrivateEmpty,
                            R.string.PrivateShare, Toast.LENGTH_SHORT);
                    return;
                }

                long follow1 = mCurrentUser.getRelationshipChain()
                        .getRelationWithSomeBody(mUser.getAccount().getUserid());

                if ((follow1 & 0x10L) == 16L) {
                    PhotoManagerFragment frag = PhotoManagerFragment
                            .newInstance(album.getPhotolist(),
                                    1, 4, 0,
                                    mUser,
                                    4);
                    frag.show(getFragmentManager(), "PhotoManagerFragment");
                } else {
                    boolean isdouble = Utils.isRepeatShareSend(mUser
                            .getAccount().getUserid());
                    if (isdouble) {

                        Toasts.showToast(getActivity(),
                                R.string.PrivateBusyAlart, Toast.LENGTH_SHORT);
                    } else {

                        mCurrentUser.reqSharePrivateAlbum(mUser.getAccount()
                                .getUserid(), this);

                    }
                }

            }

            break;
        case R.id.chat_place:
            MobclickAgent.onEvent(getActivity(), "Chat_Position_Click");
            // The menu is closed before LocationActivity opens; its coordinates come back through
            // onActivityResult under CODE_LOCATION.
            dismissMenu();
            Intent intent = new Intent(getActivity(), LocationActivity.class);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CODE_LOCATION);

            break;
        default:

            break;
        }

    }

    /**
     * Bit 8 set disables the follow item and shows FollowToast in the disabled colour; bit 8 clear
     * enables it again. It returns early when the fragment is detached.
     */
    private void refreshFollow(long follow1) {
        if (null == getActivity()) {
            return;
        }

        boolean isright = (follow1 & 8L) == 8L;

        if (isright) {
            mViewFollow.setEnabled(false);
            mImgFollow.setEnabled(false);
            mTxtFollow.setText(getString(R.string.FollowToast));
            mTxtFollow.setTextColor(getResources().getColor(R.color.guest_nav_text_disable));
        } else {
            mViewFollow.setEnabled(true);
            mImgFollow.setEnabled(true);
            mTxtFollow.setTextColor(getResources().getColor(R.color.guest_nav_text));
            mTxtFollow.setText(getString(R.string.Follow));
        }
    }

    @Override
    public void refreshAll() {
        // Reloads the whole list from the relation through refreshData.
        refreshData();
    }

    @Override
    public void onRefresh() {
       // The spinner is stopped either in getNextChatList when no request is made, or in excute
       // when notice 20304 arrives.
       getNextChatList();
    }
}
