/*
 * Requests recommended words on create and shows them as tags in the first flipper child. A tag
 * tap, the search button and the keyboard's search action all lead to search, which stores the
 * words in mSearchWords and requests results. The 40006 answer flips to the result list or to the
 * empty view, each given those words. The same words are searched again when a created topic comes
 * back with RESULT_OK.
 */
package com.ellenex.ggtalk.ui.voice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.view.Tag;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Utils;

import java.util.ArrayList;

/**
 * 搜索话题: recommended words as tags until a search is made, then the topics found or, with
 * none, the empty view that offers to create the topic.
 */
public class SearchVoiceActivity extends BaseActivity implements INotificationListener {
    /**
     * Child indices of the flipper; child 0, shown from the start, is never selected again here.
     */
    private static final int VIEW_DATA = 1;
    private static final int VIEW_EMPTY = 2;
    /**
     * The request code SearchEmptyProxy starts CreateVoiceActivity with.
     */
    private static final int REQ_CREATEVOICE = 1;

    private EditText mEdtSearch;
    private TextView mTextSearch;
    private ViewFlipper mViewFlipper;
    private TopicManager mTopicManager;
    private SearchTagProxy mSearchTagProxy;
    private SearchDataProxy mSearchDataProxy;
    private SearchEmptyProxy mSearchEmptyProxy;
    /**
     * Starts empty, so a repeat from onActivityResult before any search is dropped by search's
     * empty check.
     */
    private String mSearchWords = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_voice);
        mTopicManager = TopicManager.shareInstance();
        findView();
        setListener();
        // Its 40013 answer fills the tags in excute.
        mTopicManager.reqRecommentTopic(this);
    }

    private void findView() {
        mEdtSearch = (EditText) findViewById(R.id.searchvoice_edt);
        mTextSearch = (TextView) findViewById(R.id.searchvoice_search);
        mViewFlipper = (ViewFlipper) findViewById(R.id.searchvoice_flipper);
        mSearchTagProxy = new SearchTagProxy(this);
        // The data proxy gets the inherited progress dialog.
        mSearchDataProxy = new SearchDataProxy(this, mTopicManager, mProgressDialog);
        mSearchEmptyProxy = new SearchEmptyProxy(this);
    }

    private void setListener() {
        mSearchTagProxy.setCallback(new SearchTagProxy.Callback() {
            @Override
            public void onTagClick(Tag tag) {
                // The box is filled first so it shows the word that was searched.
                mEdtSearch.setText(tag.getTitle());
                search(tag.getTitle());
            }
        });
        mTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes through TextUtil.clearBlank, and search ignores an empty result.
                search(TextUtil.clearBlank(mEdtSearch.getText().toString()));
            }
        });
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(TextUtil.clearBlank(mEdtSearch.getText().toString()));
                    // Returning true consumes the action, so the editor does no further handling
                    // of it.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * An empty search is ignored; the 40006 reply closes the progress dialog.
     */
    private void search(String words) {
        if (words.isEmpty()) {
            return;
        }
        // The keyboard is hidden only for a search that is actually sent.
        Utils.hideSoft(this, mEdtSearch);
        mSearchWords = words;
        mProgressDialog.show();
        mTopicManager.reqSearchTopic(words, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A topic may have been collected or uncollected in its detail screen.
        mSearchDataProxy.refreshData();
    }

    @Override
    public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg,
                      Object params) {
        if (notificationCode == 40013) {
            if (errcode == 0) {
                // A null word array leaves the tag list empty, and the empty list is still passed
                // on.
                String[] words = mTopicManager.getReommentTopicWords();
                ArrayList<Tag> tags = new ArrayList<Tag>();
                if (words != null) {
                    for (int i = 0; i < words.length; i++) {
                        // Each tag's id is its index, so the third word gets id 2.
                        tags.add(new Tag(i, words[i]));
                    }
                }
                mSearchTagProxy.setData(tags);
            }
        } else if (notificationCode == 40006) {
            // Closed on any result; on an error the flipper stays on its current view.
            mProgressDialog.cancel();
            if (errcode == 0) {
                ArrayList<TopicInfo> list = mTopicManager.getSearchTopicList();
                if (list == null || list.size() == 0) {
                    // The empty view gets the words so it can offer them as the topic to create.
                    mSearchEmptyProxy.setData(mSearchWords);
                    mViewFlipper.setDisplayedChild(VIEW_EMPTY);
                } else {
                    mSearchDataProxy.setData(mSearchWords, list);
                    mViewFlipper.setDisplayedChild(VIEW_DATA);
                }
            }
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The searched topic was created: search again so it is listed.
        if (requestCode == REQ_CREATEVOICE && resultCode == RESULT_OK) {
            search(mSearchWords);
        }
    }
}
