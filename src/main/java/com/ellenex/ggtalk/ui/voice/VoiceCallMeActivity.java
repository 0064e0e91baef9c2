/*
 * Shows one topic as a list header above a paged list of the comments that refer to it, and lets
 * the user collect or uncollect the topic, play voice comments, send flowers and open child
 * comments. onCreate reads the topic from the "data" extra, builds the views and issues the first
 * page request. Replies come back through excute: code 40014 fills or extends mDatas, and code
 * 40007 updates the header's collect state. The isSearching and isAllFinish flags decide whether a
 * scroll near the end may ask for the next page. Returning from a child comment screen with
 * RESULT_OK reloads the rows from the topic's full refer list without a server call.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Dialog;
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
import com.ellenex.ggtalk.audio.Player;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.TouchListView;
import com.ellenex.ggtalk.view.util.ContentPopupView;
import com.ellenex.util.SkipUtils;
import com.ellenex.util.Toasts;
import com.ellenex.util.ViewUtil;
import com.ellenex.util.VoiceUtils;

import java.util.ArrayList;

/**
 * The activity passes itself as the INotificationListener to both the topic and TopicManager
 * requests, so each of those replies ends up in excute.
 */
public class VoiceCallMeActivity extends VoiceSoundBaseActivty implements INotificationListener {
    /**
     * The two request codes only record which screen was started; onActivityResult treats them the
     * same way.
     */
    private static final int REQ_CHILDCOMMENT = 1;
    private static final int REQ_VIEWCHILDCOMMENT = 2;

    public TouchListView mListView;
    /**
     * isSearching is true while a page request is outstanding. isAllFinish is set when a page
     * comes back empty. Either flag makes getReferNextPage return without sending anything.
     */
    private boolean isSearching = false;
    private boolean isAllFinish = false;

