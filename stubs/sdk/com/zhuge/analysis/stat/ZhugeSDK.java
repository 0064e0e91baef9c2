package com.zhuge.analysis.stat;

import android.content.Context;

import org.json.JSONObject;

/** Stand-in for the Zhuge analytics SDK (not served): a plain stand-in that records nothing. */
public class ZhugeSDK {
	private static final ZhugeSDK sInstance = new ZhugeSDK();

	public static ZhugeSDK getInstance() {
		return sInstance;
	}

	public void init(Context context) {
	}

	/**
	 * Records nothing, unlike the Zhuge SDK, which reports the user to its service.
	 */
	public void identify(Context context, String userId, JSONObject properties) {
	}

	public void setDebug(boolean debug) {
	}

	public void flush(Context context) {
	}
}
