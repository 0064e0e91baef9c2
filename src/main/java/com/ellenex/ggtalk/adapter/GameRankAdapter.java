package com.ellenex.ggtalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Fate;
import com.ellenex.ggtalk.model.FateInfo;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.StringUtil;
import com.ellenex.util.Utils;

import java.util.ArrayList;

/**
 * Shows a game ranking list of FateInfo entries, each with the user's head photo, nickname, basic
 * profile info, score and rank. Ranks 1 to 3 get medal images, and other ranks show the number as
 * text. Entries with a score of -1 show a not-played label instead. The row whose rank equals the
 * value given to setSelfRank gets a tinted background.
 */
public class GameRankAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<FateInfo> mFateInfos;
	/**
	 * Stays 0 until setSelfRank is called; getView compares it against Fate.UNKNOW and against
	 * each row's rank.
	 */
	private long mSelfRank;
	
	private AutoFitProxy mAutoFitProxy;
	
	public GameRankAdapter(Context context, ArrayList<FateInfo> fateInfos) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mFateInfos = fateInfos;
		mAutoFitProxy = new AutoFitProxy(mContext);
	}
	
	/**
	 * The value is read only inside getView, so it affects rows bound after this call.
	 */
	public void setSelfRank(long rank){
		mSelfRank = rank;
	}
	
	@Override
	public int getCount() {
		return mFateInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the FateInfo entry itself rather than the position.
		return mFateInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_ranklist, null);
			// Inflating with a null parent loses the layout root's params, so full-width,
			// wrap-height list params are set explicitly.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder.container = convertView.findViewById(R.id.item_ranklist_container);
			holder.imgHead = (ImageView)convertView.findViewById(R.id.item_ranklist_head);
			holder.imgRank = (ImageView)convertView.findViewById(R.id.item_ranklist_photo);
			holder.textRank = (TextView)convertView.findViewById(R.id.item_ranklist_rank);
			holder.textName = (TextView)convertView.findViewById(R.id.item_ranklist_name);
			holder.textInfo = (TextView)convertView.findViewById(R.id.item_ranklist_info);
			holder.textPoint = (TextView)convertView.findViewById(R.id.item_ranklist_point);
			
			mAutoFitProxy.autoFitSize(holder.imgRank, 120, 120, true);
			mAutoFitProxy.autoFitSize(holder.imgHead, 186, 186, true);
			mAutoFitProxy.autoFitMargin(holder.imgHead, 104, 26, 40, 26);

			mAutoFitProxy.autoFitMargin(holder.textName, 0, 60, 0, 0);
			mAutoFitProxy.autoFitMargin(holder.textPoint, 0, 0, 60, 0);
			mAutoFitProxy.autoFitMargin(holder.textRank, 30, 0, 60, 0);
			
			mAutoFitProxy.autoFitTextSize(holder.textRank, 42f);
			mAutoFitProxy.autoFitTextSize(holder.textName, 42f);
			mAutoFitProxy.autoFitTextSize(holder.textInfo, 32f);
			mAutoFitProxy.autoFitTextSize(holder.textPoint, 42f);
			
			mAutoFitProxy.autoFitMaxWidth(holder.textName, 500);
			
			mAutoFitProxy.autoFitHeight(holder.container, 236);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		FateInfo info = mFateInfos.get(position);
		User user = info.getUser();
		
		UserProfile profile = user.getUserProfile();
		
		int rank = info.getFateRank();
		// Each bind starts with the rank image shown and the rank text hidden, because a recycled
		// row may carry the opposite state.
		holder.imgRank.setVisibility(View.VISIBLE);
		holder.textRank.setVisibility(View.INVISIBLE);
		int fateScore = info.getFateScore();
		// A score of -1 shows NotPlayed, clears the rank image and leaves the rank text hidden, so
		// no rank appears. Rank 2 with score 50 shows the second medal and "50". Rank 7 hides the
		// image and shows the text "7".
		if(fateScore == -1){
			holder.textPoint.setText(mContext.getString(R.string.NotPlayed));
			holder.imgRank.setImageBitmap(null);
		}else{
			holder.textRank.setText(""+rank);
			holder.textPoint.setText(""+fateScore);
			if(rank == 1){
				holder.imgRank.setImageResource(R.drawable.ic_number1);
			}else if(rank == 2){
				holder.imgRank.setImageResource(R.drawable.ic_number2);
			}else if(rank == 3){
				holder.imgRank.setImageResource(R.drawable.ic_number3);
			}else{
				holder.imgRank.setVisibility(View.INVISIBLE);
				holder.textRank.setVisibility(View.VISIBLE);
			}
		} 
		
		// The main head photo is set to 150 by 150 before its URL is read and passed to
		// Utils.showImageUrl.
		Photo photo = profile.getMainHeadPhoto();
		photo.setWidth(150);
		photo.setHeight(150);
		String url = photo.getImgurl();
		Utils.showImageUrl(url, holder.imgHead);
		
		holder.textName.setText(StringUtil.getNickName(mContext, profile.getNickname()));
		holder.textInfo.setText(StringUtil.getBaseInfo(mContext, profile.getRole(), profile.getAge(), profile.getHeight(), profile.getWeight()));
		
		// highlight the current user's own row
		if(mSelfRank != Fate.UNKNOW && mSelfRank == rank){
			// The match checks rank only, so a not-played row with an equal rank is also tinted.
			// Setting white in the other branch clears a tint left on a recycled row.
			holder.container.setBackgroundColor(0xfffdf9ef);
		}else{
			holder.container.setBackgroundColor(0xffffffff);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views found once at inflation.
	 */
	static class ViewHolder{
		View container;
		ImageView imgHead;
		ImageView imgRank;
		TextView textRank;
		TextView textName;
		TextView textInfo;
		TextView textPoint;
	}

}
