package com.umeng.fb.util;

/** Stand-in for the Umeng feedback SDK's logger (not served): hands on to android.util.Log. */
public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
