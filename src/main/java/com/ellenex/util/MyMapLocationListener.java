/*
 * Builds the app's location listener from any context by binding the inner
 * GGTalkApplication.MyMapLocationListener class to the application instance.
 */
package com.ellenex.util;

import android.content.Context;

import com.ellenex.ggtalk.GGTalkApplication;

/**
 * 定位监听: 定位成功时保存经纬度, 与 GGTalkApplication 启动时的定位监听相同
 */
public class MyMapLocationListener extends GGTalkApplication.MyMapLocationListener {

	public MyMapLocationListener(Context context) {
		((GGTalkApplication) context.getApplicationContext()).super();
	}
}
