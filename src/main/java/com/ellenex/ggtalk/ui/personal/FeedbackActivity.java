/*
 * Runs a feedback conversation through the default Conversation of the Umeng feedback SDK. The
 * adapter is built on the conversation's reply list. Sending adds a user reply locally and then
 * syncs, and one sync also runs on open to fetch developer replies. Each sync callback only
 * redraws the list.
 */
package com.ellenex.ggtalk.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.FeedbackAdapter;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.StringUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Feedback conversation through the Umeng feedback SDK: the user's messages and the developers'
 * replies, newest first (FeedbackAdapter), and a line to send a new one.
 */
public class FeedbackActivity extends BaseActivity {

	private ListView mListView;
	private EditText mEdtContent;
	private TextView mTextSend;
	private FeedbackAdapter mAdapter;
	private Conversation mConversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.feedback_titlebar);
		mTitleBar.getTitleBar().updateTitleText(getString(R.string.FeedbackTitle));
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAnim();
			}
		});

		mListView = (ListView) findViewById(R.id.feedback_list);
		mEdtContent = (EditText) findViewById(R.id.feedback_edt);
		mTextSend = (TextView) findViewById(R.id.feedback_send);
		mAutoFitProxy.autoFitPadding(mListView, 0, 150, 0, 0);
		mAutoFitProxy.autoFitTextSize(new TextView[]{mEdtContent, mTextSend}, 42);
		mAutoFitProxy.autoFitPadding(mTextSend, 40, 30, 40, 30);

		mConversation = new FeedbackAgent(this).getDefaultConversation();
		mAdapter = new FeedbackAdapter(this, mConversation.getReplyList());
		mListView.setAdapter(mAdapter);

		mTextSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEdtContent.getText().toString().trim();
				// The content is trimmed first, so a message of only whitespace counts as empty
				// and nothing is sent.
				if (StringUtil.isEmpty(content)) {
					Toasts.showToast(FeedbackActivity.this, R.string.emptyContent, Toast.LENGTH_SHORT);
					return;
				}
				// The field is cleared and the keyboard hidden before sending, so a second tap
				// finds the field empty.
				mEdtContent.setText("");
				Utils.hideSoft(FeedbackActivity.this, mEdtContent);
				// The reply is added to the conversation and drawn before sync uploads it.
				mConversation.addUserReply(content);
				mAdapter.notifyDataSetChanged();
				sync();
			}
		});
		// Fetches the developers' replies.
		sync();
	}

	private void sync() {
		// Both callbacks redraw the list, whether the sync brought developer replies or confirmed
		// the user's sent ones.
		mConversation.sync(new Conversation.SyncListener() {
			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSendUserReply(List<Reply> replyList) {
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
