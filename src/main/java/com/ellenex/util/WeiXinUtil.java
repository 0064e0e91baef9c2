/*
 * Registers the two sharing targets with the social SDK and builds the invite content for each;
 * both contents carry the same string resources, link and QR-code image and differ only in their
 * class.
 */
package com.ellenex.util;

import android.app.Activity;
import android.content.Context;

import com.ellenex.ggtalk.R;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class WeiXinUtil {

	/**
	 * The app's WeChat keys are not in the code; the platform is registered with these empty ones.
	 */
	private static final String APP_ID = "";
	private static final String APP_SECRET = "";

	/**
	 * 添加微信好友与微信朋友圈平台
	 */
	public static void addWXPlatform(Activity activity) {
		// Two handlers are needed: the first stays the chat-share target, and the second, marked
		// with setToCircle(true), becomes the moments target; both get the same keys.
		UMWXHandler wxHandler = new UMWXHandler(activity, APP_ID, APP_SECRET);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, APP_ID, APP_SECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * 分享给微信好友的邀请内容
	 */
	public static WeiXinShareContent addWXContent(Context context) {
		// A new content object is built on each call, so a caller may change the one it gets
		// without touching any other.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(context.getString(R.string.InviteContent));
		weixinContent.setTitle(context.getString(R.string.InviteTitle));
		weixinContent.setTargetUrl("http://www.sample-site.example/index.html");
		weixinContent.setShareImage(new UMImage(context, R.drawable.quick_response_code));
		return weixinContent;
	}

	/**
	 * 分享到微信朋友圈的邀请内容
	 */
	public static CircleShareContent addWXFriend(Context context) {
		CircleShareContent circleContent = new CircleShareContent();
		circleContent.setShareContent(context.getString(R.string.InviteContent));
		circleContent.setTitle(context.getString(R.string.InviteTitle));
		// Same text, title, link and image as addWXContent, so both targets show one invite.
		circleContent.setTargetUrl("http://www.sample-site.example/index.html");
		circleContent.setShareImage(new UMImage(context, R.drawable.quick_response_code));
		return circleContent;
	}
}
