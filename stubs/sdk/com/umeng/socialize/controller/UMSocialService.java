package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng social SDK (not served): holds what is to be shared; the share panel and
 * the platforms behind it are other apps and services that can't be had, so opening the share
 * starts the post and no platform takes it.
 */
public class UMSocialService {
	private final Config mConfig = new Config();
	private final List<UMediaObject> mMedia = new ArrayList<UMediaObject>();
	private String mContent;
	private UMImage mImage;

	public static class Config {
		private UMSsoHandler mSsoHandler;
		private SHARE_MEDIA[] mPlatforms = new SHARE_MEDIA[0];

		public void setSsoHandler(UMSsoHandler handler) {
			mSsoHandler = handler;
		}

		public void setPlatforms(SHARE_MEDIA... platforms) {
			mPlatforms = platforms;
		}
	}

	public Config getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setShareImage(UMImage image) {
		mImage = image;
	}

	public void setShareMedia(UMediaObject media) {
		mMedia.add(media);
	}

	public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
		// Only onStart is called here; Umeng also calls onComplete once the post ends.
		if (listener != null) {
			listener.onStart();
		}
	}
}
