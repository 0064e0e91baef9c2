package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/** Stand-in for the Umeng feedback SDK (not served): hands out the app's one conversation. */
public class FeedbackAgent {
	private static Conversation sDefaultConversation;

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		if (sDefaultConversation == null) {
			sDefaultConversation = new Conversation();
		}
		return sDefaultConversation;
	}
}
