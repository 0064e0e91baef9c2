/*
 * Binds one search-result row: the constructor finds its views and scales their sizes through
 * AutoFitProxy, and setData fills them from a TopicInfo, highlighting where the searched tag
 * occurs in the title. Collect state is read from TopicManager rather than from the topic, both at
 * bind time and in refreshCollectState. Clicks on the row or on the collect label are passed to
 * the Callback with the bound topic and its position.
 */
package com.ellenex.ggtalk.ui.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.TextUtil;

public class SearchDataHolder {
	public View mViewRoot;
	public View mViewGap;
	public TextView textTitle;
	public TextView textReadNum;
	public TextView textCollect;

	private Context mContext;
	/**
	 * May stay null; clicks then do nothing.
	 */
	public Callback mCallback;

	/** 是否已收藏 */
	private boolean mIsCollect = false;

	private TopicManager mTopicManager;
	private TopicInfo mTopicInfo;

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	@SuppressWarnings("deprecation")
	public SearchDataHolder(Context context, View convertView,
			AutoFitProxy mAutoFitProxy) {
		mContext = context;
		mTopicManager = TopicManager.shareInstance();

		mViewRoot = convertView.findViewById(R.id.voice_detail_topicroot);
		// Without the inner root id the whole convertView is the row and gets list-item params 155
		// units high; otherwise the inner root sits in a RelativeLayout and is 75 units high.
		if (mViewRoot == null) {
			mViewRoot = convertView;
			mViewRoot.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mAutoFitProxy.getFitHValue(155)));
		} else {
			mViewRoot.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, mAutoFitProxy.getFitHValue(75)));
		}

		mViewGap = convertView.findViewById(R.id.item_searchvoice_data_gap);
		textTitle = (TextView) convertView
				.findViewById(R.id.item_searchvoice_data_title);
		textReadNum = (TextView) convertView
				.findViewById(R.id.item_searchvoice_data_readnum);
		textCollect = (TextView) convertView
				.findViewById(R.id.item_searchvoice_data_collect);

		mAutoFitProxy.autoFitHeight(mViewGap, 6);

		mAutoFitProxy.autoFitWidth(textTitle, 600);
		mAutoFitProxy.autoFitMargin(textTitle, 35, 0, 0, 0);
		mAutoFitProxy.autoFitTextSize(textTitle, 48.0F);
		mAutoFitProxy.autoFitMargin(textReadNum, 0, 0, 38, 0);
		mAutoFitProxy.autoFitTextSize(textReadNum, 40.0F);
		mAutoFitProxy.autoFitMargin(textCollect, 0, 0, 34, 0);
		mAutoFitProxy.autoFitHeight(textCollect, 63);
	}

	@SuppressLint("DefaultLocale")
	public void setData(final TopicInfo result, String tag, final int position) {
		if (result != null) {
			mTopicInfo = result;
			String title = TextUtil.getVoiceTitle(result.getTitle());
			// The search ignores case, but the span is set on the display title itself: for a
			// display title "Night Walk" and tag "walk", begin is 6 and characters 6 to 10 are
			// highlighted.
			int begin = title.toLowerCase().indexOf(tag.toLowerCase());
			if (begin == -1) {
				textTitle.setText(title);
			} else {
				textTitle.setText(TextUtil.getColorSpannable(mContext
						.getResources().getColor(R.color.voice_text_hightlight),
						mContext.getResources().getColor(
								R.color.voice_text_hint2), title, begin, begin
								+ tag.length()));
			}

			int num = result.getReaderNum();
			textReadNum.setText(TextUtil.getReadNum(mContext, num));

			mIsCollect = mTopicManager.topicHasCollected(result.getTopicId());
			if (mIsCollect) {
				textCollect.setText(mContext.getString(R.string.Collected));
				textCollect.setSelected(true);
			} else {
				textCollect.setText(mContext.getString(R.string.Collect));
				textCollect.setSelected(false);
			}

			// Listeners are replaced on each bind, so they report the position from the latest
			// setData.
			mViewRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallback != null) {
						mCallback.onClickItem(mTopicInfo, position);
					}
				}
			});

			textCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mCallback != null) {
						// The state is read again at click time, so the callback gets the current
						// value even if it changed after the row was bound.
						mIsCollect = mTopicManager.topicHasCollected(result
								.getTopicId());
						mCallback.onCollectClick(mTopicInfo, position,
								mIsCollect);
					}
				}
			});
		}
	}

	/**
	 * Rereads the collect state of the last bound topic; it does nothing before the first setData
	 * call with a non-null topic.
	 */
	public void refreshCollectState() {
		if (mTopicInfo != null) {
			mIsCollect = mTopicManager.topicHasCollected(mTopicInfo
					.getTopicId());
			if (mIsCollect) {
				textCollect.setText(mContext.getString(R.string.Collected));
				textCollect.setSelected(true);
			} else {
				textCollect.setText(mContext.getString(R.string.Collect));
				textCollect.setSelected(false);
			}
		}
	}

	/**
	 * Implemented by the owner of the row to open a topic or toggle its collected state.
	 */
	public static interface Callback {
		public void onClickItem(TopicInfo topicInfo, int position);

		public void onCollectClick(TopicInfo topicInfo, int position,
				boolean isCollected);
	}

}
