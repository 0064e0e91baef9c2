package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng feedback SDK (not served): a feedback conversation kept in memory. The
 * feedback backend can't be had, so a sync sends the new user replies nowhere and brings no
 * developer reply.
 */
public class Conversation {
	private final List<Reply> mReplies = new ArrayList<Reply>();
	private final List<Reply> mUnsent = new ArrayList<Reply>();

	public List<Reply> getReplyList() {
		return mReplies;
	}

	public void addUserReply(String content) {
		Reply reply = new Reply(content);
		mReplies.add(reply);
		mUnsent.add(reply);
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>(mUnsent);
		mUnsent.clear();
		if (listener != null) {
			listener.onReceiveDevReply(new ArrayList<DevReply>());
			listener.onSendUserReply(sent);
		}
	}

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replyList);

		void onSendUserReply(List<Reply> replyList);
	}
}
