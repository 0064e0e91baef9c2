/*
 * Reuses VoiceDetailAdapter's inflater, theme, sizing, image options, data list, callback and
 * delete listener to show a list of comments, each with the topic it belongs to. Each row builds a
 * VoiceMyCommentHolder once, then on every bind fills it from the comment and fills its embedded
 * SearchDataHolder with the topic found by comment id. The topic comes from the given User when
 * one is set, otherwise from TopicManager. Taps on sound, more, flower and comment are sent to the
 * base callback or the more menu.
 */
package com.ellenex.ggtalk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.audio.Player;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.ui.voice.SearchDataHolder;
import com.ellenex.ggtalk.ui.voice.VoiceMyCommentHolder;
import com.ellenex.util.Toasts;
import com.ellenex.util.VoiceUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class VoiceMyCommentAdapter extends VoiceDetailAdapter {

	/**
	 * The shared TopicManager singleton, used for topic lookups only when mUser is null.
	 */
	private TopicManager mTopicManager = TopicManager.shareInstance();
	/**
	 * When not null, topics are looked up in this user's comment-topic data instead of
	 * TopicManager.
	 */
	private User mUser;
	
	public VoiceMyCommentAdapter(Context context, TopicInfo topicInfo, ArrayList<TopicCommentInfo> datas, ExecutorService executorService, Player player, User user) {
		super(context, topicInfo, datas, executorService, player);
		
		mUser = user;
	}

	/**
	 * Passed to each row's topic holder at bind time, so rows bound before it is set keep the old
	 * value until they are bound again.
	 */
	private SearchDataHolder.Callback mTopicCallback;
	public void setSearchDataCallback(SearchDataHolder.Callback cb) {
		mTopicCallback = cb;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoiceMyCommentHolder holder = null;
		// The holder and its sizing are built only for newly inflated rows; reused rows take it
		// back from the tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_voice_mycomment, null);
			holder = new VoiceMyCommentHolder(mContext, convertView, mThemeManager, mAutoFitProxy, mDisplayImageOptions);
			convertView.setTag(holder);
		}else{
			holder = (VoiceMyCommentHolder)convertView.getTag();
		}
		final TopicCommentInfo info =  mListData.get(position);
		holder.initData(info, position);
		
		SearchDataHolder topicHolder = holder.mTopicHolder;
		// Only the first row shows the gap view above its topic block.
		if(position == 0){
			topicHolder.mViewGap.setVisibility(View.VISIBLE);
		}else{
			topicHolder.mViewGap.setVisibility(View.GONE);
		}
		TopicInfo tif;
		if (this.mUser != null) {
			tif = mUser.getUserCommentTopic(info.getCommentId());
		}else {
			tif = mTopicManager.getMyCommentTopic(info.getCommentId());
		}
		topicHolder.setData(tif, "", position);
		topicHolder.setCallback(mTopicCallback);
		
		//播放声音
		holder.imgSound.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(mCallback != null){
					mCallback.onPlayAudio(info, position);
				}
			}
		});
		
		//更多点击
		final VoiceMyCommentHolder holder1 = holder;
		// Final copies let the anonymous listener below use the holder and topic found for this
		// bind.
		final TopicInfo info1 = tif;
		holder.layoutMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu gets the topic, the comment and the base class's delete listener.
				VoiceUtils.showMoreMenu(mContext, holder1.layoutMore, info1, info, mDeleteListener);
			}
		});
		
		//鲜花
		holder.textFlower.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				User crateUser = info.getCreator();
				User user = UserManager.shareInstance().getCurrentLoginUser();
				// Both the comment's creator and a logged-in user are needed; if either is
				// missing, the FlowerFailure toast is shown.
				if(user != null && crateUser != null){
					long userid = crateUser.getAccount().getUserid();
					long userid2 = user.getAccount().getUserid();
					// Equal ids, such as 42 and 42, mean the comment is the user's own, so the
					// FlowerFailed toast is shown and no flower is sent.
					if(userid == userid2){
						//不能给自己赠送鲜花
						Toasts.showToast(mContext, R.string.FlowerFailed, Toast.LENGTH_SHORT);
					}else{
						if(mCallback != null){
							mCallback.onSendFlower(info);
						}
					}
					
				}else{
					Toasts.showToast(mContext, R.string.FlowerFailure, Toast.LENGTH_SHORT);
				}				
			}
		});
		
		//评论
		holder.textComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCallback != null){
					mCallback.onChildComment(info);
				}
			}
		});
		
    	
		return convertView;
	}
}
