package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/** Stand-in for the Umeng social SDK (not served): the WeChat platform, an app that can't be had. */
public class UMWXHandler extends UMSsoHandler {
	private boolean mToCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}

	/**
	 * Registers nothing, unlike the Umeng SDK, which adds WeChat to its platforms.
	 */
	public void addToSocialSDK() {
	}
}
