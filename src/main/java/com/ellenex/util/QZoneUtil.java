/*
 * Registers the QQ Zone share platform with the Umeng social SDK and builds the invitation content
 * shared there from the app's string and drawable resources.
 */
package com.ellenex.util;

import android.app.Activity;
import android.content.Context;

import com.ellenex.ggtalk.R;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;

public class QZoneUtil {

	/**
	 * The app's QQ keys are not in the code; the platform is registered with these empty ones.
	 */
	private static final String APP_ID = "";
	private static final String APP_KEY = "";

	/**
	 * 添加QQ空间平台
	 */
	public static void addQQZonePlatform(Activity activity) {
		// The handler is built from the activity and both keys, then added to the SDK on each
		// call.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, APP_ID, APP_KEY);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * 分享到QQ空间的邀请内容
	 */
	public static QZoneShareContent getContent(Context context) {
		// A new content object is built on each call, with the invite text, title, target link and
		// the quick_response_code drawable as its image.
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(context.getString(R.string.InviteContent));
		qzone.setTitle(context.getString(R.string.InviteTitle));
		qzone.setTargetUrl("http://www.sample-site.example/index.html");
		qzone.setShareImage(new UMImage(context, R.drawable.quick_response_code));
		return qzone;
	}
}
