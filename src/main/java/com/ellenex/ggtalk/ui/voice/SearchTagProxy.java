/*
 * Shows a clickable tag cloud on the voice search screen and passes the tapped Tag to a Callback.
 * setData copies the given tags into mTags and hands that list to the TagListView.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Activity;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.Tag;
import com.ellenex.ggtalk.view.TagListView;
import com.ellenex.ggtalk.view.TagView;
import com.ellenex.util.AutoFitProxy;

import java.util.ArrayList;

public class SearchTagProxy {
	private Activity mContext;
	private Callback mCallback;

	private AutoFitProxy mAutoFitProxy;
	private TagListView mTagListView;
	/**
	 * Final and reused; setData clears and refills it before each setTags call.
	 */
	private final ArrayList<Tag> mTags = new ArrayList<Tag>();

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public SearchTagProxy(Activity context) {
		this.mContext = context;
		this.mAutoFitProxy = new AutoFitProxy(mContext);
		findView();
		autoFit();
	}

	private void findView() {
		mTagListView = (TagListView) mContext.findViewById(R.id.searchvoice_tagview);
		mTagListView.setTagViewBackgroundRes(R.drawable.bg_voice_tag);
		mTagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				// With no callback set, taps are ignored.
				if (mCallback != null) {
					mCallback.onTagClick(tag);
				}
			}
		});
	}

	private void autoFit() {
		mAutoFitProxy.autoFitPadding(mTagListView, 43, 47, 43, 0);
	}

	public void setData(ArrayList<Tag> tags) {
		mTags.clear();
		mTags.addAll(tags);
		mTagListView.setTags(mTags, true);
	}

	public interface Callback {
		public void onTagClick(Tag tag);
	}

}
