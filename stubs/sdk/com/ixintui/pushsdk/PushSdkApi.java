package com.ixintui.pushsdk;

import android.content.Context;

/** Stand-in for the ixintui push SDK (not served): a plain stand-in; the push server can't be had. */
public class PushSdkApi {
	/**
	 * Does nothing here, unlike ixintui, which registers the device for push.
	 */
	public static void register(Context context, int appKey, String channel, String version) {
	}

	public static void suspendPush(Context context) {
	}

	public static void resumePush(Context context) {
	}
}
