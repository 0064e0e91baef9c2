/*
 * Builds the invite share content for the Sina channel of the Umeng social library. It uses invite
 * text and title from string resources, a fixed target link, and the quick-response-code drawable
 * as the image.
 */
package com.ellenex.util;

import android.content.Context;

import com.ellenex.ggtalk.R;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;

public class SinaUtil {
	public static SinaShareContent getContent(Context context) {
		SinaShareContent sinaContent = new SinaShareContent();

		sinaContent.setShareContent("");
		sinaContent.setShareContent(context.getString(R.string.InviteContent));
		sinaContent.setTitle(context.getString(R.string.InviteTitle));
		sinaContent.setTargetUrl("http://www.sample-site.example/index.html");

		UMImage img = new UMImage(context, R.drawable.quick_response_code);
		sinaContent.setShareImage(img);

		return sinaContent;
	}
}
