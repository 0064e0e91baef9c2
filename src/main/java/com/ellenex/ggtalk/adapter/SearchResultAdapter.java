/*
 * List adapter for topic search results that can cap the list at six rows. Each row reuses a
 * SearchDataHolder stored as the view tag. getView fills the holder with the topic, the shared
 * title and the row position, then passes it the current callback. setTitle and setCallback reach
 * a row only when getView binds it again, so rows already drawn keep the old values until redrawn.
 */
package com.ellenex.ggtalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.ui.voice.SearchDataHolder;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.util.AutoFitProxy;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter
{
	private SearchDataHolder.Callback mCallback;
	private boolean mLimit = false;
	private ArrayList<TopicInfo> mListData;
	private Context mContext;
	private LayoutInflater mInflater;
	private String mTitle = "";
	
	private AutoFitProxy mAutoFitProxy;
	private LogoProgressDialog mProgressDialog;

	public SearchResultAdapter(Context context, ArrayList<TopicInfo> datas, boolean limit)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mAutoFitProxy = new AutoFitProxy(mContext);
		mProgressDialog = LogoProgressDialog.createDialog(mContext);

		mListData = datas;
		mLimit = limit;
	}
	
	public void setCallback(SearchDataHolder.Callback cb)
	{
		mCallback = cb;
	}

	@Override
	public int getCount()
	{
		if(mLimit)
		{
			// With the limit on, a list of 10 topics shows 6 rows and a list of 4 shows all 4.
			return mListData.size() > 6 ? 6 : mListData.size();
		}
		return mListData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SearchDataHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_searchvoice_data, null);
			holder = new SearchDataHolder(mContext, convertView, mAutoFitProxy);
			convertView.setTag(holder);
		}
		else
		{
			// For a recycled row the holder set as its tag at inflation is reused, so only the
			// data binding below runs.
			holder = (SearchDataHolder) convertView.getTag();
		}

		TopicInfo result = mListData.get(position);
		holder.setData(result, mTitle, position);
		// The callback is reassigned on every bind because a recycled holder may have been bound
		// before setCallback was called.
		holder.setCallback(mCallback);
		return convertView;
	}
	
	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}
}
