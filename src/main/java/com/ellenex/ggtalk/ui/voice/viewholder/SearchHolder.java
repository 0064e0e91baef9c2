/*
 * Builds the search bar row of the voice list; tapping anywhere on the row reports to the adapter
 * callback. The constructor fits the row to 122 design units and the search text to 102 with
 * 10-unit top and bottom margins, so 102 + 10 + 10 fills the 122 exactly.
 */
package com.ellenex.ggtalk.ui.voice.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.VoiceMainAdapter;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.Utils;

/**
 * 语音界面内的搜索栏viewholder
 */
public class SearchHolder extends RecyclerView.ViewHolder {

	private View mView;
	private TextView mTextSearch;

	private AutoFitProxy mAutoFitProxy;

	public SearchHolder(Context context, View itemView,final VoiceMainAdapter.Callback callback) {
		super(itemView);
		mAutoFitProxy = new AutoFitProxy(context);
		findView(itemView);
		autoFit();
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Utils.isFastRepeatClick filters rapid repeat taps, and a null callback means
				// clicks are ignored. The holder's position is sent with null as the second
				// argument.
				if(!Utils.isFastRepeatClick() && callback != null){
					callback.onItemClick(getPosition(),null);
				}
			}
		});
	}

	private void findView(View view) {
		mView = view;
		mTextSearch = (TextView) view.findViewById(R.id.view_voice_search);
	}

	private void autoFit() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
		mView.setLayoutParams(params);
		mAutoFitProxy.autoFitHeight(mView, 122);
		mAutoFitProxy.autoFitHeight(mTextSearch, 102);
		mAutoFitProxy.autoFitMargin(mTextSearch, 40, 10, 40, 10);
		mAutoFitProxy.autoFitTextSize(mTextSearch,42);
	}
}
