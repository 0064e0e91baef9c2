/*
 * Abstract base for voice comment list screens that holds the topic, the comment rows, their
 * adapter and an audio Player. onCreate reads the topic from the "data" extra and creates the
 * Player but sets no content view. Subclasses must assign mListView, mTitleBar and
 * mExecutorService before calling setData and setListener. Tapping a comment opens another
 * instance of the same concrete class for that comment.
 */
package com.ellenex.ggtalk.ui.voice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.adapter.VoiceDetailAdapter;
import com.ellenex.ggtalk.audio.Player;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.view.TouchListView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public abstract class VoiceCommentListBaseActivity extends BaseActivity {

    /**
     * This field is not assigned here, yet setData passes it to the adapter, so a subclass must
     * set it first.
     */
    public ExecutorService mExecutorService;
    public TouchListView mListView;
    /**
     * 数据源
     */
    public ArrayList<TopicCommentInfo> mDatas;
    public VoiceDetailAdapter mDetailAdapter;
    public TopicInfo mTopicInfo; // 当前话题对象
    public Player mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent extra = getIntent();
        if (extra == null) {
            finishAnim();
            return;
        }
        mTopicInfo = extra.getParcelableExtra("data");
        // The Player is created only when the intent is present; after an early finish it stays
        // null.
        mPlayer = new Player();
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The offset of 2 assumes two rows ahead of the comments. For example, position 2
                // maps to mDatas[0].
                final int index = position - 2;
                if (index < 0 || index >= mDatas.size()) {
                    return;
                }
                TopicCommentInfo commentInfo = mDatas.get(index);
                // getClass() opens the runtime subclass, passing the clicked comment as "data1"
                // alongside the topic.
                Intent intent = new Intent(VoiceCommentListBaseActivity.this, VoiceCommentListBaseActivity.this.getClass());
                intent.putExtra("data", mTopicInfo);
                intent.putExtra("data1", commentInfo);
                startActivityAnim(intent);
            }
        });
    }

    protected void setData() {
        mDatas = new ArrayList<TopicCommentInfo>();
        mDetailAdapter = new VoiceDetailAdapter(this, mTopicInfo, mDatas, mExecutorService, mPlayer);
        mListView.setAdapter(mDetailAdapter);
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
}
