/*
 * Feeds a RecyclerView of voice topics in which row 0 is always a search row and every other row
 * takes its view type from its own item's getType. onCreateViewHolder inflates the hot, normal or
 * search layout for that type, and onBindViewHolder fills it with title, reader count, optional
 * text and an optional audio block. Hot rows also load a square background image, and normal rows
 * can carry a second topic taken from getNextItem. Taps go back through the Callback given to
 * setCallback; holders get the callback value current at creation, while bind-time listeners read
 * mCallback when clicked.
 */
package com.ellenex.ggtalk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.AudioMsg;
import com.ellenex.ggtalk.ui.model.VoiceTopicItem;
import com.ellenex.ggtalk.ui.voice.VoiceImageAware;
import com.ellenex.ggtalk.ui.voice.viewholder.HotVoiceHolder;
import com.ellenex.ggtalk.ui.voice.viewholder.NormalVoiceHolder;
import com.ellenex.ggtalk.ui.voice.viewholder.SearchHolder;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.StringUtil;
import com.ellenex.util.Utils;
import com.ellenex.util.VoiceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class VoiceMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * View type codes. Rows after the first must return one of these from getType; 0 or any other
	 * value falls to the default branches, which create and bind nothing.
	 */
	public final static int TYPE_VOICE_HOT = 1;
	public final static int TYPE_VOICE_NORMAL = 2;
	public final static int TYPE_VOICE_SEARCH = 3;
	public final static int TYPE_VOICE_UNKOWN = 0;
	
	/**
	 * Bind-time listeners pass the adapter position the row was bound with; the second topic of a
	 * normal row uses position + 1 for onItemClick.
	 */
	public static interface Callback {
		void onItemHead(int position, VoiceTopicItem topic);
		void onItemClick(int position, VoiceTopicItem topic);
		void onSoundPlay(int position, VoiceTopicItem topic);
	}
	/**
	 * Read when a click happens, not when the listener is made, so a null value makes those taps
	 * do nothing.
	 */
	private Callback mCallback;
	private ExecutorService mExecutorService;
	public void setCallback(Callback cb) {
		mCallback = cb;
	}
	
	/**
	 * Kept by reference and counted whole by getItemCount, including the entry at index 0 that
	 * sits under the search row.
	 */
	private ArrayList<VoiceTopicItem> mListTopic;
	private Activity mContext;
	
	/**
	 * Screen width from ScreenUtil, used for both sides of the background target size, so hot
	 * backgrounds are requested as a square.
	 */
	private int mWidth = 0;
	/**
	 * Options built around bg_voice_hot, the same drawable used as the fallback URL when a topic
	 * has no background.
	 */
	private DisplayImageOptions mDefaultOptionsHot;//默认的图片配置
	private ViewFlipper mCurrentFlipper;
	
	/**
	 * Needs an Activity rather than a plain Context because the screen width is read through its
	 * window manager.
	 */
	public VoiceMainAdapter(Activity context, ArrayList<VoiceTopicItem> list, ExecutorService exService){
		super();
		mContext = context;
		mListTopic = list;
		mExecutorService = exService;
		mDefaultOptionsHot = Utils.getDisplayImageOptions(R.drawable.bg_voice_hot);
		mWidth = ScreenUtil.getScreenWidth(context.getWindowManager());
	}
	
	
	@Override
	public int getItemCount() {
		return mListTopic.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Example: position 0 gives TYPE_VOICE_SEARCH whatever the item is; position 5 gives
		// mListTopic.get(5).getType().
		int type = TYPE_VOICE_UNKOWN;
		if(position == 0){
			type = TYPE_VOICE_SEARCH;
		}else{
			VoiceTopicItem vt = mListTopic.get(position);
			type = vt.getType();
		}
		return type;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Worked out again from the position so the cast below matches the holder type that
		// onCreateViewHolder built for this row.
		int type = getItemViewType(position);
		// Read even for position 0, where the search case ignores it.
		final VoiceTopicItem info = mListTopic.get(position);
		
		switch (type) {
		case TYPE_VOICE_HOT:
			long t1 = System.currentTimeMillis();
			
			HotVoiceHolder hotHolder = (HotVoiceHolder)holder;
			// A recycled holder may still be flipping for an earlier item, so the animation is
			// reset here; only status 10 starts it again.
			VoiceUtils.resetFlipper(hotHolder.mFlipperSound);
			
			//声音部分
			{
				final AudioMsg audio = info.getAudioMsg();
				// The audio block shows only when there is an AudioMsg with a non-empty file id;
				// otherwise it is hidden.
				if (audio != null && !StringUtil.isEmpty(audio.getFileId())) {
					hotHolder.showSoundView();
					int duration = audio.getDuration();
					// The label is capped at 99, so a 150-second clip shows as 99''.
					if (duration > 99) duration = 99;
					hotHolder.mTextSound.setText(duration + "''");
					// Hidden first, then shown only for status 3, so a recycled row never keeps a
					// spinner from its last item.
					hotHolder.mProgressSound.setVisibility(View.INVISIBLE);
					if (audio.getStatus() == 3) {//发送中
						hotHolder.mProgressSound.setVisibility(View.VISIBLE);
					}else if (audio.getStatus() == 10){//播放中
						hotHolder.mFlipperSound.startFlipping();
					}

					// Gets the uncapped duration, such as 150''; the hasUser branch below replaces
					// it with the creation time.
					hotHolder.mTextTime.setText(audio.getDuration()+"''");
					hotHolder.mImgSound.setOnClickListener(new View.OnClickListener() {
		            	public void onClick(View view) {
		            		
		            		// isFastRepeatClick drops quick repeat taps before they reach the
		            		// callback.
		            		if (Utils.isFastRepeatClick()) return;
		            		if (mCallback != null) {
		            			mCallback.onSoundPlay(position, info);	
		            		}
		            	}
		            });
					
				}else {
					hotHolder.hideSoundView();
				}				
			}
			//内容部分
			{
				String content = info.getContent();
				// Null or empty content sets the text view to GONE so it takes no space in the
				// row.
				if (content != null && content.length() > 0) {
					hotHolder.mTextContent.setText(content);
					hotHolder.mTextContent.setVisibility(View.VISIBLE);
					
				}else {
					hotHolder.mTextContent.setVisibility(View.GONE);
				}
			}
			
			hotHolder.mTextTitle.setText(info.getTitle());
			hotHolder.mTextReadNum.setText(info.getReaderNum());
			
            String url = info.getBgUrl();
            if (url == null || url.equals("")) {
            	url = "drawable://" + R.drawable.bg_voice_hot;
            }
            ImageView img = hotHolder.mImgBg;
            
            // With a screen width of 1080 this asks the loader for a 1080 x 1080 image for the
            // background view.
            VoiceImageAware vImageAware = new VoiceImageAware(img, new ImageSize(mWidth, mWidth));
            ImageLoader.getInstance().displayImage(url, vImageAware, mDefaultOptionsHot, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                	
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                	
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                	// Only logs the decoded bitmap size; the other loading events do nothing.
                	Log.i("bitmap", "w--" + loadedImage.getWidth() + " h-" + loadedImage.getHeight());
                	
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
			
			// Every field in the else branch is cleared, so a recycled row shows no user data left
			// from a topic that had one.
			boolean hasUser = info.isHasComment();
			if (hasUser) {
				hotHolder.mTextLocation.setText(info.getAddress());
				hotHolder.mTextNickName.setText(info.getNickName());
				hotHolder.mTextTime.setText(info.getCreateTime());
				hotHolder.setBuleVShow(info.getBuleV());
				// getVip and getFresh return view visibility values that go straight to
				// setVisibility.
				hotHolder.mImgVip.setVisibility(info.getVip());//设置vip
				hotHolder.mImgFresh.setVisibility(info.getFresh());
				hotHolder.mImgHeadPhoto.setVisibility(View.VISIBLE);//头像 1.设置可见性
				hotHolder.mImgHeadPhoto.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	if (Utils.isFastRepeatClick()) return;
			        		if (mCallback != null) {
			        			mCallback.onItemHead(position, info);
			        		}
			            }
			        });		
				
				ImageLoader.getInstance().displayImage(info.getHeadUrl(), hotHolder.mImgHeadPhoto);
			}else {
				hotHolder.mTextLocation.setText("");
				hotHolder.mTextNickName.setText("");
				hotHolder.mTextTime.setText("");
				hotHolder.mImgVip.setVisibility(View.INVISIBLE);//vip
				hotHolder.mImgFresh.setVisibility(View.INVISIBLE);//new
				hotHolder.setBuleVShow(false);
				// INVISIBLE rather than GONE keeps the avatar's space so the row layout does not
				// shift.
				hotHolder.mImgHeadPhoto.setVisibility(View.INVISIBLE);//头像 2.设置不可见
			}
			hotHolder.mView.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View view) {
		        		if (Utils.isFastRepeatClick()) return;
		        		if (mCallback != null) {
		        			mCallback.onItemClick(position, info);
		        		}
		        	}
            });
			// Logs how many milliseconds this hot row took to bind, counted from t1.
			Log.i("tag", "time:" + (System.currentTimeMillis() - t1));
			break;
			
		case TYPE_VOICE_NORMAL:
			
			long t2 = System.currentTimeMillis();
			NormalVoiceHolder  normalHolder = (NormalVoiceHolder)holder;
			{
				

				normalHolder.mTextTitle1.setText(info.getTitle());
				normalHolder.mTextReadNum1.setText(info.getReaderNum());

				// Reset for the same reason as the hot row: recycled flippers may still be
				// running.
				VoiceUtils.resetFlipper(normalHolder.mFlipperSound1);
				
				AudioMsg audio = info.getAudioMsg();
				if (audio != null && !StringUtil.isEmpty(audio.getFileId())) {
					normalHolder.showSoundView1();
					// Uses the same cap and status rules as the hot branch, through the shared
					// helper.
					setSoundViewStatus(audio, normalHolder.mTextSound1, normalHolder.mProgressSound1, normalHolder.mFlipperSound1,normalHolder.mImgSound1);
					normalHolder.mImgSound1.setOnClickListener(new View.OnClickListener() {
		            	public void onClick(View view) {
		            		
		            		if (Utils.isFastRepeatClick()) return;
		            		if (mCallback != null) {
		            			mCallback.onSoundPlay(position, info);	
		            		}
		            	}
		            });
				}else {
					normalHolder.hideSoundView1();
				}	
				
				//内容部分
				{
					String content = info.getContent();
					if (content != null && content.length() > 0) {
						normalHolder.mTextContent1.setText(content);
						normalHolder.mTextContent1.setVisibility(View.VISIBLE);
						
					}else {
						normalHolder.mTextContent1.setVisibility(View.GONE);
					}
				}
				
				normalHolder.mView1.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View view) {
		        		if (Utils.isFastRepeatClick()) return;
		        		if (mCallback != null) {
		        			mCallback.onItemClick(position, info);
		        		}
		        	}
	            });
				
				// The second slot is filled from getNextItem only when isHasNext is true;
				// otherwise its views are cleared.
				boolean hasNext = info.isHasNext();
				if (hasNext) {
					final VoiceTopicItem info1 = info.getNextItem();

					normalHolder.mTextReadNum2.setText(info1.getReaderNum());
					normalHolder.mTextTitle2.setText(info1.getTitle());
					
					VoiceUtils.resetFlipper(normalHolder.mFlipperSound2);
					AudioMsg audio1 = info1.getAudioMsg();
					if (audio1 != null && !StringUtil.isEmpty(audio1.getFileId())) {
						normalHolder.showSoundView2();
						setSoundViewStatus(audio1, normalHolder.mTextSound2, normalHolder.mProgressSound2, normalHolder.mFlipperSound2,normalHolder.mImgSound2);
						normalHolder.mImgSound2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
												
								if (Utils.isFastRepeatClick()) return;
								if (mCallback != null) {
									// The sound tap passes the row's own position with the second
									// topic, while its item tap below passes position + 1.
									mCallback.onSoundPlay(position, info1);
					            }
					    }
					 });
					}else {
						normalHolder.hideSoundView2();
					}	
					
					//内容部分
					{
						String content1 = info1.getContent();
						if (content1 != null && content1.length() > 0) {
							normalHolder.mTextContent2.setText(content1);
							normalHolder.mTextContent2.setVisibility(View.VISIBLE);
							
						}else {
							normalHolder.mTextContent2.setVisibility(View.GONE);
						}
					}
					
					normalHolder.mView2.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View view) {
		        			if (Utils.isFastRepeatClick()) return;
		        			if (mCallback != null) {
		        				// Example: in the row bound at position 4, tapping the second
		        				// topic reports position 5.
		        				mCallback.onItemClick(position + 1, info1);
		        			}
		        		}
		        	});
					
				}
				else {
					// The listener is removed so a recycled row cannot report a topic it no longer
					// shows.
					normalHolder.hideSoundView2();
					
					normalHolder.mTextReadNum2.setText("");
					normalHolder.mTextTitle2.setText("");
					normalHolder.mTextContent2.setText("");
					normalHolder.mView2.setOnClickListener(null);
				}
			}
			
			break;
			
		// Nothing is bound here; SearchHolder gets its context and callback when it is built.
		case TYPE_VOICE_SEARCH:
			
			break;
		default:
			break;
		}	
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		RecyclerView.ViewHolder holder = null;
		switch (type) {
		case TYPE_VOICE_HOT:
			// The parent is passed only for layout params and attach is false, because
			// RecyclerView adds the view itself.
			holder = new HotVoiceHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_voice_hot, parent, false), mCallback);
			break;
			
		case TYPE_VOICE_NORMAL:
			holder = new NormalVoiceHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_voice_normal, parent, false), mCallback);
			break;
			
		case TYPE_VOICE_SEARCH:
			holder = new SearchHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.view_search, parent, false), mCallback);
			break;
		default:
			break;
		}
		
		return holder;
	}
		
	/**
	 * Shared by both normal slots; audio must be non-null. The cap, the spinner reset and the
	 * status checks match the hot branch.
	 */
	private void setSoundViewStatus(AudioMsg audio, TextView textDuration, ProgressBar progress, ViewFlipper flipper, ImageView imgSound) {
		
		int duration = audio.getDuration();
		if (duration > 99) duration = 99;
		textDuration.setText(duration + "''");
		progress.setVisibility(View.INVISIBLE);
		if (audio.getStatus() == 3) {//发送中
			progress.setVisibility(View.VISIBLE);
		}else if (audio.getStatus() == 10){//播放中
			flipper.startFlipping();
		}
	}
}
