/*
 * Reads the topic and the comment from the Intent, binds the comment into a header row and shows
 * its replies through a VoiceDetailAdapter over mDatas. Replies come back through excute with code
 * 40004: a first page replaces mDatas, and a next page appends to it. isSearching and isAllFinish
 * together gate paging, and getFirstPage resets both. Clips of the header and of the rows play
 * through the inherited mPlayer. A RESULT_OK from a reply screen reloads the thread and is passed
 * up to the caller.
 */
package com.ellenex.ggtalk.ui.voice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.VoiceDetailAdapter;
import com.ellenex.ggtalk.adapter.VoiceDetailHolder1;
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

/**
 * A comment's thread: the comment itself as the header row (the host, HOST_INDEX), then its
 * replies page by page. Started for a result with the topic as "data" and the comment as "data1";
 * answers RESULT_OK once a reply was posted here.
 */
public class ChildCommentActivity extends VoiceSoundBaseActivty implements INotificationListener,
        VoiceDetailAdapter.Callback {
    /**
     * Request code for the reply screen; onActivityResult handles it the same as
     * REQ_VIEWCHILDCOMMENT.
     */
    private static final int REQ_CHILDCOMMENT = 1;
    /**
     * The request code VoiceDetailAdapter opens a reply's own thread with.
     */
    private static final int REQ_VIEWCHILDCOMMENT = 4;

    private TouchListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private VoiceDetailHolder1 mHostHolder;
    /**
     * isSearching is true from a reply request until its 40004 answer. isAllFinish turns true once
     * a page comes back empty and stops further next-page requests.
     */
    private boolean isSearching = false;
    private boolean isAllFinish = false;

    /**
     * Owned here and shared with the adapter, which is given this same list; it is only cleared
     * and refilled in place.
     */
    private ArrayList<TopicCommentInfo> mDatas;
    private VoiceDetailAdapter mDetailAdapter;
    private TopicInfo mTopicInfo;
    private TopicCommentInfo mCommentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent extra = getIntent();
        // Without an Intent the screen closes before any view is set up.
        if (extra == null) {
            finishAnim();
            return;
        }
        mTopicInfo = extra.getParcelableExtra("data");
        mCommentInfo = extra.getParcelableExtra("data1");
        setContentView(R.layout.activity_child_comment);
        findView();
        autoFit();
        setData();
        setListener();
        // Set by hand because setRefreshing does not call the refresh listener; the first load is
        // started directly below.
        mSwipeLayout.setRefreshing(true);
        getFirstPage();
    }

    private void findView() {
        // mTitleBar and mAutoFitProxy are fields of the base activity.
        mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.childcomment_titlebar);
        mTitleBar.getTitleBar().updateTitleText(TextUtil.getVoiceTitle(mTopicInfo.getTitle()));
        mTitleBar.getTitleBar().updateRightText(getString(R.string.Comment));
        mListView = (TouchListView) findViewById(R.id.childcomment_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.childcomment_swipe);
        // The spinner offset uses the same 150 units that autoFit pads the list down by.
        ViewUtil.initSwipeLayout(mSwipeLayout, mAutoFitProxy.getFitHValue(150));
    }

    private void autoFit() {
        mAutoFitProxy.autoFitPadding(mListView, 0, 150, 0, 0);
    }

    /**
     * The header is a comment row like the list's, built with the adapter's theme, sizes and
     * image options.
     */
    private void setData() {
        mDatas = new ArrayList<TopicCommentInfo>();
        // The adapter gets the activity's executor and player, so its rows and the header share
        // one player.
        mDetailAdapter = new VoiceDetailAdapter(this, mTopicInfo, mDatas, mExecutorService, mPlayer);
        // Replies are never pinned, so the top badge stays hidden.
        mDetailAdapter.setNeedTop(false);
        View viewHeader = LayoutInflater.from(this).inflate(R.layout.item_voice_detail1, null);
        mHostHolder = new VoiceDetailHolder1(this, viewHeader, mDetailAdapter.mThemeManager,
                mDetailAdapter.mAutoFitProxy, mDetailAdapter.mDisplayImageOptions);
        // HOST_INDEX tags the header, so playback and refreshView can tell its clip from the rows'
        // positions.
        mHostHolder.initData(mCommentInfo, HOST_INDEX);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(viewHeader);
        mListView.setAdapter(mDetailAdapter);
    }

    private void setListener() {
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAnim();
            }
        });

        // Both the title bar's right text and the header's comment area reply to this comment.
        View.OnClickListener replyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildComment(mCommentInfo);
            }
        };
        mTitleBar.getTitleBar().setRightOnClickListener(replyListener);
        // mViewComment belongs to the header holder, so this listener can only be set after
        // setData has built mHostHolder.
        mHostHolder.mViewComment.setOnClickListener(replyListener);

        mHostHolder.getPlayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(mCommentInfo.getAudio(), HOST_INDEX, mPlayer);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the header, so list position 1 is mDatas index 0.
                final int index = position - 1;
                // Position 0 gives index -1 and is skipped; positions past the data, such as a
                // footer row, are skipped too.
                if (index < 0 || index >= mDatas.size()) {
                    return;
                }
                onChildComment(mDatas.get(index));
            }
        });

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstPage();
            }
        });

        // Its callback goes to getChildNextPage, which drops the call while a request is out or
        // once the replies are exhausted.
        mListView.setOnScrollListener(new UnsetNextPageScroll(mDetailAdapter, 1,
                new UnsetNextPageScroll.Callback() {
                    @Override
                    public void getNextPage() {
                        getChildNextPage();
                    }
                }));

        mDetailAdapter.setCallback(this);
    }

    private void getFirstPage() {
        isSearching = true;
        // Reset so paging works again after a refresh that follows an empty page.
        isAllFinish = false;
        mTopicInfo.reqQueryChildCommentList(mCommentInfo.getCommentId(), this);
    }

    private void getChildNextPage() {
        if (isSearching || isAllFinish) {
            return;
        }
        isSearching = true;
        // excute hides the footer progress again, whatever the result.
        mListView.showNextProgress();
        mTopicInfo.reqQueryChildCommentListNextPage(mCommentInfo.getCommentId(), this);
    }

    /**
     * Rebuilds rows from the comment's cached replies; no new request is made.
     */
    private void refreshAllData() {
        mDatas.clear();
        mDatas.addAll(mCommentInfo.getChildCommentInfoList());
        mDetailAdapter.notifyDataSetChanged();
    }

    @Override
    protected void refreshView(Message msg) {
        // Either the host's clip (arg1 HOST_INDEX) or a reply's: both rows are bound again, and a
        // row that is still playing starts the ticker again.
        VoiceDetailActivity.cancelTimerSound();
        mHostHolder.initData(mCommentInfo, HOST_INDEX);
        mDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public int excute(int messageCode, int errcode, String errDescription, int seq, long timestamp,
                      Object object) {
        // 40004: arg1 is 0 for the first page (all replies so far) and 1 for a next page.
        if (messageCode == 40004) {
            // Cleared before the result is checked, so a failed request never leaves the spinner,
            // the footer or the isSearching lock in place.
            mSwipeLayout.setRefreshing(false);
            mListView.dismissNextProgress();
            isSearching = false;
            // An error of either type changes no rows.
            int type = (int) ((MessageArgument) object).arg1;
            if (type == 0 && errcode == 0) {
                // The header is rebound before the empty check, so it is refreshed even when no
                // replies came.
                mHostHolder.initData(mCommentInfo, HOST_INDEX);
                ArrayList<TopicCommentInfo> list = mCommentInfo.getChildCommentInfoList();
                if (list == null || list.size() == 0) {
                    // An empty first page leaves any earlier rows in mDatas untouched and turns
                    // paging off until the next getFirstPage.
                    isAllFinish = true;
                    Toasts.showToast(this, R.string.NoData, Toast.LENGTH_SHORT);
                    return 0;
                }
                mDatas.clear();
                mDatas.addAll(list);
                mDetailAdapter.notifyDataSetChanged();
            } else if (type == 1 && errcode == 0) {
                ArrayList<TopicCommentInfo> list = mCommentInfo.getCommentInfoList();
                if (list == null || list.size() == 0) {
                    isAllFinish = true;
                    return 0;
                }
                // New rows go after the rows already shown: 20 loaded plus 10 more gives 30 rows.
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
        // Nothing opens when VoiceUtils.getUserIsBlack reports true for this topic.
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
                // After a sent flower, the header and the rows are both rebuilt from the cached
                // comment, with no new request.
                if (errcode == 0 && messageCode == 20012) {
                    mHostHolder.initData(mCommentInfo, HOST_INDEX);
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
        VoiceDetailActivity.cancelTimerSound();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CHILDCOMMENT:
            case REQ_VIEWCHILDCOMMENT:
                // A reply was posted: load the thread again and tell the caller its list changed.
                if (resultCode == RESULT_OK) {
                    // The result is set before the reload, so the caller gets RESULT_OK even if
                    // the user leaves before the reload finishes.
                    setResult(RESULT_OK);
                    mSwipeLayout.setRefreshing(true);
                    getFirstPage();
                }
                break;
            default:
                break;
        }
    }
}
