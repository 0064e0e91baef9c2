/*
 * Shows two swipe-refresh lists of voice topics, a hot list and an around list, inside a
 * ViewFlipper whose two pages the title bar switches between. Both lists keep a fixed search entry
 * at index 0, followed by items built from TopicManager's cached topic lists. onResume, the
 * pull-to-refresh handlers and the title-bar taps fill them; the last two do it by sending a
 * request and rebuilding the list in the matching notification listener. generateItem turns topics
 * into large single items and small paired items and interleaves them one large to two small. Item
 * callbacks open search, topic detail or a creator's page, or play a comment's audio through the
 * inherited player.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.BaseNavFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.VoiceMainAdapter;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.ui.model.VoiceTopicItem;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.TouchRecyclerView;
import com.ellenex.ggtalk.view.VoiceTitleBarLayout;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.SkipUtils;
import com.ellenex.util.StringUtil;
import com.ellenex.util.TextUtil;
import com.ellenex.util.ThemeManager;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.ellenex.util.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceFragment extends VoiceSoundBaseFragment implements
        INotificationListener {
    /**
     * Holds the instance handed out by getInstance; removeInstance sets it back to null so the
     * next call builds a new fragment.
     */
    private static BaseNavFragment frag = null;
    private VoiceTitleBarLayout mTitleLayout;
    private ViewFlipper mViewFlipper;
    /**
     * Child indexes of the ViewFlipper, hot page first and around page second;
     * refreshView(Message) tests for the hot page with the literal 0.
     */
    private static final int VIEW_HOT = 0;
    private static final int VIEW_AROUND = 1;
    private TopicManager mTopicManager;
    private TouchRecyclerView mRecyclerHot;
    private TouchRecyclerView mRecyclerAround;
    private VoiceMainAdapter mVoiceHotAdapter;
    private VoiceMainAdapter mVoiceAroundAdapter;
    /**
     * Both lists are shared with their adapters, so they are changed in place and followed by
     * notifyDataSetChanged rather than replaced; index 0 holds the matching search item.
     */
    private ArrayList<VoiceTopicItem> mListHot;
    private ArrayList<VoiceTopicItem> mListAround;
    private LinearLayoutManager mLayoutManager;
    private ExecutorService mExecutorService;
    private ThemeManager mThemeManager;
    private AutoFitProxy mAutoFitProxy;
    private SwipeRefreshLayout mSwipeHot, mSwipeAround;
    /**
     * Set when a title-bar tap starts a request and cleared by the matching listener on any
     * notification, so a second tap does not send a duplicate request while one is pending.
     */
    private boolean mHotLoading, mAroundLoading;
    private VoiceTopicItem mHotSearchItem, mAroundSearchItem;

    /**
     * This is a lazily created single instance, kept until removeInstance clears it. It is not
     * synchronised, so it is only valid when called from one thread.
     */
    public static BaseNavFragment getInstance() {
        if (null == frag) {
            frag = new VoiceFragment();
        }
        return frag;
    }

    public static void removeInstance() {
        frag = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Everything here runs before onCreateView, which needs the proxy, lists and executor to
        // build the adapters; the search item is added first so it stays at position 0.
        mAutoFitProxy = new AutoFitProxy(getActivity());
        mTopicManager = TopicManager.shareInstance();
        mListHot = new ArrayList<>();
        mListAround = new ArrayList<>();
        mHotSearchItem = new VoiceTopicItem();
        mAroundSearchItem = new VoiceTopicItem();
        mListHot.add(mHotSearchItem);
        mListAround.add(mAroundSearchItem);
        // One pool of five threads is given to both adapters and is shut down in onDetach.
        mExecutorService = Executors.newFixedThreadPool(5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fitted title height is used both for the list item decoration and for the swipe
        // layout setup of both lists.
        int mTilteHeight = mAutoFitProxy.getFitHValue(150);
        View view = inflater.inflate(R.layout.frag_voice, null, false);
        mTitleBar = (SelectivelyTitleBarView) view
                .findViewById(R.id.voice_titlebarview);
        mTitleLayout = new VoiceTitleBarLayout(getActivity());
        mTitleLayout.showTextLeft(4);
        mTitleBar.setCustomView(mTitleLayout);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.voice_flipper);
        mRecyclerHot = (TouchRecyclerView) view
                .findViewById(R.id.voice_listhot);
        mRecyclerAround = (TouchRecyclerView) view
                .findViewById(R.id.voice_listaround);
        // This manager serves only the hot list; the around list gets its own below, since a
        // RecyclerView layout manager can be attached to only one RecyclerView.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mVoiceHotAdapter = new VoiceMainAdapter(getActivity(), mListHot,
                mExecutorService);
        mVoiceAroundAdapter = new VoiceMainAdapter(getActivity(), mListAround,
                mExecutorService);
        mRecyclerHot.setLayoutManager(mLayoutManager);
        mRecyclerHot.addItemDecoration(new VoiceDecoration(mTilteHeight));
        mRecyclerHot.setAdapter(mVoiceHotAdapter);
        mRecyclerHot.setTitleBar(mTitleBar);
		mRecyclerHot.setHideListener(mHideListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerAround.setLayoutManager(layoutManager);
        mRecyclerAround
                .addItemDecoration(new VoiceDecoration(mTilteHeight));
        mRecyclerAround.setAdapter(mVoiceAroundAdapter);
        mRecyclerAround.setTitleBar(mTitleBar);
		mRecyclerAround.setHideListener(mHideListener);

        mSwipeHot = (SwipeRefreshLayout) view.findViewById(R.id.voice_swipehot);
        mSwipeAround = (SwipeRefreshLayout) view
                .findViewById(R.id.voice_swipearound);
        ViewUtil.initSwipeLayout(mSwipeHot, mTilteHeight);
        ViewUtil.initSwipeLayout(mSwipeAround, mTilteHeight);
        autoFit();
        // setListener needs the adapters, swipe layouts and title layout created above, so it runs
        // last.
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds both lists from whatever TopicManager has cached, so returning to the fragment
        // shows fetched data without a new request; a null or empty cache leaves the current list
        // as it is.
        ArrayList<TopicInfo> datas = mTopicManager.getAroundTopicList();
        if (datas != null && datas.size() > 0) {
            addNewAroundData(datas);
        }
        // The bubble count is read again on every resume, so a reset made in clickRightText shows
        // once the fragment returns.
        mTitleLayout.setCount(mTopicManager.getBubbleNum());
        ArrayList<TopicInfo> hotDatas = mTopicManager.getHotTopicList();
        if (hotDatas != null && hotDatas.size() > 0) {
            addNewHotData(hotDatas);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the inherited player so audio does not keep playing after the fragment stops.
        mPlayer.stopPlay();
    }

    @Override
    public void refreshView() {

    }

    /**
     * Receives the answer to reqQueryLocationTopic. It clears the loading flag and the spinner and
     * stops playback for every notification, failing ones included; only code 40002 with errcode 0
     * updates the list, and an empty result shows a no-data toast while keeping the old list.
     */
    INotificationListener mAroundListener = new INotificationListener() {

        @Override
        public int excute(int notificationCode, int errcode,
                          String errdescription, int seq, long arg, Object params) {
            mAroundLoading = false;
            mSwipeAround.setRefreshing(false);
            mPlayer.stopPlay();
            switch (notificationCode) {
                case 40002:
                    if (errcode == 0) {
                        ArrayList<TopicInfo> datas = mTopicManager
                                .getAroundTopicList();
                        if (datas == null || datas.size() == 0) {
                            Toasts.showToast(getActivity(), R.string.NoData,
                                    Toast.LENGTH_SHORT);
                            return 0;
                        }
                        addNewAroundData(mTopicManager.getAroundTopicList());
                    }
                    break;

                default:
                    break;
            }
            return 0;
        }

    };

    /**
     * Same handling for reqQueryHotTopic, but a successful 40002 also refreshes the title bar's
     * bubble count before the list is checked, so the count updates even when no topics come back.
     */
    INotificationListener mHotListener = new INotificationListener() {

        @Override
        public int excute(int notificationCode, int errcode,
                          String errdescription, int seq, long arg, Object params) {
            mHotLoading = false;
            mSwipeHot.setRefreshing(false);
            mPlayer.stopPlay();
            switch (notificationCode) {
                case 40002:
                    if (errcode == 0) {
                        mTitleLayout.setCount(mTopicManager.getBubbleNum());
                        ArrayList<TopicInfo> datas = mTopicManager
                                .getHotTopicList();
                        if (datas == null || datas.size() == 0) {
                            Toasts.showToast(getActivity(), R.string.NoData,
                                    Toast.LENGTH_SHORT);
                            return 0;
                        }
                        addNewHotData(datas);
                    }
                    break;

                default:
                    break;
            }
            return 0;
        }

    };

    /**
     * Rebuilds the around list with the search item put back at index 0 and the topics laid out by
     * generateItem with type 2, which uses around serials.
     */
    private void addNewAroundData(ArrayList<TopicInfo> datas) {
        mListAround.clear();
        mListAround.add(mAroundSearchItem);
        mListAround.addAll(generateItem(datas, 2));
        mVoiceAroundAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the hot list the same way with type 1, which uses hot serials.
     */
    private void addNewHotData(ArrayList<TopicInfo> datas) {
        mListHot.clear();
        mListHot.add(mHotSearchItem);
        mListHot.addAll(generateItem(datas, 1));
        mVoiceHotAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the pool shared by both adapters; the next onAttach makes a new pool and new
        // lists.
        mExecutorService.shutdownNow();
    }

    private void autoFit() {
    }

    private void setListener() {
        mTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
        // Pull-to-refresh skips the loading-flag check that the title-bar taps use and always
        // sends a request; the listener clears the spinner when it answers.
        mSwipeAround.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mTopicManager.reqQueryLocationTopic(mAroundListener);
            }
        });

        mSwipeHot.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 获取当前热评数量以及热评主题
                mTopicManager
                        .reqQueryHotTopic(mHotListener);
            }
        });

        mVoiceHotAdapter.setCallback(new VoiceMainAdapter.Callback() {

            @Override
            public void onItemClick(int position, VoiceTopicItem item) {
                // Position 0 is always the search item, so it opens search instead of a detail
                // page; other items without topic info are ignored.
                if (position == 0) {
                    startSearchActivity();
                } else {
                    TopicInfo info = item.getTopicInfo();
                    if (info != null) {
                        Intent intent = new Intent(getActivity(),
                                VoiceDetailActivity.class);
                        intent.putExtra("data", info);
                        startActivityAnim(intent);
                    }
                }
            }

            @Override
            public void onItemHead(int position, VoiceTopicItem item) {
                TopicCommentInfo info = item.getCommentInfo();
                if (info != null) {
                    SkipUtils.startOtherActicity(getActivity(),
                            info.getCreator());
                }
            }

            @Override
            public void onSoundPlay(int position, VoiceTopicItem item) {
                // Plays the audio of the item's first comment through the inherited player,
                // passing the position and the hot adapter along.
                playAudio(item.getCommentInfo(), position, mPlayer,
                        mVoiceHotAdapter);
            }

        });
        // Same handling as the hot callback, but bound to the around adapter.
        mVoiceAroundAdapter.setCallback(new VoiceMainAdapter.Callback() {

            @Override
            public void onItemClick(int position, VoiceTopicItem item) {
                if (position == 0) {
                    startSearchActivity();
                } else {
                    TopicInfo info = item.getTopicInfo();
                    if (info != null) {
                        Intent intent = new Intent(getActivity(),
                                VoiceDetailActivity.class);
						intent.putExtra("data", info);
                        startActivityAnim(intent);
                    }
                }
            }

            @Override
            public void onItemHead(int position, VoiceTopicItem item) {
                TopicCommentInfo info = item.getCommentInfo();
                if (info != null) {
                    SkipUtils.startOtherActicity(getActivity(),
                            info.getCreator());
                }
            }

            @Override
            public void onSoundPlay(int position, VoiceTopicItem item) {
                playAudio(item.getCommentInfo(), position, mPlayer,
                        mVoiceAroundAdapter);
            }
        });
        mTitleLayout.setCallback(new VoiceTitleBarLayout.Callback() {
            @Override
            public void clickRightText() {
                // 热评气泡数清零
                mTopicManager.setBubbleNum(0);
                Intent intent = new Intent(getActivity(), VoiceMyActivity.class);
                startActivityAnim(intent);
            }

            @Override
            public void clickRightGroup() {
                // Switching the page and stopping playback come before the guard, so a tap always
                // shows the around page even when no request follows. A size above 1 means topics
                // are already listed after the search item, so no request is sent.
                showAroundView();
                mPlayer.stopPlay();
                if (mAroundLoading || mListAround.size() > 1) {
                    return;
                }
                // This branch always runs here, because any size above 1 returned earlier. It
                // rebuilds the around list from cached data when any is cached.
                if (mListAround.size() == 1) {
                    ArrayList<TopicInfo> cached = mTopicManager.getAroundTopicList();
                    if (cached != null && cached.size() > 0) {
                        addNewAroundData(cached);
                    }
                }
                // The request is sent even after a cache rebuild, so cached topics show at once
                // and are replaced when the listener answers.
                mAroundLoading = true;
                showAroundProgress();
                mTopicManager.reqQueryLocationTopic(mAroundListener);
            }

            @Override
            public void clickLeftText() {

            }

            @Override
            public void clickLeftGroup() {
                // Same guard as the around tab, but nothing cached is shown first; the list holds
                // only the search item until the hot listener answers.
                showHotView();
                mPlayer.stopPlay();
                if (mHotLoading || mListHot.size() > 1) {
                    return;
                }
                showHotProgress();
                mHotLoading = true;
                mTopicManager.reqQueryHotTopic(mHotListener);
            }
        });
    }

    private void startSearchActivity() {
        Intent intent = new Intent(getActivity(), SearchVoiceActivity.class);
        startActivityAnim(intent);
    }

    /**
     * Returns an empty list when the fragment has no activity, since building items needs it for
     * resources. Otherwise each topic becomes a large item when its serial matches the type's
     * rule, or a small item that also takes the following topic as its partner, and the two
     * buckets are then interleaved.
     */
    private ArrayList<VoiceTopicItem> generateItem(ArrayList<TopicInfo> infos,
                                                   int type) {
        ArrayList<VoiceTopicItem> items = new ArrayList<>();
        if (getActivity() == null) {
            return items;
        }
        ArrayList<VoiceTopicItem> itemsHot = new ArrayList<>();
        ArrayList<VoiceTopicItem> itemsAround = new ArrayList<>();
        for (Iterator<TopicInfo> iterator = infos.iterator(); iterator
                .hasNext(); ) {
            TopicInfo info = iterator.next();
            VoiceTopicItem item = getNormalItemData(info);
            int sernum;
            if (type == 1) {
                sernum = info.getHotTopicSerial();
            } else {
                sernum = info.getAroundTopicSerial();
            }

            // Hot serials use mod 5 and around serials use mod 10. Example with around serials 1,
            // 2, 3, 4, 5: 1 and 2 are large, 3 is small and takes 4 as its partner, and 5 is small
            // with no partner. Negative serials give negative remainders in Java, so they never
            // match and become small.
            if (type == 1 && sernum % 5 == 1
                    || (type == 2 && (sernum % 10 == 1 || sernum % 10 == 2))) {
                // 热门序号模5余1、周边序号模10余1或2时为大图
                item.setType(1);
                itemsHot.add(item);
            } else {
                // 2小图形展
                item.setType(2);
                // The partner topic is taken from the iterator here, so its own serial is never
                // tested and it never becomes a large item or a row of its own.
                if (iterator.hasNext()) {
                    item.setHasNext(true);
                    TopicInfo nextInfo = iterator.next();
                    nextInfo.getAroundTopicSerial();
                    item.setNextItem(getNormalItemData(nextInfo));
                }
                itemsAround.add(item);
            }
        }
        Iterator<VoiceTopicItem> hots = itemsHot.iterator();
        Iterator<VoiceTopicItem> arounds = itemsAround.iterator();
        // Indexes divisible by 3 take a large item, and the rest take a small one. Once a bucket
        // runs dry, its turns add nothing, and the loop goes on until both are empty, so no item
        // is dropped. Example: 2 large and 5 small give large, small, small, large, small, small,
        // small; 2 large and none small give large, large.
        for (int i = 0; hots.hasNext() || arounds.hasNext(); i++) {
            if (i % 3 == 0) {
                // 3的倍数加入热评的图形
                if (hots.hasNext()) {
                    items.add(hots.next());
                }
            } else {
                if (arounds.hasNext()) {
                    items.add(arounds.next());
                }
            }
        }
        return items;
    }

    /**
     * Builds one display item from a topic: title, reader count, the first image as background,
     * and, when the topic has comments, the content, time, address, creator details and audio of
     * the first comment only.
     */
    private VoiceTopicItem getNormalItemData(TopicInfo info) {
        VoiceTopicItem item = new VoiceTopicItem();
        item.setTopicInfo(info);
        item.setTitle(TextUtil.getVoiceTitle(info.getTitle()));
        int num = info.getReaderNum();
        item.setReaderNum(TextUtil.getReadNum(getActivity(), num));
        // 有图取第一个图作为背景
        ArrayList<Photo> images = info.getImages();
        int size = images.size();
        if (size != 0) {
            Photo photo = images.get(0);
            photo.setWidth(2);
            String imgUrl = photo.getImgurl();
            item.setBgUrl(imgUrl);
        }
        // 获取主题的第一条评论
        ArrayList<TopicCommentInfo> list = info.getAllCommentInfoList();
        if (list != null && list.size() > 0) {
            TopicCommentInfo comment = list.get(0);
            item.setCommentInfo(comment);
            item.setContent(comment.getText());
            item.setCreateTime(StringUtil.getChatTime(getResources(),
                    comment.getCommentTime()));
            item.setAddress(comment.getAddress());
            User user = comment.getCreator();
            if (null != user) {
                Photo photo = user.getUserProfile().getMainHeadPhoto();
                photo.setWidth(150);
                photo.setHeight(150);
                String url = photo.getImgurl();
                boolean anony = comment.getIsSecret();
                // Anonymous comments always get the default head image, even when the creator has
                // a photo, so the creator's picture is not shown.
                if (url == null || url.equals("") || anony) {
                    // 无头像或匿名用户头像取默认
                    url = "drawable://2130838048";
                }
                item.setHeadUrl(url);
                // Anonymous comments hide the VIP and fresh marks and use a generic nickname; a
                // null creator leaves the head, marks and name unset, while the other comment
                // fields are still filled.
                if (anony) {
                    // 匿名用户
                    item.setBuleV(false);
                    item.setVip(View.INVISIBLE);
                    item.setFresh(View.INVISIBLE);
                    item.setNickName(getString(R.string.AnonymousUser));
                } else {
                    item.setVip(Utils.getVipVisiable(user.getAccount()
                            .getAccountType()));

                    item.setFresh(Utils.getFreshVisiable(user.getUserProfile()
                            .getFreshBeautyManFlag()));
                    item.setNickName(user.getUserProfile().getNickname());
                }
            }
            item.setAudioMsg(comment.getAudio());
            item.setHasComment(true);
        } else {
            item.setHasComment(false);
        }
        return item;
    }

    private void showHotProgress() {
        mSwipeHot.setRefreshing(true);
    }

    private void showAroundProgress() {
        mSwipeAround.setRefreshing(true);
    }

    private void showHotView() {
        mViewFlipper.setDisplayedChild(VIEW_HOT);
    }

    private void showAroundView() {
        mViewFlipper.setDisplayedChild(VIEW_AROUND);
    }

    @Override
    public int excute(int notificationCode, int errcode,
                      String errdescription, int seq, long arg, Object params) {
        return 0;
    }

    @Override
    protected void refreshView(Message msg) {
        // Only the adapter of the page on screen is notified; the hidden page's adapter is left as
        // it is.
        if (mViewFlipper.getDisplayedChild() == 0) {
            mVoiceHotAdapter.notifyDataSetChanged();
        } else {
            mVoiceAroundAdapter.notifyDataSetChanged();
        }
    }

}
