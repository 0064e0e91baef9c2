package com.umeng.fb.model;

import java.util.Date;

/** Stand-in for the Umeng feedback SDK (not served): one message of a feedback conversation. */
public class Reply {
	private final String mContent;
	private final Date mDatetime;

	public Reply(String content) {
		mContent = content;
		mDatetime = new Date();
	}

	public String getContent() {
		return mContent;
	}

	public Date getDatetime() {
		return mDatetime;
	}
}
