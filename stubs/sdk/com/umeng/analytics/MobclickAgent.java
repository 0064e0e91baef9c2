package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (the served versions lack the online-config calls): a plain
 * stand-in; events go nowhere, and the online-config backend, which can't be had, has set no
 * parameter, so each reads as empty, as Umeng answers for a key it doesn't hold.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Dropped here; Umeng records and uploads the event.
	 */
	public static void onEvent(Context context, String eventId) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