    /**
     * The adapter is built on this list, so it is only changed in place (clear/addAll) and
     * followed by notifyDataSetChanged.
     */
    public ArrayList<TopicCommentInfo> mDatas;
    public VoiceDetailAdapter mDetailAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    public TopicInfo mTopicInfo;
    private TopicManager mTopicManager;
    private SearchDataHolder mSearchDataHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent extra = getIntent();
        // Finishing before setContentView leaves mTopicInfo and every view unset.
        if (extra == null) {
            finishAnim();
            return;
        }
        // Every later step dereferences mTopicInfo, so the starting intent must carry the topic
        // under "data".
        mTopicInfo = extra.getParcelableExtra("data");
        setContentView(R.layout.activity_voice_callme);
        mTopicManager = TopicManager.shareInstance();
        // Order matters here. findView creates mListView and mSwipeLayout. setData needs
        // mListView. setListener hands mDetailAdapter to the scroll listener. The spinner stays on
        // until the 40014 reply turns it off.
        findView();
        autoFit();
        setData();
        setListener();
        mSwipeLayout.setRefreshing(true);
        getFirstPage();
    }

    private void findView() {
        mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.voice_callme_titlebar);
        mListView = (TouchListView) findViewById(R.id.voice_callme_list);
        // The header is added in findView, before setData calls setAdapter, because older ListView
        // versions reject headers added after an adapter is set.
        View viewHeader = LayoutInflater.from(this).inflate(R.layout.item_searchvoice_data, null);
        mSearchDataHolder = new SearchDataHolder(this, viewHeader, mAutoFitProxy);
        mSearchDataHolder.mViewGap.setVisibility(View.VISIBLE);

        mSearchDataHolder.setCallback(new SearchDataHolder.Callback() {
            @Override
            public void onCollectClick(TopicInfo topic, int position, boolean isCollect) {
                // The holder is filled with position 0 at setData below, so position 0 means the
                // header's own topic. The request's reply arrives in excute as messageCode 40007.
                if (position == 0) {
                    if (mProgressDialog != null) {
                        mProgressDialog.show();
                    }
                    // isCollect true means the topic is already collected, so the request removes
                    // it; otherwise it stores it.
                    if (isCollect) {
                        mTopicManager.reqDeleteStoredTopic(topic.getTopicId(), VoiceCallMeActivity.this);
                    } else {
                        mTopicManager.reqStoreTopic(topic.getTopicId(), true, VoiceCallMeActivity.this);
                    }
                }
            }

            @Override
            public void onClickItem(TopicInfo topic, int position) {
                finishAnim();
            }
        });

        mSearchDataHolder.setData(mTopicInfo, "", 0);
        mListView.addHeaderView(viewHeader);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.voice_callme_swipe);
        // The value 150 is scaled through mAutoFitProxy, the same design value used for the list's
        // top padding in autoFit.
        int distance = mAutoFitProxy.getFitHValue(150);
        ViewUtil.initSwipeLayout(mSwipeLayout, distance);
    }

    private void autoFit() {
        mAutoFitProxy.autoFitPadding(mListView, 0, 150, 0, 0);
    }

    protected void setData() {
        mDatas = new ArrayList<TopicCommentInfo>();
        mDetailAdapter = new VoiceDetailAdapter(this, mTopicInfo, mDatas, mExecutorService, mPlayer);
        mListView.setAdapter(mDetailAdapter);
    }

    protected void setListener() {
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAnim();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The header occupies row 0, so comment rows are shifted by one. For example,
                // position 3 maps to mDatas[2], and a tap on the header gives -1 and is ignored.
                final int index = position - 1;
                if (index < 0 || index >= mDatas.size()) {
                    return;
                }
                TopicCommentInfo commentInfo = mDatas.get(index);
                // When VoiceUtils reports the user as blacklisted for this topic, the tap does
                // nothing.
                if (!VoiceUtils.getUserIsBlack(VoiceCallMeActivity.this, mTopicInfo)) {
                    SkipUtils.viewChildComment(VoiceCallMeActivity.this,
                            mTopicInfo, commentInfo, REQ_VIEWCHILDCOMMENT);// 用户评论的详情
                }
            }
        });

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull reloads from the first page, which also clears isAllFinish so paging can
                // resume.
                getFirstPage();

            }
        });

        mListView.setOnScrollListener(new UnsetNextPageScroll(mDetailAdapter, 1,
                new UnsetNextPageScroll.Callback() {

                    @Override
                    public void getNextPage() {
                        // getReferNextPage drops this call while a request is in flight or after
                        // an empty page.
                        getReferNextPage();

                    }
                }));

        mDetailAdapter.setDeleteListener(new INotificationListener() {

            @Override
            public int excute(int messageCode, int errcode,
                              String errDescription, int seq, long timestamp,
                              Object object) {
                // Only successful replies are handled. The three listed codes also show a success
                // toast, but any success code reloads the rows from the topic's full refer list.
                if (errcode == 0) {
                    if (messageCode == 40005) {
                        Toasts.showToast(VoiceCallMeActivity.this, R.string.OperationSucceed, Toast.LENGTH_SHORT);
                    } else if (messageCode == 40012) {
                        Toasts.showToast(VoiceCallMeActivity.this, R.string.OperationSucceed, Toast.LENGTH_SHORT);
                    } else if (messageCode == 40015) {
                        Toasts.showToast(VoiceCallMeActivity.this, R.string.OperationSucceed, Toast.LENGTH_SHORT);
                    }
                    refreshAllData();
                }
                return 0;
            }
        });

        mDetailAdapter.setCallback(new VoiceDetailAdapter.Callback() {

            @Override
            public void onShareTopic(TopicCommentInfo info) {

            }

            @Override
            public void onSendFlower(TopicCommentInfo info) {
                VoiceUtils.sendFlowerToVoice(VoiceCallMeActivity.this, mTopicInfo, info, new INotificationListener() {

                    @Override
                    public int excute(int messageCode, int errcode, String errDescription, int seq, long timestamp, Object object) {
                        if (errcode == 0) {
                            // A successful flower reply reloads the whole list from the topic.
                            if (messageCode == 20012) {
                                refreshAllData();
                            }
                        }
                        return 0;
                    }
                });
            }

            @Override
            public void onPlayAudio(TopicCommentInfo info, int position) {
                // Plays the clip with the shared player, passing the row position along.
                playAudio(info.getAudio(), position, mPlayer);
            }

            @Override
            public void onClickHead(User user) {
                SkipUtils.startOtherActicity(VoiceCallMeActivity.this, user);
            }

            @Override
            public void onChildComment(TopicCommentInfo info) {
                if (!VoiceUtils.getUserIsBlack(VoiceCallMeActivity.this, mTopicInfo)) {
                    SkipUtils.startChildComment(VoiceCallMeActivity.this, mTopicInfo, info, REQ_CHILDCOMMENT);
                }
            }

        });

        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAnim();
            }
        });
    }

    @Override
    protected void refreshView(Message msg) {
        mDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a fresh load. Its reply comes back as 40014 with arg1 type 0 and replaces the rows.
     */
    public void getFirstPage() {
        isSearching = true;
        isAllFinish = false;
        mTopicInfo.reqTopicReferList(this);
    }

    /**
     * Asks for the next page only when nothing is pending and the end has not been reached. The
     * reply comes back as 40014 with type 1.
     */
    public void getReferNextPage() {
        if (isSearching || isAllFinish) {
            return;
        }
        isSearching = true;
        mTopicInfo.reqTopicReferListNextPage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int excute(int messageCode, int errcode, String errDescription, int seq, long timestamp, Object object) {
        // The spinner and isSearching are reset for every 40014 reply, including failures, so a
        // failed request does not block later paging.
        if (messageCode == 40014) {
            mSwipeLayout.setRefreshing(false);
            isSearching = false;
            // arg1 selects the handling. Type 0 replaces mDatas with getAllReferList(), and type 1
            // appends getReferList().
            int type = (int) ((MessageArgument) object).arg1;
            if (type == 0 && errcode == 0) {
                ArrayList<TopicCommentInfo> list = mTopicInfo.getAllReferList();
                // An empty first page marks the end and shows NoData but leaves the previous rows
                // on screen.
                if (list == null || list.size() == 0) {
                    isAllFinish = true;
                    Toasts.showToast(this, R.string.NoData, Toast.LENGTH_SHORT);
                    return 0;
                }
                mDatas.clear();
                mDatas.addAll(list);
                mDetailAdapter.notifyDataSetChanged();
            } else if (type == 1 && errcode == 0) {
                ArrayList<TopicCommentInfo> list = mTopicInfo.getReferList();
                isSearching = false;
                // An empty next page marks the end, so further scrolling sends no requests until a
                // refresh.
                if (list == null || list.size() == 0) {
                    isAllFinish = true;
                    return 0;
                }
                mDatas.addAll(list);
                mDetailAdapter.notifyDataSetChanged();
            }
        } else if (messageCode == 40007) {
            // This reply answers the header's store or delete request, which showed the progress
            // dialog first.
            mProgressDialog.cancel();
            int type = (int) ((MessageArgument) object).arg1;

            // On success, type 2 shows a toast and refreshes the header. Type 1 refreshes the
            // header and then either toasts Collect or, when TopicManager has a recommended list,
            // opens a popup to pick from it.
            if (type == 2) {
                if (errcode == 0) {
                    Toasts.showToast(this, R.string.OperationSucceed, Toast.LENGTH_SHORT);
                    mSearchDataHolder.refreshCollectState();
                }
            } else if (type == 1 && errcode == 0) {
                mSearchDataHolder.refreshCollectState();
                ArrayList<TopicInfo> toBeSelected = mTopicManager.getCollectRecommendedList();
                if (toBeSelected == null || toBeSelected.size() <= 0) {
                    Toasts.showToast(this, R.string.Collect, Toast.LENGTH_SHORT);
                } else {
                    CollectListPopupViewProxy proxy = new CollectListPopupViewProxy(this, toBeSelected);
                    proxy.setDialog(mProgressDialog);
                    proxy.setProgressDialog(mProgressDialog);
                    // The popup needs the proxy before it exists, so the proxy first holds the
                    // progress dialog as its dialog and is then pointed at the created popup.
                    Dialog d = ContentPopupView.createPopupWindow(this, proxy);
                    proxy.setDialog(d);
                }
            }
        }
        return 0;
    }

    /**
     * Rebuilds the rows from the topic's cached full refer list. No request is sent, so no
     * isSearching or isAllFinish change is needed.
     */
    private void refreshAllData() {
        ArrayList<TopicCommentInfo> list = mTopicInfo.getAllReferList();
        mDatas.clear();
        mDatas.addAll(list);
        mDetailAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CHILDCOMMENT:
            case REQ_VIEWCHILDCOMMENT:
                // -1 is Activity.RESULT_OK. Cancelled child screens leave the list untouched.
                if (resultCode == -1) {
                    refreshAllData();
                }
        }
    }
}
