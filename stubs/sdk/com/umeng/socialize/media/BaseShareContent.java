package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (not served): the content of a share to one platform. */
public class BaseShareContent implements UMediaObject {
	private String mContent;
	private String mTitle;
	private String mTargetUrl;
	private UMImage mImage;

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setShareImage(UMImage image) {
		mImage = image;
	}
}
