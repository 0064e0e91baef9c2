package com.ellenex.ggtalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.StringUtil;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Lists feedback conversation replies with the newest first, and styles each row by whether the
 * reply is a DevReply or came from the user. Each row is inflated once, scaled through
 * AutoFitProxy with fixed design values, and cached in a ViewHolder tag. getView then sets the
 * title, time, content and divider line for every position.
 */
public class FeedbackAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;
	private List<Reply> mReplys;
	private AutoFitProxy mAutoFitProxy;

	/**
	 * The list is held by reference, so getCount and getView read its current size and contents on
	 * every call.
	 */
	public FeedbackAdapter(Context context, List<Reply> replys) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mReplys = replys;
		
		mAutoFitProxy = new AutoFitProxy(mContext);
	}

	@Override
	public int getCount() {
		return mReplys.size();
	}

	@Override
	public Object getItem(int item) {
		return item;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_feedback, null);
			holder.textTitle = (TextView) convertView.findViewById(R.id.item_feedback_title);
			holder.textContent = (TextView) convertView.findViewById(R.id.item_feedback_content);
			holder.viewLine = convertView.findViewById(R.id.item_feedback_line);
			holder.textTime = (TextView) convertView.findViewById(R.id.item_feedback_time);
			
			// Scaling runs only when a row is first inflated, so recycled rows keep the sizes,
			// margins and padding they already have.
			mAutoFitProxy.autoFitTextSize(new TextView[]{holder.textTitle, holder.textContent}, 40f);
			mAutoFitProxy.autoFitMargin(holder.textTitle, 34, 90, 0, 32);
			mAutoFitProxy.autoFitMargin(holder.textTime, 0, 0, 34, 32);
			mAutoFitProxy.autoFitPadding(holder.textContent, 136, 0, 0, 40);
			mAutoFitProxy.autoFitMargin(holder.viewLine, 136, 0, 0, 0);
			mAutoFitProxy.autoFitMargin(holder.viewLine, 136, 0, 0, 0);
			mAutoFitProxy.autoFitHeight(holder.viewLine, 1);
			mAutoFitProxy.autoFitTextSize(holder.textTitle, 36f);
			mAutoFitProxy.autoFitTextSize(holder.textTime, 36f);
			mAutoFitProxy.autoFitTextSize(holder.textContent, 48f);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 shows the newest reply: with 3 replies it reads index 3-0-1 = 2, and position
		// 2 reads index 0. That top row hides its divider line. Every other row must set the
		// divider back to visible, because a recycled view may still have it hidden.
		if (position == 0) {
			holder.viewLine.setVisibility(View.INVISIBLE);
		} else {
			holder.viewLine.setVisibility(View.VISIBLE);
		}
		
		// newest reply is shown first
		Reply reply = mReplys.get(getCount() - position - 1);
		
		// Both colors start as feedback_devreport and are overwritten in either branch below.
		@SuppressWarnings("deprecation")
		int titleColor = mContext.getResources().getColor(R.color.feedback_devreport);
		@SuppressWarnings("deprecation")
		int contentColor = mContext.getResources().getColor(R.color.feedback_devreport);
		
		// DevReply rows get the devreport colors and the replied label. Any other Reply gets the
		// feedback_title colors and the my-review label, and both labels end with a colon.
		if (reply instanceof DevReply) { 
			titleColor = mContext.getResources().getColor(R.color.feedback_devreport);
			contentColor = mContext.getResources().getColor(R.color.feedback_devreport);
			holder.textTitle.setText(mContext.getString(R.string.umeng_fb_replied)+":");
		} else {
			titleColor = mContext.getResources().getColor(R.color.feedback_title);
			contentColor = mContext.getResources().getColor(R.color.feedback_title);
			holder.textTitle.setText(mContext.getString(R.string.umeng_fb_myreview)+":");
		}
		// The timestamp is divided by 1000 before formatting, which drops any remainder (61500
		// becomes 61).
		long time = reply.getDatetime().getTime();
		holder.textTime.setText(StringUtil.getChatTime(mContext.getResources(), time/1000));
		
		
		// Colors and text are set on every call, because a recycled row may still show another
		// reply's values.
		holder.textTitle.setTextColor(titleColor);
		holder.textContent.setTextColor(contentColor);
		holder.textContent.setText(reply.getContent());
		return convertView;
	}

	class ViewHolder {
		TextView textTitle;
		TextView textContent;
		View viewLine;
		
		TextView textTime;
	}
}
