/*
 * Shows one topic and pages through its comments. onCreate reads the topic, builds the header,
 * adapter and listeners in a fixed order and asks for the first page; mTopicInfo sends each
 * request and calls back excute with code 40004, where the reply is copied into mDatas, the list
 * the adapter holds. isSearching and isAllFinish gate the next-page requests that the scroll
 * listener fires at the list's end. Screens opened for comments and replies reload from the first
 * page when they return RESULT_OK, and a sent flower rebuilds rows from the topic's cached
 * comments.
 */
package com.ellenex.ggtalk.ui.voice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.VoiceDetailAdapter;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.TouchListView;
import com.ellenex.util.SkipUtils;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.ViewUtil;
import com.ellenex.util.VoiceUtils;

import java.util.ArrayList;
import java.util.Timer;

/**
 * A topic with its comments: the host's header row, then the comments page by page. Started with
 * the topic as extra "data". The title bar's right text opens CreateCommentActivity.
 */
public class VoiceDetailActivity extends VoiceSoundBaseActivty implements INotificationListener,
        VoiceDetailAdapter.Callback {
    /**
     * Request codes for creating a comment and for replying; onActivityResult handles them and
     * REQ_VIEWCHILDCOMMENT alike.
     */
    private static final int REQ_CREATECOMMENT = 1;
    private static final int REQ_CHILDCOMMENT = 2;
    /**
     * The request code VoiceDetailAdapter opens a comment's thread with.
     */
    private static final int REQ_VIEWCHILDCOMMENT = 4;

    /**
     * The elapsed-time ticker of the comment row that is playing; VoicePlayerProxy starts and
     * replaces it, so only one runs at a time.
     */
    public static Timer mTimerSound;

    private TouchListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private VoiceDetailHeadProxy mHeadProxy;
    /**
     * isSearching is set from a request until its 40004 reply and blocks another next-page request
     * meanwhile; isAllFinish is set when a page comes back empty and stops paging until
     * getFirstPage clears it.
     */
    private boolean isSearching = false;
    private boolean isAllFinish = false;

    /**
     * The adapter keeps this same list, so it is only cleared and refilled, never replaced.
     */
    private ArrayList<TopicCommentInfo> mDatas;
    private VoiceDetailAdapter mDetailAdapter;
    /**
     * Read from the "data" extra; it also sends the comment requests and holds the lists excute
     * reads from.
     */
    private TopicInfo mTopicInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent extra = getIntent();
        if (extra == null) {
            finishAnim();
            return;
        }
        mTopicInfo = extra.getParcelableExtra("data");
        setContentView(R.layout.activity_voice_detail);
        // findView creates the list, header proxy and swipe layout that autoFit and setListener
        // use, and setData creates the adapter that setListener hands to the scroll listener, so
        // this order is required.
        findView();
        autoFit();
        setData();
        setListener();
        // The spinner stays until the 40004 reply to this first page turns it off in excute.
        mSwipeLayout.setRefreshing(true);
        getFirstPage();
    }

    private void findView() {
        mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.voicedetail_titlebar);
        mTitleBar.getTitleBar().updateTitleText(TextUtil.getVoiceTitle(mTopicInfo.getTitle()));
        mTitleBar.getTitleBar().updateRightText(getString(R.string.Comment));
        mListView = (TouchListView) findViewById(R.id.voicedetail_list);
        mHeadProxy = new VoiceDetailHeadProxy(this, mTopicInfo.getAdministrator());
        // Added before setData sets the adapter, which ListView requires on older platform
        // versions; the header is list position 0, which the click and scroll handlers count on.
        mListView.addHeaderView(mHeadProxy.getView());
        setHeadData();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.voicedetail_swipe);
        ViewUtil.initSwipeLayout(mSwipeLayout, mAutoFitProxy.getFitHValue(150));
    }

    private void autoFit() {
        mAutoFitProxy.autoFitPadding(mListView, 0, 150, 0, 0);
    }

    /**
     * The host (the topic's administrator) and the topic's counts; with no administrator the
     * default nickname is shown.
     */
    private void setHeadData() {
        // Also called on each successful first-page reply, so the counts follow the reloaded
        // topic.
        User admin = mTopicInfo.getAdministrator();
        if (admin != null) {
            mHeadProxy.setUserPhoto(admin.getUserProfile().getMainHeadPhoto());
            mHeadProxy.setAdmin(admin.getUserProfile().getNickname());
            mHeadProxy.setVipState(admin.getAccount().getAccountType());
            mHeadProxy.setFreshState(admin.getUserProfile().getFreshBeautyManFlag());
            mHeadProxy.setBuleVState(admin.getUserProfile().getBlueVip());
        } else {
            mHeadProxy.setAdmin("");
        }
        mHeadProxy.setReadNum(mTopicInfo.getReaderNum());
        mHeadProxy.setVoiceNum(mTopicInfo.getDiscussNum());
        mHeadProxy.setCount(mTopicInfo.getBubbleNum());
    }

    private void setData() {
        mDatas = new ArrayList<TopicCommentInfo>();
        // mExecutorService and mPlayer come from the base activity, so rows play through the same
        // player that onStop stops.
        mDetailAdapter = new VoiceDetailAdapter(this, mTopicInfo, mDatas, mExecutorService, mPlayer);
        mListView.setAdapter(mDetailAdapter);
    }

    private void setListener() {
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAnim();
            }
        });

        mTitleBar.getTitleBar().setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment screen opens only when VoiceUtils.getUserIsBlack returns false; the
                // thread and reply screens use the same check.
                if (!VoiceUtils.getUserIsBlack(VoiceDetailActivity.this, mTopicInfo)) {
                    Intent intent = new Intent(VoiceDetailActivity.this, CreateCommentActivity.class);
                    intent.putExtra("string", mTopicInfo.getTitle());
                    intent.putExtra("data", mTopicInfo);
                    startActivityForResult(intent, REQ_CREATECOMMENT);
                }
            }
        });

        // "@我": the comments that name the user; opening them clears the topic's bubble count.
        mHeadProxy.setCallback(new VoiceDetailHeadProxy.Callback() {
            @Override
            public void onClickCallMe() {
                // The count is cleared in the model and in the header before the screen opens.
                mTopicInfo.setBubbleNum(0);
                mHeadProxy.setCount(0);
                Intent intent = new Intent(VoiceDetailActivity.this, VoiceCallMeActivity.class);
                intent.putExtra("data", mTopicInfo);
                startActivityAnim(intent);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the header, so list position 1 is mDatas index 0.
                final int index = position - 1;
                // Drops the header (index -1) and any position past the data, such as
                // TouchListView's progress footer row.
                if (index < 0 || index >= mDatas.size()) {
                    return;
                }
                if (!VoiceUtils.getUserIsBlack(VoiceDetailActivity.this, mTopicInfo)) {
                    SkipUtils.viewChildComment(VoiceDetailActivity.this, mTopicInfo, mDatas.get(index),
                            REQ_VIEWCHILDCOMMENT);
                }
            }
        });

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getFirstPage also clears isAllFinish, so paging works again after a pull.
                getFirstPage();
            }
        });

        // extraNum 1 counts TouchListView's footer: with one header and 20 comments the last row
        // is 1 + 20 - 1 + 1 = 21, and a scroll that stops with row 21 in view asks for the next
        // page.
        mListView.setOnScrollListener(new UnsetNextPageScroll(mDetailAdapter, 1,
                new UnsetNextPageScroll.Callback() {
                    @Override
                    public void getNextPage() {
                        getCommentNextPage();
                    }
                }));

        mDetailAdapter.setCallback(this);
    }

    private void getFirstPage() {
        isSearching = true;
        // A reload forgets an earlier end of list; the reply comes back to excute through this
        // listener.
        isAllFinish = false;
        mTopicInfo.reqQueryCommentList(mTopicInfo.getTopicId(), this);
    }

    private void getCommentNextPage() {
        // An idle scroll at the end fires this again and again, so it is dropped while a request
        // is pending or after an empty page.
        if (isSearching || isAllFinish) {
            return;
        }
        isSearching = true;
        // The footer progress shows until excute dismisses it on the next 40004 reply.
        mListView.showNextProgress();
        mTopicInfo.reqQueryCommentListNextPage(mTopicInfo.getTopicId(), this);
    }

    /**
     * Rebuilds rows from the topic's cached comments; no new request is made.
     */
    private void refreshAllData() {
        mDatas.clear();
        mDatas.addAll(mTopicInfo.getAllCommentInfoList());
        mDetailAdapter.notifyDataSetChanged();
    }

    @Override
    protected void refreshView(Message msg) {
        // A playing row starts the ticker again when it is bound, so none is left running for a
        // clip that stopped.
        cancelTimerSound();
        mDetailAdapter.notifyDataSetChanged();
    }

    static void cancelTimerSound() {
        // Does nothing when no ticker is running; the field is nulled so the next check sees none.
        if (mTimerSound != null) {
            mTimerSound.cancel();
            mTimerSound = null;
        }
    }

    @Override
    public int excute(int messageCode, int errcode, String errDescription, int seq, long timestamp,
                      Object object) {
        // 40004: arg1 is 0 for the first page (the whole list so far) and 1 for a next page.
        if (messageCode == 40004) {
            // Every 40004 reply, failed or not, stops both spinners and clears isSearching, so a
            // failed page can be asked for again by scrolling.
            mSwipeLayout.setRefreshing(false);
            mListView.dismissNextProgress();
            isSearching = false;
            int type = (int) ((MessageArgument) object).arg1;
            if (type == 0 && errcode == 0) {
                setHeadData();
                ArrayList<TopicCommentInfo> list = mTopicInfo.getAllCommentInfoList();
                // An empty first page ends paging and shows the no-data toast.
                if (list == null || list.size() == 0) {
                    isAllFinish = true;
                    Toasts.showToast(this, R.string.NoData, Toast.LENGTH_SHORT);
                    return 0;
                }
                // A first-page reply replaces the rows with every comment loaded so far.
                mDatas.clear();
                mDatas.addAll(list);
                mDetailAdapter.notifyDataSetChanged();
            } else if (type == 1 && errcode == 0) {
                // Here the topic's list holds only the page just loaded, which is appended: 20
                // rows and a page of 20 give 40; an empty page ends paging with no toast.
                ArrayList<TopicCommentInfo> list = mTopicInfo.getCommentInfoList();
                if (list == null || list.size() == 0) {
                    isAllFinish = true;
                    return 0;
                }
                mDatas.addAll(list);
                mDetailAdapter.notifyDataSetChanged();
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
        if (!VoiceUtils.getUserIsBlack(this, mTopicInfo)) {
            SkipUtils.startChildComment(this, mTopicInfo, info, REQ_CHILDCOMMENT);
        }
    }

    @Override
    public void onSendFlower(TopicCommentInfo info) {
        VoiceUtils.sendFlowerToVoice(this, mTopicInfo, info, new INotificationListener() {
            @Override
            public int excute(int messageCode, int errcode, String errDescription, int seq,
                              long timestamp, Object object) {
                // Only a successful 20012 reply rebuilds the rows, from cached data with no new
                // comment request.
                if (errcode == 0 && messageCode == 20012) {
                    refreshAllData();
                }
                return 0;
            }
        });
    }

    @Override
    public void onShareTopic(TopicCommentInfo info) {
    }

    @Override
    public void onClickHead(User user) {
        SkipUtils.startOtherActicity(this, user);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback and the ticker stop whenever the screen is no longer visible.
        mPlayer.stopPlay();
        cancelTimerSound();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CREATECOMMENT:
            case REQ_CHILDCOMMENT:
            case REQ_VIEWCHILDCOMMENT:
                // A new comment or reply: load the list again from the first page.
                if (resultCode == RESULT_OK) {
                    // Shows the spinner as onCreate does; excute hides it when the reload's reply
                    // arrives.
                    mSwipeLayout.setRefreshing(true);
                    getFirstPage();
                }
                break;
            default:
                break;
        }
    }
}
