/*
 * Shows one game's detail screen: a header image, a start or download button, and two ranking
 * lists (people around the user and idols) that share one scrolling container. In onCreate the
 * views are found, sized and wired, and then the lists and adapters are created. The surround
 * ranking is requested on every resume, and the idol ranking only the first time its tab is opened
 * while that list is still empty. Both arrive through excute, which refills the matching list and
 * clears its in-flight flag. The scroll position reported by GameScrollView drives a parallax,
 * fade and zoom effect on the header image.
 */
package com.ellenex.ggtalk.ui.fate;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.GameRankAdapter;
import com.ellenex.ggtalk.model.Fate;
import com.ellenex.ggtalk.model.FateInfo;
import com.ellenex.ggtalk.model.FateManager;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.view.GameScrollView;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.StringUtil;
import com.ellenex.util.ThemeManager;
import com.ellenex.util.Utils;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GameDetailActivity extends BaseActivity implements INotificationListener,
        GameScrollView.Callback {

    /**
     * Design-unit heights handed to mAutoFitProxy, which scales them to the actual screen rather
     * than treating them as pixels.
     */
    public static final int HEIGHT_IMG = 490;
    public static final int HEIGHT_START = 101;
    public static final int BOTTOM_START = 157; // 28 above the tabs, which cover the image's lowest 129 (640 - 511)
    private Fate mFate;
    /**
     * Recomputed in every onResume, so the button label follows an install or uninstall made while
     * this screen was in the background.
     */
    private boolean mPkgInstalled = false;
    private View mViewImgRoot;
    private ImageView mImgGame;
    private View mViewCover;
    private TextView mTextStart;
    private RadioGroup mRadioGroup;
    private RadioButton mRadio1;
    private RadioButton mRadio2;
    private GameScrollView mViewContentRoot;
    private View mViewTypeRoot;
    private ViewFlipper mViewFlipper;
    private ListView mListSurround;
    private ListView mListIdols;
    private GameRankAdapter mSurroundAdapter;
    private GameRankAdapter mIdolsAdapter;
    private FateManager mFateManager;
    private int mType;// 0 周围好人 1偶像
    private ProgressBar mProgressSurround;
    private ProgressBar mProgressIdol;
    /**
     * In-flight guards: each is set when its ranking request is sent from a tab switch and cleared
     * in excute, so rapid tab switching sends no second request for the same list.
     */
    private boolean mIsGetIdols = false;
    private boolean mIsGetSurround = false;
    private ArrayList<FateInfo> mSurroundInfos;
    private ArrayList<FateInfo> mIdolInfos;
    /**
     * Fitted from -361 design units, so it is negative: it is both the initial scroll offset and
     * the value the parallax math measures distance from.
     */
    private int mScrollMax;
    /**
     * Fitted from 200 design units; the overscroll distance at which the header zoom reaches its
     * largest factor, 1.5.
     */
    private int mScrollMaxExpand;
    /**
     * Screen width in pixels, passed to the big-image loader so the header is decoded for the full
     * width.
     */
    private int mWidth = 0;
    private User mCurrentUser;
    private long mLoginId;
    private ThemeManager mThemeManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamedetail);
        // The order of the calls below matters: findView checks mRadio1 before the change listener
        // exists, so no request fires at startup; setListener's callback reads mSurroundInfos,
        // which only initData creates.
        mWidth = ScreenUtil.getScreenWidth(getWindowManager());
        mThemeManager = new ThemeManager(this);
        Intent intent = getIntent();
        if (intent != null) {
            mFate = intent.getParcelableExtra("data");
        } else {
            finishAnim();
        }
        // Assumes a logged-in user; its FateManager is kept for the duration of this screen.
        mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
        mLoginId = mCurrentUser.getAccount().getUserid();
        mFateManager = mCurrentUser.getFateManager();
        findView();
        autoFit();
        setListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Games without a package name keep the label from the layout, and their button goes to
        // forwardUrl instead.
        String pkgName = mFate.getFatePackageName();
        if (!TextUtils.isEmpty(pkgName)) {
            mPkgInstalled = Utils.isPkgInstalled(this, pkgName);
            if (mPkgInstalled) {
                mTextStart.setText(R.string.StartGame);
            } else {
                mTextStart.setText(R.string.DownloaGame);
            }
        }
        // Reloads the surround ranking on every return to the screen; the answer comes back
        // through excute with the surrounder type.
        mFate.ReqFateSurrounderScoreList(this);
    }

    private void findView() {
        mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.gamedetail_titlebar);
        mViewImgRoot = findViewById(R.id.gamedetail_imgroot);
        mImgGame = (ImageView) findViewById(R.id.gamedetail_img);
        mViewCover = findViewById(R.id.gamedetail_cover);
        // The dark cover starts fully clear; onScrollChanged fades it in as the content scrolls
        // over the image.
        ViewHelper.setAlpha(mViewCover, 0.0f);
        mTextStart = (TextView) findViewById(R.id.gamedetail_start);
        mRadioGroup = (RadioGroup) findViewById(R.id.gamedetail_type);
        mRadio1 = (RadioButton) findViewById(R.id.gamedetail_type_around);
        mRadio1.setChecked(true);
        mRadio2 = (RadioButton) findViewById(R.id.gamedetail_type_idols);
        mViewContentRoot = (GameScrollView) findViewById(R.id.gamedetail_contentroot);
        mViewTypeRoot = findViewById(R.id.gamedetail_typeroot);
        mViewFlipper = (ViewFlipper) findViewById(R.id.gamedetail_flipper);
        // Switching tabs cross-fades between the two lists held by the flipper.
        mViewFlipper.setInAnimation(this, android.R.anim.fade_in);
        mViewFlipper.setOutAnimation(this, android.R.anim.fade_out);
        mListSurround = (ListView) findViewById(R.id.gamedetail_listsurround);
        mListSurround.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListIdols = (ListView) findViewById(R.id.gamedetail_listidols);
        mListIdols.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mProgressSurround = (ProgressBar) findViewById(R.id.gamedetail_progresssurround);
        mProgressIdol = (ProgressBar) findViewById(R.id.gamedetail_progressidols);
    }

    private void autoFit() {
        mAutoFitProxy.autoFitHeight(mImgGame, HEIGHT_IMG);
        mAutoFitProxy.autoFitHeight(mViewCover, HEIGHT_IMG);
        mAutoFitProxy.autoFitMargin(mViewImgRoot, 0, 150, 0, 0);
        mAutoFitProxy.autoFitMargin(mViewContentRoot, 0, 150, 0, 0);
        mAutoFitProxy.autoFitMargin(mRadioGroup, 70, 34, 70, 0);
        mAutoFitProxy.autoFitMargin(mTextStart, 0, 0, 68, BOTTOM_START);
        mAutoFitProxy.autoFitSize(mTextStart, 317, 101, true);
        mAutoFitProxy.autoFitHeight(mRadioGroup, 97);
        mAutoFitProxy.autoFitHeight(mViewTypeRoot, 166);
        mAutoFitProxy.autoFitPadding(mRadio1, 0, 15, 0, 15);
        mAutoFitProxy.autoFitPadding(mRadio2, 0, 15, 0, 15);
        // The content starts scrolled by this negative amount, which leaves the header image
        // visible above the list. The same value becomes the scroll view's limit, and the expand
        // value caps how far it can be pulled past that point.
        mScrollMax = mAutoFitProxy.getFitHValue(361 * -1);
        mScrollMaxExpand = mAutoFitProxy.getFitHValue(200);
        mViewContentRoot.scrollBy(0, mScrollMax);
        mViewContentRoot.setMaxY(mScrollMax);
        mViewContentRoot.setMaxExpand(mScrollMaxExpand);
        // The scroll view is told which list is active; the tab listener swaps this so the
        // container follows the visible list.
        mViewContentRoot.setAbsListView(mListSurround);
        mViewContentRoot.setCallback(this);
        mListSurround.setDividerHeight(1);
        mListIdols.setDividerHeight(1);
        mAutoFitProxy.autoFitTextSize(mTextStart, 42);
        mAutoFitProxy.autoFitTextSize(mRadio1, 42);
        mAutoFitProxy.autoFitTextSize(mRadio2, 42);
        mThemeManager.setBackgroundDrawable(mViewTypeRoot, "bg_characteristic");
        mThemeManager.setBackgroundDrawable(mTextStart, "bg_start");
    }

    private void setListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Colours are read on each change, so the selected tab gets the title-bar colour
                // and the other tab gets the item colour.
                int colorChecked = getResources().getColor(R.color.character_titlebar_bg);
                int colorNoraml = getResources().getColor(R.color.character_item_checked);
                switch (checkedId) {
                    case R.id.gamedetail_type_around:
                        mRadio1.setTextColor(colorChecked);
                        mRadio2.setTextColor(colorNoraml);
                        mType = 0;
                        mViewFlipper.setDisplayedChild(0);
                        mViewContentRoot.setAbsListView(mListSurround);
                        // Only loads when no request is pending and the list is empty; once
                        // filled, coming back to this tab just shows the cached rows.
                        if (!mIsGetSurround && mSurroundInfos.size() == 0) {
                            mIsGetSurround = true;
                            mFate.ReqFateSurrounderScoreList(GameDetailActivity.this);
                            mProgressSurround.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.gamedetail_type_idols:
                        mRadio1.setTextColor(colorNoraml);
                        mRadio2.setTextColor(colorChecked);
                        mType = 1;
                        mViewFlipper.setDisplayedChild(1);
                        mViewContentRoot.setAbsListView(mListIdols);
                        if (!mIsGetIdols && mIdolInfos.size() == 0) {
                            mIsGetIdols = true;
                            mFate.ReqFateMyIdolScoreList(GameDetailActivity.this);
                            mProgressIdol.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAnim();
            }
        });
        mTextStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Games with no package name are web or in-app targets, so the URL is routed and
                // the launch path below is skipped.
                if (TextUtils.isEmpty(mFate.getFatePackageName())){
                    forwardUrl(mFate.getFateUrl());
                    return;
                }
                User mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
                String name = mCurrentUser.getAccount().getName();
                String pwd = mCurrentUser.getAccount().getPwd();
                PackageManager packageManager = getPackageManager();
                // A null launch intent means the package is not installed, so the download page
                // opens instead.
                Intent intent = packageManager.getLaunchIntentForPackage(mFate.getFatePackageName());
                if (intent == null) {
                    startDownloadGame();
                } else {
                    // The account name and password travel hex-encoded as extras named name and
                    // pwd, for the launched game to read.
                    intent.putExtra("name", StringUtil.encryptToHexString(name));
                    intent.putExtra("pwd", StringUtil.encryptToHexString(pwd));
                    try {
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                        startDownloadGame();
                    }
                }
                ((GGTalkApplication) getApplicationContext()).setNeedLock(false);
            }
        });
        mListSurround.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves every touch to the list's normal handling.
                return false;
            }
        });
    }

    /**
     * Opens the game's URL in the in-app web activity, titled with the game's name.
     */
    private void startDownloadGame() {
        Utils.startWebActivity(GameDetailActivity.this, mFate.getFateUrl(), mFate.getFateName(), false);
    }

    private void initData() {
        mTitleBar.getTitleBar().updateTitleText(mFate.getFateName());
        // The header image is fetched by the fate's recommended file id, scaled to the screen
        // width.
        Utils.showFateBigImageUrl(getResources(),
                "http://file.example:8080/file/download4?fid=" + mFate.getFateRecFid(),
                mImgGame, mWidth);
        // These lists are the adapters' own backing data; excute clears and refills them in place
        // and then notifies the adapter.
        mSurroundInfos = new ArrayList<FateInfo>();
        mIdolInfos = new ArrayList<FateInfo>();
        mSurroundAdapter = new GameRankAdapter(this, mSurroundInfos);
        mIdolsAdapter = new GameRankAdapter(this, mIdolInfos);
        mListSurround.setAdapter(mSurroundAdapter);
        mListIdols.setAdapter(mIdolsAdapter);
        mListSurround.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(GameDetailActivity.this, OtherActivity.class);
                // The clicked position indexes straight into the backing list, so it relies on the
                // adapter showing rows in list order with no extra header rows.
                intent.putExtra("User", mSurroundInfos.get(i).getUser());
                startActivityAnim(intent);
            }
        });
        mListIdols.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(GameDetailActivity.this, OtherActivity.class);
                intent.putExtra("User", mIdolInfos.get(i).getUser());
                startActivityAnim(intent);
            }
        });
    }

    /**
     * Three routes: "yjqx" opens TinderActivity and logs two analytics events; "gy" does nothing;
     * any other URL opens FateForwardActivity with the fate, the URL and a source tag.
     */
    private void forwardUrl(String url) {
        if ("yjqx".equals(url)) {
            MobclickAgent.onEvent(GameDetailActivity.this, "App_Gtinder_Entered");
            MobclickAgent.onEvent(GameDetailActivity.this, "App_From_FateList");
            Intent intent = new Intent(GameDetailActivity.this, TinderActivity.class);
            startActivityAnim(intent);
        } else if (!"gy".equals(url)) {
            Intent intent = new Intent(GameDetailActivity.this, FateForwardActivity.class);
            intent.putExtra("data", mFate);
            intent.putExtra("url", url);
            // Substring checks are case-sensitive and run in order, so a URL containing both
            // "Plane" and "bear" is tagged Plane.
            if (url.contains("Plane")) {
                MobclickAgent.onEvent(GameDetailActivity.this, "AirCombat_From_List");
                intent.putExtra("source", "Plane");
            } else if (url.contains("bear")) {
                MobclickAgent.onEvent(GameDetailActivity.this, "BearRun_From_List");
                intent.putExtra("source", "bear");
            } else {
                intent.putExtra("source", "");
            }
            startActivity(intent);
        }
    }

    @Override
    public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object params) {
        // Only notification 20109 is handled; arg1 of the MessageArgument picks which ranking
        // arrived. Every call returns 0.
        if (notificationCode == 20109) {
            MessageArgument args = (MessageArgument) params;
            int type = (int) args.arg1;
            if (type == FateManager.SURROUNDER) {
                long rank = mFate.getMyselfSurranderRank();
                mSurroundInfos.clear();
                // The rows come from the Fate object itself, so the notification carries only the
                // list type, not the data.
                mSurroundInfos.addAll(mFate.getSurranderFateUserList());
                mProgressSurround.setVisibility(View.INVISIBLE);
                if (rank != Fate.UNKNOW) {
                }
                // The user's own rank is passed on as-is, including the unknown marker, and the
                // adapter decides how to show it.
                mSurroundAdapter.setSelfRank(rank);
                mSurroundAdapter.notifyDataSetChanged();
                // Cleared after the data is in, so a later tab switch can request again if the
                // list came back empty.
                mIsGetSurround = false;
            } else if (type == FateManager.MY_IDOL) {
                long rank = mFate.getMyselfMyidolRank();
                mIdolInfos.clear();
                mIdolInfos.addAll(mFate.getMyidolFateUserList());
                mProgressIdol.setVisibility(View.INVISIBLE);
                if (rank != Fate.UNKNOW) {
                }
                mIdolsAdapter.setSelfRank(rank);
                mIdolsAdapter.notifyDataSetChanged();
                mIsGetIdols = false;
            }
        }
        return 0;
    }

    @Override
    public void onScrollChanged(int y) {
        // gap is the distance from the initial offset. Example if the fitted limit were -361: y =
        // -161 gives gap 200, the image scrolls 160 and the cover alpha is 1 - (-151 / -361),
        // about 0.58. Scrolling further up raises the alpha.
        int gap = y - mScrollMax;
        if (gap >= 0) {
            mViewImgRoot.scrollTo(0, (int) (gap * 0.8));
            ViewHelper.setAlpha(mViewCover, 1.0f - (y - -10f) / (mScrollMax));
        } else {
            mViewImgRoot.scrollTo(0, 0);
            // Pulled below the start: the cover is cleared and the image grows about its top
            // centre. For example, a gap of -100 with an expand of 200 gives scale 0.5 and a zoom
            // factor of 1.25.
            float scale = (float)Math.abs(gap) / mScrollMaxExpand;
            ViewHelper.setPivotX(mImgGame, mImgGame.getWidth()/2);
            ViewHelper.setPivotY(mImgGame, 0);
            ViewHelper.setAlpha(mViewCover, 0.0f);
            ViewHelper.setScaleX(mImgGame, 1f + scale*0.5F);
            ViewHelper.setScaleY(mImgGame, 1f + scale*0.5F);
        }

    }
}
