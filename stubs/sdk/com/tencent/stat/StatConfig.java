package com.tencent.stat;

import android.content.Context;

/** Stand-in for Tencent MTA statistics (not served): native crash reporting is a no-op here. */
public class StatConfig {
	public static void initNativeCrashReport(Context context, String path) {
	}
}
