package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the Umeng social SDK (not served): the QZone platform, a service that can't be had. */
public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}

	/**
	 * Registers nothing, unlike the Umeng SDK, which adds QZone to its platforms.
	 */
	public void addToSocialSDK() {
	}
}
