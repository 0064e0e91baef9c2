/*
 * Returns whether the AMap exists, showing a short MapNotReady toast when it is null.
 */
package com.ellenex.util;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.ellenex.ggtalk.R;

public class AMapUtil {

	/**
	 * 地图是否已可用; 不可用时提示
	 */
	public static boolean checkReady(Context context, AMap aMap) {
		if (aMap == null) {
			Toasts.showToast(context, R.string.MapNotReady, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}
}
