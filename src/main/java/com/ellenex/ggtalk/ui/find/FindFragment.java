/*
 * Shows the "find" screen: a grid of nearby or listed users, built from the pages that the shared
 * GuysHall fetches, with pull-to-refresh and automatic paging as the list nears its end. Search
 * requests go out through getFirstPage or getNextPage, and their results come back through excute.
 * That callback either clears the list for a full refresh or appends to it, and then converts each
 * Guys into a ShowUsers row via createShow. The isSearch flag keeps to one request in flight at a
 * time. Two extra cards, for the latest visitor and the fresh radar user, slide in on demand; they
 * can be flung away or tapped to open that user's profile.
 */
package com.ellenex.ggtalk.ui.find;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellenex.ggtalk.BaseNavFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.FindAdapter;
import com.ellenex.ggtalk.adapter.ShowUsers;
import com.ellenex.ggtalk.model.Guys;
import com.ellenex.ggtalk.model.GuysHall;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.state.FindTitleItemState;
import com.ellenex.ggtalk.ui.main.MainActivity;
import com.ellenex.ggtalk.ui.personal.FlipViewHolder;
import com.ellenex.ggtalk.ui.personal.FreshRadarHolder;
import com.ellenex.ggtalk.ui.personal.VistorHolder;
import com.ellenex.ggtalk.view.GridViewWithHeaderAndFooter;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.StringUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FindFragment extends BaseNavFragment implements INotificationListener,
        SelectivelyTitleBarView.OnTitleBarItemClickListener, SelectivelyTitleBarView.OnTitleBarAnimListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag; the memory log in the item-click handler uses its own literal tag instead.
     */
    private final static String TAG = "FindFragment";

    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    private View view;
    private SwipeRefreshLayout mSwipeLayout;
    private GridViewWithHeaderAndFooter mGridView;
    /**
     * Process-wide cached instance returned by getInstance; it stays alive until removeInstance
     * clears it.
     */
    private static BaseNavFragment frag = null;
    private GuysHall mGuysHall;
    /**
     * Scaled height of the title bar, used both as the refresh spinner's start offset and as the
     * height of the grid's spacer header.
     */
    private int mTitleHeight;
    private User mCurrentUser;
    private long mCurrentId;
    private FindTitleItemState mFindTitleItemState;
    private FindAdapter mAdapter;
    /**
     * Backing list for mAdapter. The adapter is given this same list object, so rows are added to
     * or cleared from it directly and then notifyDataSetChanged is called.
     */
    private ArrayList<ShowUsers> mShowUsers = new ArrayList<ShowUsers>();
    private View mHeaderView, mFooterView;

    /**
     * True while a search request is outstanding; it blocks new first-page or next-page requests
     * until excute clears it.
     */
    private boolean isSearch = false;

    /**
     * Marks the outstanding request as a full refresh, so excute clears the list before appending
     * instead of appending to what is already shown.
     */
    private boolean isAllRefresh = false;

    /**
     * Cleared when a successful response returns no guys, which stops onScroll from asking for
     * more pages until a later non-empty response sets it again.
     */
    private boolean isNeedGetNext = true;

    /**
     * Lazily creates the single cached fragment, so repeated calls return the same object and its
     * state until removeInstance is called.
     */
    public static BaseNavFragment getInstance() {
        if (frag == null) {
            frag = new FindFragment();
        }
        return frag;
    }

    public static void removeInstance() {
        frag = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hall is fetched once here and again in refreshView, which lets a later login pick up
        // a new hall.
        mGuysHall = UserManager.shareInstance().getGuysHall();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private View mViewVistor;
    private View mViewFresh;
    private VistorHolder mVistorHolder;
    private FreshRadarHolder mFreshHolder;

    /**
     * Frame animation on the footer's logo; it runs only between onResume and onPause.
     */
    private AnimationDrawable mFooterDrawable;

    @TargetApi(11)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.currentTimeMillis();
        mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
        mCurrentId = mCurrentUser.getAccount().getUserid();

        // The title bar, swipe layout and grid all come from this layout, so any field read below
        // is null until this method has run.
        view = inflater.inflate(R.layout.frag_find, null, false);
        mTitleBar = (SelectivelyTitleBarView) view.findViewById(R.id.find_titlebarview);
        mFindTitleItemState = new FindTitleItemState(getActivity(), mCurrentUser.getAccount().getUserid());
        mTitleBar.init(mFindTitleItemState);

        mTitleHeight = mAutoFitProxy.getFitHValue(150);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.frag_find_swipe);
        // The spinner starts below the title bar and travels one more title height down; for a fit
        // height of 120 px it moves from 120 to 240.
        mSwipeLayout.setProgressViewOffset(false, mTitleHeight, mTitleHeight * 2);
        mSwipeLayout.setColorSchemeColors(0xff00ddff, 0xffffbb33, 0xff99cc00, 0xffff4444);

        mGridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.frag_find_userlist);
        // A fully transparent selector, so a pressed cell shows no highlight.
        mGridView.setSelector(new ColorDrawable(0));
        mSwipeLayout.setOnRefreshListener(this);
        // 隐藏底部的白线
        mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Empty spacer header as tall as the title bar, so the first row of cells is not hidden
        // behind the bar when scrolled to the top.
        mHeaderView = new View(getActivity());
        FrameLayout.LayoutParams hParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                mAutoFitProxy.getFitHValue(150));
        mHeaderView.setLayoutParams(hParams);
        mHeaderView.setClickable(false);
        mGridView.addHeaderView(mHeaderView);

        // Footer with an animated logo, shown only while a next page is loading.
        mFooterView = inflater.inflate(R.layout.view_progressfooter, null, false);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                mAutoFitProxy.getFitHValue(150));
        mFooterView.setLayoutParams(fParams);

        ImageView imgLogo = (ImageView) mFooterView.findViewById(R.id.progressfooter_logo);
        mAutoFitProxy.autoFitSize(imgLogo, 150, 150, true);

        mFooterDrawable = (AnimationDrawable) imgLogo.getBackground();

        mFooterView.setClickable(false);
        mGridView.addFooterView(mFooterView);
        // Kept hidden until getNextPage shows it; excute hides it again with INVISIBLE after a
        // paging response.
        mFooterView.setVisibility(View.GONE);

        // The grid is given the title bar and the navigation hide listener so that it can drive
        // their show and hide behaviour while scrolling.
        mGridView.setTitleBar(mTitleBar);
        mGridView.setHideListener(mHideListener);
        if (Build.VERSION.SDK_INT >= 11) {
            mGridView.setVelocityScale(.7f);
        }

        // The visitor and fresh radar cards each get a holder that fills them later via setData in
        // showVistor and showFresh.
        mViewVistor = view.findViewById(R.id.find_vistor);
        mVistorHolder = new VistorHolder(mAutoFitProxy, mViewVistor);
        mViewFresh = view.findViewById(R.id.find_freshradar);
        mFreshHolder = new FreshRadarHolder(mAutoFitProxy, mViewFresh);

        setListener();
        if (mHideListener != null) {
            mHideListener.onNavShow();
        }

        // Reuses a page already held by the hall, so returning to this screen does not refetch.
        // Only an empty or missing page starts a first-page request with the spinner showing.
        ArrayList<Guys> listGuys = mGuysHall.getCurrPageGuys();
        if (listGuys != null && listGuys.size() > 0) {
            createShow(listGuys, mFindTitleItemState.getFeature());
        } else {
            mSwipeLayout.setRefreshing(true);
            getFirstPage();
        }

        // The adapter is created after createShow, but it wraps the same list, so rows added later
        // through excute still appear once the adapter is notified.
        mAdapter = new FindAdapter(getActivity(), mShowUsers);
        mGridView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the footer animation does not run while the screen is in the
        // background.
        mFooterDrawable.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFooterDrawable.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Wires up the title bar callbacks, the fling-or-tap behaviour of both cards, paging on scroll
     * and opening a profile from a cell.
     */
    private void setListener() {
        mTitleBar.setOnItemClickListener(this);
        mTitleBar.setOnTitleBarAnimListener(this);

        // Type 0 marks the visitor card in onTouchFilpView and onClickFlipView, and type 1 the
        // fresh radar card.
        mViewVistor.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the view's normal touch handling go on, so the click
                // listener below still fires for a tap. A fling's ACTION_UP returns true and so
                // suppresses that click.
                return onTouchFilpView(mViewVistor, event, 0);
            }
        });

        mViewVistor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickFlipView(mViewVistor, mVistorHolder, 0);
            }
        });

        mViewFresh.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchFilpView(mViewFresh, event, 1);
            }
        });
        mViewFresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickFlipView(mViewFresh, mFreshHolder, 1);
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When scrolling stops at the very top, the title bar is animated back into
                    // place.
                    if (mGridView.getFirstVisiblePosition() == 0) {
                        mTitleBar.animTitleBarOut();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Asks for the next page once fewer than 24 items lie below the visible window,
                // unless every item is already visible, the total is exactly 8 or paging has been
                // stopped. For example, a total of 60 with first 30 and 12 visible leaves 18,
                // which starts a request; getNextPage drops it if one is already pending.
                if (totalItemCount != 8
                        && (totalItemCount - (firstVisibleItem + visibleItemCount) < 24)
                        && (visibleItemCount != totalItemCount) && isNeedGetNext) {
                    getNextPage();
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Quick repeated taps are ignored so that a profile is not opened twice.
                if (Utils.isFastRepeatClick()) {
                    return;
                }

                if (position >= 4) {
                    // 这里减4的原因是gridview加入了4个空的item头,第一个是标题栏
                    int i = position - 4;
                    // The bounds check skips taps on the footer or on positions past the last row.
                    if (i < mShowUsers.size()) {
                        ShowUsers show = mShowUsers.get(i);

                        // Placeholder rows, which come from guys with index 4 in createShow, do
                        // nothing when tapped.
                        if (show.isNull) {
                            return;
                        }

                        // Account type 3 rows open an ad page with the row's homepage and name
                        // instead of a profile.
                        if (show.accountType == 3) {
                            Utils.startADActivity(getActivity(), show.homePage, show.name);
                        } else {
                            // The full User is looked up in the hall by id, since the row holds
                            // only display fields.
                            User user = mGuysHall.findUserWithUserid(show.m_userid).getUser();
                            if (user == null) {
                                Toasts.showToast(getActivity(), R.string.LoadFail, 0);
                                return;
                            }

                            // Logs the heap ceiling, the allocated heap and its free part in
                            // megabytes just before the profile screen opens.
                            int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
                            long totalMemory = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
                            long freeMemory = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;

                            Log.e("tag", "1---> maxMemory=" + maxMemory + "M,totalMemory=" + totalMemory
                                    + "M,freeMemory=" + freeMemory + "M");

                            Intent intent = new Intent(getActivity(), OtherActivity.class);
                            intent.putExtra("User", user);
                            // The profile screen is told whether it shows the signed-in user (type
                            // 2) or someone else (type 1).
                            if (show.m_userid == mCurrentUser.getAccount().getUserid()) {
                                intent.putExtra("type", 2);
                            } else {
                                intent.putExtra("type", 1);
                            }
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        }

                    }
                }
            }
        });
    }

    /**
     * Tracks the horizontal velocity of a drag on a card. On release, a fling faster than 700
     * pixels per second either way slides the card out and hides it.
     */
    private boolean onTouchFilpView(final View view, MotionEvent ev, final int type) {
        acquireVelocityTracker(ev);
        // The tracker and mVelocityX are fields of BaseNavFragment. The velocity kept from the
        // last ACTION_MOVE is the one judged on ACTION_UP.
        final VelocityTracker verTracker = mVelocityTracker;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 计算滑动速率，前面的参数1000代表1秒，意思是1秒内移动的像素
                verTracker.computeCurrentVelocity(1000);
                // 获得水平方向的滑动速率
                mVelocityX = verTracker.getXVelocity();
                break;
            case MotionEvent.ACTION_UP:
                Animation anim = null;

                // The tracker is released before the velocity test; that is safe because the test
                // reads only the value already saved in mVelocityX.
                releaseVelocityTracker();

                // A positive velocity means a drag to the right, so the card leaves to the right;
                // for example, 900 px/s picks vistor_right_out, and -900 picks vistor_left_out.
                if (mVelocityX > 700) {
                    anim = AnimationUtils.loadAnimation(getActivity(), R.anim.vistor_right_out);
                } else if (mVelocityX < -700) {
                    anim = AnimationUtils.loadAnimation(getActivity(), R.anim.vistor_left_out);
                }

                if (anim != null) {
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // GONE is used so the dismissed card takes no space, and the matching
                            // badge count on MainActivity is cleared. The activity check guards
                            // against the animation ending after the fragment was detached.
                            view.setVisibility(View.GONE);
                            if (getActivity() != null) {
                                if (type == 0) {
                                    ((MainActivity) getActivity()).hideVistorNum();
                                } else {
                                    ((MainActivity) getActivity()).hideFreshNum();
                                }
                            }
                        }
                    });

                    view.startAnimation(anim);
                    // Consuming this ACTION_UP means the view's own click handling does not see
                    // it, so a fling never also opens the profile.
                    return true;
                }

                break;
        }

        return false;
    }

    /**
     * A tap on a card hides it, clears its badge on MainActivity and opens the profile of the user
     * held by the card's holder. Unlike a grid tap, no "type" extra is passed.
     */
    private void onClickFlipView(final View view, FlipViewHolder holder, int type) {

        // INVISIBLE keeps the card's space in the layout, unlike the GONE used after a fling.
        view.setVisibility(View.INVISIBLE);

        if (type == 0) {
            ((MainActivity) getActivity()).hideVistorNum();
        } else {
            ((MainActivity) getActivity()).hideFreshNum();
        }

        Intent intent = new Intent(getActivity(), OtherActivity.class);
        intent.putExtra("User", holder.mUser);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Starts a full reload. isAllRefresh tells excute to clear the rows before adding the first
     * page; the call does nothing while another request is pending.
     */
    private void getFirstPage() {
        if (!isSearch) {
            isSearch = true;
            mGuysHall.reqSearchGuys(StringUtil.getFilterFactor(getActivity()), this);
            isAllRefresh = true;
        }
    }

    /**
     * Requests the following page and shows the loading footer; excute appends the results to the
     * current rows.
     */
    private void getNextPage() {
        if (!isSearch) {
            isSearch = true;
            mFooterView.setVisibility(View.VISIBLE);
            mGuysHall.reqSearchGuysNextPage(StringUtil.getFilterFactor(getActivity()), this);
        }
    }

    /**
     * Scrolls the grid back to the top before a full reload.
     */
    private void setRefreshingState() {
        mGridView.setSelection(0);
    }

    @Override
    public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object params) {
        // Handles only the search-result notification; any other code is ignored and 0 is
        // returned.
        if (notificationCode == 20005) {
            mSwipeLayout.setRefreshing(false);
            // On a full refresh the refresh sound plays and the old rows are cleared before new
            // ones are added, which resets the list. On a paged load the footer is hidden instead.
            if (isAllRefresh) {
                AudioUtil.playAudio(getActivity(), "refresh.mp3");
                mShowUsers.clear();
                mAdapter.notifyDataSetChanged();
            } else {
                mFooterView.setVisibility(View.INVISIBLE);
            }
            isAllRefresh = false;
            // Both flags are reset whether or not the request succeeded, so a failed request does
            // not block later ones.
            isSearch = false;
            if (errcode == 0) {
                ArrayList<Guys> listGuys = mGuysHall.getCurrPageGuys();

                // An empty page on success means there is nothing more to load. It stops scroll
                // paging and shows a notice, while a refresh or filter change can still reload.
                if (listGuys == null || listGuys.size() == 0) {
                    isNeedGetNext = false;
                    Toasts.showToast(getActivity(), R.string.DataExceed, 0);
                } else {
                    isNeedGetNext = true;
                    createShow(listGuys, mFindTitleItemState.getFeature());
                    mAdapter.notifyDataSetChanged();
                }

                // The outcome is reported to analytics as a success or failure event.
                MobclickAgent.onEvent(getActivity(), "Guys_Drag_OK");
            } else {
                MobclickAgent.onEvent(getActivity(), "Guys_Drag_Fail");
            }

        }
        return 0;
    }

    /**
     * Appends one ShowUsers row per guy to mShowUsers without clearing it, so callers must clear
     * first for a fresh list. A guy's index both marks a placeholder (4) and serves as vipFlag,
     * and for account types 2 and 3 it also picks which head photo to show.
     */
    private void createShow(ArrayList<Guys> guys, int feature) {

        int size = guys.size();

        for (int i = 0; i < size; i++) {
            Guys guy = guys.get(i);
            int index = guy.getIndex();
            ShowUsers show = new ShowUsers();

            // Index 4 yields an empty placeholder cell that item clicks skip.
            if (index == 4) {
                show.isNull = true;
                mShowUsers.add(show);
            } else {
                User user = guy.getUser();

                boolean isSelf = false;
                // isSelf makes the distance shown for the signed-in user "0" plus the meter unit
                // instead of a computed distance.
                if (mCurrentId == user.getAccount().getUserid()) {
                    isSelf = true;
                }

                UserProfile profile = user.getUserProfile();

                show.m_userid = user.getAccount().getUserid();
                show.status = user.getStatus();
                show.role = profile.getRole();
                show.vipFlag = index;
                // Status 1 is replaced by an online icon for roles 1 to 3; any other status gets
                // the offline icon. After this, status holds a drawable resource rather than the
                // raw value.
                if (show.status == 1) {
                    switch (show.role) {
                        case 1:
                            show.status = R.drawable.ic_find_online_1;
                            break;
                        case 2:
                            show.status = R.drawable.ic_find_online_2;
                            break;
                        case 3:
                            show.status = R.drawable.ic_find_online_3;
                            break;
                        default:
                            break;
                    }
                } else {
                    show.status = R.drawable.ic_find_offline;
                }

                show.homePage = profile.getHomepage();
                show.name = profile.getNickname();
                show.infoType = feature;
                show.flower = user.getWallet().getFlowers();
                show.accountType = user.getAccount().getAccountType();
                // Type 1 uses the main head photo. Types 2 and 3 use the head photo at position
                // index, for example index 2 with 3 photos takes the third one. An out-of-range
                // index or an empty URL leaves imageUrl null.
                switch (show.accountType) {
                    case 1:
                        Photo photo = profile.getMainHeadPhoto();
                        if (photo != null) {
                            photo.setWidth(150);
                            photo.setHeight(150);
                            if (TextUtils.isEmpty(photo.getImgurl())) {
                                show.imageUrl = null;
                            } else {
                                show.imageUrl = photo.getImgurl();
                            }
                        }

                        break;
                    case 2:
                    case 3:
                        ArrayList<Photo> photos = profile.getHeadPhoto();
                        if (photos == null || photos.size() == 0) {
                            show.imageUrl = null;
                        } else {
                            if (index < photos.size() && index >= 0) {
                                photo = photos.get(index);
                                if (photo != null) {
                                    photo.setWidth(150);
                                    photo.setHeight(150);
                                    if (TextUtils.isEmpty(photo.getImgurl())) {
                                        show.imageUrl = null;
                                    } else {
                                        show.imageUrl = photo.getImgurl();
                                    }
                                }
                            } else {
                                show.imageUrl = null;
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Every overlay starts hidden with empty text and no compound drawables; each
                // branch below then turns on only what its account type and flag need.
                show.infoVisibility = View.INVISIBLE;
                show.vipVisibility = View.INVISIBLE;
                show.statusVisibility = View.INVISIBLE;
                show.infoText = "";
                show.infoLeft = 0;
                show.infoTop = 0;
                show.infoRight = 0;
                show.infoBottom = 0;

                switch (show.accountType) {
                    case 3:
                        show.freshVisibility = View.INVISIBLE;
                        show.infoVisibility = View.INVISIBLE;
                        // For type 3, only feature 1 with vipFlag 0 shows an info line, and it
                        // shows the distance.
                        switch (show.infoType) {
                            case 1:
                                show.infoVisibility = View.VISIBLE;
                                switch (show.vipFlag) {
                                    case 0:
                                        if (profile.getDistance() == 0) {
                                            show.infoText = "0" + StringUtil.DISTANCE_UNIT_M;
                                        } else {
                                            show.infoText = Utils.getDistanceString(getActivity(),
                                                    profile.getDistance());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                        break;
                    case 2:
                        // For type 2, vipFlag picks the look: 0 shows the fresh badge per the
                        // profile flag, 1 the VIP mark, 2 a distance or flower count depending on
                        // the feature, and 3 turns on the info and status overlays.
                        switch (show.vipFlag) {
                            case 0:
                                show.freshVisibility = Utils.getFreshVisiable(profile.getFreshBeautyManFlag());
                                break;
                            case 1:
                                show.vipVisibility = View.VISIBLE;
                                show.freshVisibility = View.INVISIBLE;
                                break;
                            case 2:
                                show.freshVisibility = View.INVISIBLE;
                                show.infoVisibility = View.VISIBLE;
                                switch (show.infoType) {
                                    case 1:
                                        if (isSelf) {
                                            show.infoText = "0" + StringUtil.DISTANCE_UNIT_M;
                                        } else {
                                            show.infoText = Utils.getDistanceString(getActivity(), profile.getDistance());
                                        }
                                        break;
                                    case 2:
                                        // Feature 2 shows the wallet's flower count with a flower
                                        // icon on the left.
                                        show.infoText = show.flower + "";
                                        show.infoLeft = R.drawable.ic_prompt_flower;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 3:
                                show.freshVisibility = View.INVISIBLE;
                                show.infoVisibility = View.VISIBLE;
                                show.statusVisibility = View.VISIBLE;
                                break;
                            default:
                                break;
                        }

                        break;
                    default:
                        // All other account types show the info line and status icon, plus the
                        // fresh badge per the profile flag, and the distance or flower count
                        // depending on the feature.
                        show.infoVisibility = View.VISIBLE;
                        show.statusVisibility = View.VISIBLE;
                        show.freshVisibility = Utils.getFreshVisiable(profile.getFreshBeautyManFlag());
                        switch (show.infoType) {
                            case 1:
                                if (isSelf) {
                                    show.infoText = "0" + StringUtil.DISTANCE_UNIT_M;
                                } else {
                                    show.infoText = Utils.getDistanceString(getActivity(), profile.getDistance());
                                }

                                break;
                            case 2:
                                show.infoText = show.flower + "";
                                show.infoLeft = R.drawable.ic_prompt_flower;
                                break;
                            default:
                                break;
                        }

                        break;
                }

                mShowUsers.add(show);
            }
        }
    }

    @Override
    public void onTitleBarItemClick(int id, int which) {
        boolean getData = true;
        switch (id) {
            case 0:
                if (which == 4) {
                    getData = false;
                }
                break;
            case 2:
                if (isSearch) {
                    Toasts.showToast(getActivity(), R.string.PrivateBusyAlart, 0);
                    mTitleBar.undoOnline();
                } else {
                    mTitleBar.updateDrawable(2);
                }
                break;
            default:
                break;
        }
        if (getData) {
            if (!isSearch) {
                mSwipeLayout.setRefreshing(true);
                setRefreshingState();
                getFirstPage();
            }
        } else {
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            // Request code 1 is matched in onActivityResult to apply or roll back the filter.
            startActivityForResutAnim1(intent, 1);
        }
    }

    @Override
    public void onTitleBarAnimFinish(boolean show, boolean which) {
        // Acts only when the second flag is false. Once the title bar is shown, the navigation bar
        // is shown as well.
        if (!which) {
            int top = 0;
            final View view = mGridView.getChildAt(0);
            if (view != null) {
                // Half the height of the first visible child is the threshold compared against how
                // far that child has scrolled above the grid's top padding.
                top = view.getHeight() / 2;
            }

            if (show) {
                mHideListener.onNavShow();
            } else {
                if (mGridView.getFirstVisiblePosition() == 0) {
                    if (view == null) {
                        return;
                    } else {
                        if (mGridView.getPaddingTop() - view.getTop() > top) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the first visitor from the signed-in user's relationship chain into the card if there
     * is one, then slides the card in even when the list is empty.
     */
    public void showVistor() {
        ArrayList<Relation> list = mCurrentUser.getRelationshipChain().getVisitors();
        int size = list.size();
        if (size > 0) {
            mVistorHolder.setData(getActivity(), list.get(0).getUser());
        }

        showFlipView(mViewVistor);
    }

    /**
     * Shows the fresh radar card only when the user manager has a fresh user to show.
     */
    public void showFresh() {
        User user = UserManager.shareInstance().getFreshBeautyMan();

        if (user != null) {
            mFreshHolder.setData(getActivity(), user);
            showFlipView(mViewFresh);
        }
    }

    /**
     * Makes the card visible, plays the new-message sound and slides it in from the right; it is
     * used by both showVistor and showFresh.
     */
    private void showFlipView(final View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.vistor_right_in);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            AudioUtil.playAudio(getActivity(), "new_msg.mp3");
            view.startAnimation(anim);
        }
    }

    @Override
    public void resetView() {
        super.resetView();
        // The null check covers calls made before onCreateView has built the grid.
        if (mGridView != null) {
            mGridView.setSelection(0);
        }
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture, which shows the spinner itself. If a request is already
        // pending, getFirstPage does nothing, and that request's response turns the spinner off.
        setRefreshingState();
        getFirstPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the filter screen restores the previous role selection on the title
                // bar. Accepting it saves the role and starts a full reload with the spinner.
                mFindTitleItemState.resetRole(mTitleBar.getTitleBar());
            } else if (resultCode == Activity.RESULT_OK) {
                mFindTitleItemState.saveRole(-1);
                mSwipeLayout.setRefreshing(true);
                setRefreshingState();
                getFirstPage();
            }
        }
    }

    @Override
    public void refreshView() {
        // Re-reads the signed-in user and the hall, so the screen follows a change of account.
        mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
        mCurrentId = mCurrentUser.getAccount().getUserid();
        mSwipeLayout.setRefreshing(true);
        mGuysHall = UserManager.shareInstance().getGuysHall();

        ArrayList<Guys> listGuys = mGuysHall.getCurrPageGuys();
        // The rows are cleared first. A cached page is then rebuilt at once with the spinner
        // turned off; otherwise the emptied grid is shown and a first-page request starts, leaving
        // the spinner on until excute.
        mShowUsers.clear();
        if (listGuys != null && listGuys.size() > 0) {
            mSwipeLayout.setRefreshing(false);
            createShow(listGuys, mFindTitleItemState.getFeature());
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyDataSetChanged();
            getFirstPage();
        }
    }

}
