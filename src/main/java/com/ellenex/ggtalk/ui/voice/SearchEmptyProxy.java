/*
 * Shows the empty state of the voice search: a hint naming the searched text, that text as a
 * title, and a button that opens CreateVoiceActivity for it. setData should run before the button
 * is used, since it records the title that the button passes on as the "string" extra.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.TextUtil;

public class SearchEmptyProxy {
	private Activity mContext;
	private TextView mTextHint;
	private TextView mTextCreate;
	private TextView mTextTitle;
	private AutoFitProxy mAutoFitProxy;
	/**
	 * Starts empty, so a click before setData passes an empty tag rather than null.
	 */
	private String mTitle = "";

	public SearchEmptyProxy(Activity context) {
		this.mContext = context;
		this.mAutoFitProxy = new AutoFitProxy(mContext);

		findView();
		autoFit();
	}

	private void findView() {
		mTextHint = (TextView) mContext.findViewById(R.id.searchvoice_empty_hint);
		mTextTitle = (TextView) mContext.findViewById(R.id.searchvoice_empty_title);
		mTextCreate = (TextView) mContext.findViewById(R.id.searchvoice_empty_create);
		mTextCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,
						CreateVoiceActivity.class);
				intent.putExtra("string", mTitle);
				// Request code 1; CreateVoiceActivity sets RESULT_OK after a successful post.
				mContext.startActivityForResult(intent, 1);
			}
		});
	}

	private void autoFit() {
		mAutoFitProxy.autoFitWidth(mTextCreate, 320);
		mAutoFitProxy.autoFitHeight(mTextCreate, 102);

		mAutoFitProxy.autoFitMargin(mTextHint, 35, 60, 35, 0);
		mAutoFitProxy.autoFitMargin(mTextTitle, 35, 64, 35, 64);
		mAutoFitProxy.autoFitTextSize(mTextHint, 35.0F);
		mAutoFitProxy.autoFitTextSize(mTextTitle, 40.0F);
		mAutoFitProxy.autoFitTextSize(mTextCreate, 40.0F);
	}

	public void setData(String title) {
		mTitle = title;
		String result = mContext.getString(R.string.SearchNoResult, title);
		// Same highlight as the result hint: from the first quote over the title length plus two,
		// covering both quotes.
		int begin = result.indexOf("\"");
		if (begin == -1) {
			mTextHint.setText(result);
		} else {
			mTextHint.setText(TextUtil.getColorSpannable(mContext
					.getResources().getColor(R.color.voice_text_hightlight),
					mContext.getResources().getColor(R.color.voice_text_hint1),
					result, begin, begin + title.length() + 2));
		}
		
		mTextTitle.setText(TextUtil.getVoiceTitle(mTitle));
	}

}
