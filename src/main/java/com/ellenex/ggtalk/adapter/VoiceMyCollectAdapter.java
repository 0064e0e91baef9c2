/*
 * Backs a ListView of collected topics, each row showing a formatted title and a delete button. A
 * new row is inflated and sized once through AutoFitProxy and then reused through the Holder
 * stored in its tag. One shared click listener reads the row index from the button tag and reports
 * the topic through Callback.onCollectCancelClick.
 */
package com.ellenex.ggtalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.TextUtil;

import java.util.ArrayList;

public class VoiceMyCollectAdapter extends BaseAdapter {
	
	public static interface Callback {
		void onCollectCancelClick(TopicInfo info, int position);
		void onClickItem(TopicInfo info, int position);
	}
	
	
	private Callback mCallback;
	public void setCallback(Callback callback) {this.mCallback = callback;}
			
	/**
	 * Kept by reference, so changes the caller makes show only after notifyDataSetChanged.
	 */
	private ArrayList<TopicInfo> mDatas;
	private Context mContext;	
	private AutoFitProxy mAutoFitProxy;
	private LayoutInflater mInflater;
	
    public VoiceMyCollectAdapter(Context context, ArrayList<TopicInfo> datas) {
    	this.mContext = context;
    	this.mDatas = datas;
    	this.mAutoFitProxy = new AutoFitProxy(this.mContext);
    	mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Caches the two child views so reused rows skip findViewById.
     */
    class Holder {
    	TextView textTitle = null;
    	Button btnDelete = null;
    }

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int itemId) {
		return mDatas.get(itemId);
	}

	@Override
	public long getItemId(int itemId) {
		// The id is just the position, so ids do not stay with a topic when the list changes.
		return itemId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
        
		Holder holder = null;
		// Inflation and AutoFitProxy sizing happen only for new rows; reused rows keep their
		// sizing.
		if(convertView == null){
			holder = this.new Holder();
			convertView = mInflater.inflate(R.layout.item_voice_mycollect, null);			
			
			holder.textTitle = (TextView)convertView.findViewById(R.id.item_mycollect_title);
			holder.btnDelete = (Button)convertView.findViewById(R.id.item_mycollect_btn);
			
			mAutoFitProxy.autoFitMargin(holder.textTitle,35,0,0,0);		
			mAutoFitProxy.autoFitTextSize(holder.textTitle, 48.0f);
			
			mAutoFitProxy.autoFitHeight(holder.btnDelete,63);
			mAutoFitProxy.autoFitHeight(holder.btnDelete,75);
			mAutoFitProxy.autoFitWidth(holder.btnDelete,155);
			mAutoFitProxy.autoFitTextSize(holder.btnDelete, 32.0f);
			mAutoFitProxy.autoFitPadding(holder.btnDelete, 10, 0, 10, 0);
			mAutoFitProxy.autoFitMargin(holder.btnDelete, 0, 0, 20, 0);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		TopicInfo info = this.mDatas.get(position);
		String sTitle = info.getTitle();
		holder.textTitle.setText(TextUtil.getVoiceTitle(sTitle));
		// The position goes in the button's tag because one listener serves every row; rebinding
		// updates the tag when a row is reused.
		holder.btnDelete.setTag(position);
		holder.btnDelete.setOnClickListener(mMyClickListener);
		
		return convertView;
	}
	
	/**
	 * Shared by all rows; it acts only when a callback is set and the entry at the tagged index is
	 * not null.
	 */
	private View.OnClickListener mMyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			// Relies on the Integer tag set in getView for this button.
			int index = (Integer)v.getTag();
			if(mCallback != null){
				TopicInfo info = mDatas.get(index);
				if(info != null){
					mCallback.onCollectCancelClick(info, index);
				}
			}
		}
	};
}
