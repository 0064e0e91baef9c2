/*
 * Adds a SearchDataHolder, mTopicHolder, built over the same convertView and fit proxy as the
 * inherited holder, so one row view is bound by both holders; the theme manager and image options
 * go only to the superclass.
 */
package com.ellenex.ggtalk.ui.voice;

import android.content.Context;
import android.view.View;

import com.ellenex.ggtalk.adapter.VoiceDetailHolder;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.ThemeManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class VoiceMyCommentHolder extends VoiceDetailHolder{

	public SearchDataHolder mTopicHolder;

	public VoiceMyCommentHolder(Context context, View convertView,
			ThemeManager interestsManager, AutoFitProxy fitProxy,
			DisplayImageOptions options) {
		super(context, convertView, interestsManager, fitProxy, options);
		mTopicHolder = new SearchDataHolder(context, convertView, fitProxy);
	}

}
