/*
 * Runs the result list of the voice search screen. The constructor builds the adapter over
 * mListData, finds the hint and list views, sizes them, and sets the row callback. A row click
 * opens the topic detail, and a collect click shows the progress dialog and asks TopicManager to
 * store or delete the topic, with this object as the listener. setData replaces the results and
 * sets the hint, and excute handles the reply to the collect request by closing the dialog and, on
 * success, showing a toast and redrawing the rows.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.SearchResultAdapter;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.VoiceUtils;

import java.util.ArrayList;

public class SearchDataProxy implements INotificationListener {
	private Activity mContext;
	private TopicManager mTopicManager;
	private ListView mListView;
	private TextView mTextHint;
	/**
	 * The adapter holds this same list, so setData changes it in place rather than replacing it.
	 */
	private ArrayList<TopicInfo> mListData;
	private SearchResultAdapter mSearchResultAdapter;
	public LogoProgressDialog mProgressDialog;

	private AutoFitProxy mAutoFitProxy;

	public SearchDataProxy(Activity context, TopicManager topicManager,
			LogoProgressDialog progressDialog) {
		this.mContext = context;
		this.mTopicManager = topicManager;
		this.mAutoFitProxy = new AutoFitProxy(mContext);
		this.mProgressDialog = progressDialog;
		mListData = new ArrayList<TopicInfo>();
		mSearchResultAdapter = new SearchResultAdapter(mContext, mListData,
				false);

		findView();
		autoFit();
		setListener();
	}

	private void findView() {
		mTextHint = (TextView) mContext.findViewById(R.id.searchvoice_data_hint);
		mListView = (ListView) mContext.findViewById(R.id.searchvoice_data_list);
		mListView.setAdapter(mSearchResultAdapter);
	}

	private void autoFit() {
		mAutoFitProxy.autoFitMargin(mTextHint, 35, 60, 35, 60);
		mAutoFitProxy.autoFitTextSize(mTextHint, 40.0F);

		mListView.setDividerHeight(mAutoFitProxy.getFitHValue(14));
	}

	private void setListener() {
		mSearchResultAdapter.setCallback(new SearchDataHolder.Callback() {
			@Override
			public void onClickItem(TopicInfo topicInfo, int position) {
				VoiceUtils.createVoiceDetail(mContext, topicInfo);
			}

			@Override
			public void onCollectClick(TopicInfo topicInfo, int position,
					boolean isCollected) {
				mProgressDialog.show();
				// isCollected is the state read at click time: true requests removal, false
				// requests storing.
				if (isCollected) {
					mTopicManager.reqDeleteStoredTopic(topicInfo.getTopicId(),
							SearchDataProxy.this);
				} else {
					mTopicManager.reqStoreTopic(topicInfo.getTopicId(), true,
							SearchDataProxy.this);
				}
			}
		});
	}

	public void setData(String title, ArrayList<TopicInfo> datas) {
		mListData.clear();
		mListData.addAll(datas);

		mSearchResultAdapter.setTitle(title);
		mSearchResultAdapter.notifyDataSetChanged();

		String result = mContext.getString(R.string.VoiceAbout, title);
		// The highlight starts at the first quote and runs title.length() + 2 characters, which
		// covers the title and a quote on each side when the title directly follows that quote;
		// with no quote the hint is plain.
		int begin = result.indexOf("\"");
		if (begin == -1) {
			mTextHint.setText(result);
		} else {
			mTextHint.setText(TextUtil.getColorSpannable(mContext
					.getResources().getColor(R.color.voice_text_hightlight),
					mContext.getResources().getColor(R.color.voice_text_hint1),
					result, begin, begin + title.length() + 2));
		}
	}

	@Override
	public int excute(int notificationCode, int errcode,
			String errdescription, int seq, long arg, Object params) {
		// Only 40007 is handled; arg1 of the MessageArgument picks which success toast is shown,
		// and a non-zero errcode only closes the dialog.
		if (notificationCode == 40007) {
			int typeCode = (int) ((MessageArgument) params).arg1;
			mProgressDialog.cancel();
			if (typeCode == 2) {
				if (errcode == 0) {
					Toasts.showToast(mContext, R.string.OperationSucceed,
							Toast.LENGTH_SHORT);
					mSearchResultAdapter.notifyDataSetChanged();
				}
			} else if (typeCode == 1) {
				if (errcode == 0) {
					Toasts.showToast(mContext, R.string.CollectSucceed,
							Toast.LENGTH_SHORT);
					mSearchResultAdapter.notifyDataSetChanged();
				}
			}
		}
		return 0;
	}

	/**
	 * Lets the activity redraw the rows, for instance after the collect state has changed
	 * elsewhere.
	 */
	public void refreshData() {
		if (mSearchResultAdapter != null) {
			mSearchResultAdapter.notifyDataSetChanged();
		}
	}

}
