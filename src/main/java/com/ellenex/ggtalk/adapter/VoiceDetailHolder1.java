/*
 * Binds one TopicCommentInfo to the views of a voice-detail row, looking the views up once in the
 * constructor from the given convertView. initData stores the comment and its position, then
 * setData fills the row in a fixed order: location, text with an optional reply prefix, author
 * info, time, pinned label, audio player, image area, flower senders and gap. setNeedTop and
 * setNeedGap only take effect if called before initData, because only setData reads them. Taps on
 * names, avatars, photos and the flower sender open other screens, which casts mContext to
 * FragmentActivity or Activity.
 */
package com.ellenex.ggtalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.AudioMsg;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.ggtalk.ui.common.DataAlreadyHaveListActivity;
import com.ellenex.ggtalk.ui.voice.VoicePicLookFragment;
import com.ellenex.ggtalk.ui.voice.VoicePlayerProxy;
import com.ellenex.ggtalk.view.RoundedImageView;
import com.ellenex.ggtalk.view.TextViewFixTouchConsume;
import com.ellenex.ggtalk.view.VoiceBgColorDrawable;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.SkipUtils;
import com.ellenex.util.StringUtil;
import com.ellenex.util.TextUtil;
import com.ellenex.util.ThemeManager;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VoiceDetailHolder1 {
	public Context mContext;
	public View headRoot;
	public RoundedImageView imgHead;
	
	public View mViewMedia;
	public ImageView mImgPhoto;
	public ImageView mImgBg;
	public Animation mAnimRotate;

	public View mViewPlayer;
	/**
	 * The proxy wraps mViewPlayer; setSoundView resets and drives its play, stop and progress
	 * states on every bind.
	 */
	public VoicePlayerProxy mVoicePlayerProxy;
	public ImageView mImgSender;
	public TextView mTextFans;
	public View mViewGap;

	public TextView textName;
	public TextViewFixTouchConsume textContent;
	public TextView textShare;
	public ImageView mImgFresh;
	public ImageView mImgVip;
	public TextView textFlower;
	public ImageView imgMore;
	public TextView mTextTime;
	public TextView mTextLoc;
	public TextView mTextStick;

	public View layoutMore;
	public View mViewComment;
	public TextView textComment;

	/**
	 * Every set* method reads this field, so initData must run before any of them is called
	 * directly.
	 */
	public TopicCommentInfo mCommentInfo;
	private int mPosition;
	private AutoFitProxy mAutoFitProxy;
	private DisplayImageOptions mDefaultOptions;

	private boolean mNeedTop = true;
	private boolean mNeedGap = true;

	public VoiceDetailHolder1(Context context, View convertView, ThemeManager themeManager,
			AutoFitProxy fitProxy, DisplayImageOptions options) {
		mAutoFitProxy = fitProxy;
		mContext = context;
		mDefaultOptions = options;

		imgHead = (RoundedImageView) convertView.findViewById(R.id.voice_detail_headphoto);

		mViewMedia = convertView.findViewById(R.id.voice_detail_mediaroot);
		mImgPhoto = (ImageView) convertView.findViewById(R.id.voice_detail_smallbg);
		mImgBg = (ImageView) convertView.findViewById(R.id.voice_detail_mediabg);
		// Loaded once per holder and reused; setSoundView clears it at the start of each bind so a
		// recycled row stops spinning.
		mAnimRotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_self_clockwise);

		mViewPlayer = convertView.findViewById(R.id.voice_detail_player);
		mVoicePlayerProxy = new VoicePlayerProxy(mContext, mViewPlayer);
		mImgSender = (ImageView) convertView.findViewById(R.id.voice_detail_sender);
		mTextFans = (TextView) convertView.findViewById(R.id.voice_detail_flower);
		mViewGap = convertView.findViewById(R.id.voice_detail_gap);

		textName = (TextView) convertView.findViewById(R.id.voice_detail_name);
		textContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.voice_detail_content);
		mTextTime = (TextView) convertView.findViewById(R.id.voice_detail_time);
		mTextLoc = (TextView) convertView.findViewById(R.id.voice_detail_location);
		mTextStick = (TextView) convertView.findViewById(R.id.voice_detail_stick);
		mImgFresh = (ImageView) convertView.findViewById(R.id.voice_detail_fresh);
		mImgVip = (ImageView) convertView.findViewById(R.id.voice_detail_vip);

		mViewComment = convertView.findViewById(R.id.voice_detail_commentroot);

	}

	public void setNeedTop(boolean need) {
		mNeedTop = need;
	}

	public void setNeedGap(boolean need) {
		mNeedGap = need;
	}

	public void initData(TopicCommentInfo info, int position) {
		mCommentInfo = info;
		mPosition = position;
		setData();
	}
	/**
	 * INVISIBLE, not GONE, keeps the label's space in the layout when there is no address.
	 */
	public void setTextLoc(){
		if(StringUtil.isEmpty(mCommentInfo.getAddress())){
			mTextLoc.setVisibility(View.INVISIBLE);
		}else{
			mTextLoc.setVisibility(View.VISIBLE);
			mTextLoc.setText(mCommentInfo.getAddress());
		}
	}

	public void setContent() {
		Spannable spanNickName = null;
		int type = mCommentInfo.getCommentObjType();
		if (type == TopicCommentInfo.COMMENT_COMMENT) {
			User user = mCommentInfo.getCommentator();
			if (user != null) {
				String strReply = mContext.getString(R.string.Reply);
				String strPre = "@" + user.getUserProfile().getNickname() + ":";
				if (mCommentInfo.getObjSecret()) {
					strPre = "@" + mContext.getString(R.string.AnonymousUser) + ":";
				}
				// The length is taken before the Reply string is prepended, so the span range
				// covers exactly the "@name:" part.
				int length = strPre.length();
				strPre = strReply + strPre;

				spanNickName = TextUtil.getColorSpannable(mContext.getResources().getColor(R.color.voice_text_hightlight1),
						mContext.getResources().getColor(R.color.voice_text_hightlight), strPre,
						strReply.length(), strReply.length() + length);
				// An anonymous reply target gets the color only, with no click span.
				if (!mCommentInfo.getObjSecret()) {
					ClickUserSpan clickUserSpan = new ClickUserSpan(user);
					spanNickName.setSpan(clickUserSpan, strReply.length(), strReply.length() + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

			}
			// The body is put on the view first because getSpanString reads it back from
			// textContent; the leading space separates it from the prefix after concat.
			textContent.setText(" " + mCommentInfo.getText());
		} else {
			textContent.setText(mCommentInfo.getText());
		}
		CharSequence text = TextUtil.getSpanString(mContext, textContent.getText(), R.color.info_text_0);

		CharSequence result;
		if (spanNickName == null) {
			result = text;
		} else {
			result = TextUtils.concat(spanNickName, text);
		}

		// A row with neither prefix nor text hides the content view entirely.
		if (result == null || result.length() <= 0) {
			textContent.setVisibility(View.GONE);
		} else {
			textContent.setText(result);
			textContent.setVisibility(View.VISIBLE);
		}
		// This movement method is what lets the ClickUserSpan in the text receive taps.
		textContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
	}

	/**
	 * A span that paints in the paint's link color without an underline, and opens the given
	 * user's page through SkipUtils on tap.
	 */
	private class ClickUserSpan extends ClickableSpan {
		private User mUser;

		public ClickUserSpan(User user) {
			mUser = user;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			SkipUtils.startOtherActicity(mContext,mUser);
		}

	}

	/**
	 * Only the first photo is shown. With sound, the background gets a blurred variant and the
	 * thumbnail a square one, and the thumbnail takes taps. Without sound, the background shows
	 * the original and takes taps. The other view's listener is cleared, so a recycled row keeps
	 * no stale handler.
	 */
	public void setMediaView() {
		final ArrayList<Photo> photos = mCommentInfo.getImages();
		AudioMsg audioMsg = mCommentInfo.getAudio();
		String soundId = audioMsg.getFileId();
		boolean hasSound = true;
		// Same no-sound test as setSoundView: an empty file id or a zero duration.
		if (StringUtil.isEmpty(soundId) || audioMsg.getDuration() == 0) {
			hasSound = false;
		}

		if (photos != null && photos.size() > 0) {
			mViewMedia.setVisibility(View.VISIBLE);
			final Photo photo = photos.get(0);
			photo.setWidth(1);
			mImgBg.setImageDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.voicedetail_imgbg)));
			mImgBg.setImageDrawable(VoiceBgColorDrawable.getInstance());
			View viewClick;
			if (hasSound) {
				mImgBg.setOnClickListener(null);
				mImgPhoto.setVisibility(View.VISIBLE);
				viewClick = mImgPhoto;
				// Each variant is asked for by appending an extra query parameter to the photo's
				// URL.
				String urlBlur = photo.getImgurl() + "&blur=true";
				String urlSquare = photo.getImgurl() + "&square=true";
				Utils.showVoicePhotoImageUrl(urlBlur, mImgBg, Utils.getDisplayImageOptions());
				Utils.showVoicePhotoImageUrl(urlSquare, mImgPhoto, mDefaultOptions);
			} else {
				mImgPhoto.setOnClickListener(null);
				String urlOriginal = photo.getImgurl() + "&original=true";
				Utils.showVoicePhotoImageUrl(urlOriginal, mImgBg, Utils.getDisplayImageOptions());
				mImgPhoto.setVisibility(View.GONE);
				viewClick = mImgBg;
			}
			viewClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Repeated fast taps are ignored. Any exception from showing the fragment,
					// including a failed cast of mContext, is printed and swallowed.
					if(!Utils.isFastRepeatClick()){
						VoicePicLookFragment frag = VoicePicLookFragment.newInstance(photo);
						try {
							frag.show(((FragmentActivity)mContext).getSupportFragmentManager(), "VoicePicLookFragment");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			mViewMedia.setVisibility(View.GONE);
		}
	}

	public void setInfoView(final User user) {
		// An anonymous author gets a fixed drawable as avatar and the anonymous name. The badges
		// are hidden, the avatar listener is removed, and all four compound drawables on the name
		// are cleared through the fit proxy.
		if (mCommentInfo.getIsSecret()) {
			String url2 = "drawable://2130838048";
			ImageLoader.getInstance().displayImage(url2, imgHead);
			textName.setText(mContext.getString(R.string.AnonymousUser));
			imgHead.setOnClickListener(null);
			mImgVip.setVisibility(View.GONE);
			mImgFresh.setVisibility(View.GONE);
			mAutoFitProxy.autoFitCompundDrawable(textName, 0, 0, 0, 0);
		} else {
			if(user != null){
				mImgVip.setVisibility(Utils.getVipVisiable1(user.getAccount().getAccountType()));
				Photo headPhoto = user.getUserProfile().getMainHeadPhoto();
				// The size is set on the Photo before getImgurl is read for display.
				headPhoto.setWidth(150);
				headPhoto.setHeight(150);
				textName.setText(user.getUserProfile().getNickname());
				Utils.showImageUrl(headPhoto.getImgurl(), imgHead);
				mImgFresh.setVisibility(Utils.getFreshVisiable(user.getUserProfile().getFreshBeautyManFlag()));

				imgHead.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SkipUtils.startOtherActicity(mContext, user);
					}
				});
			}

		}

	}

	public void setSoundView() {
		// The player is first reset to stopped, with the rotation cleared, so each bind starts
		// from the same state before the audio status is applied.
		mVoicePlayerProxy.showStop();
		mImgPhoto.clearAnimation();

		AudioMsg audioMsg = mCommentInfo.getAudio();
		String soundId = audioMsg.getFileId();
		if (StringUtil.isEmpty(soundId) || audioMsg.getDuration() == 0) {
			mViewPlayer.setVisibility(View.GONE);
		} else {
			mViewPlayer.setVisibility(View.VISIBLE);
			mVoicePlayerProxy.hideProgress();
			// Status 3 shows the progress indicator, and status 10 spins the photo and shows the
			// play state. Any other status keeps the reset state with progress hidden.
			if (audioMsg.getStatus() == 3) {
				mVoicePlayerProxy.showProgress();
			} else if (audioMsg.getStatus() == 10) {
				mImgPhoto.startAnimation(mAnimRotate);
				mVoicePlayerProxy.showPlay();
			} else if (audioMsg.getStatus() == 1) {
			}
			// The shown duration is capped at 99, so 120 displays as 99 while 45 stays 45.
			int duration = audioMsg.getDuration();
			if (duration > 99) {
				duration = 99;
			}
			mVoicePlayerProxy.setDuration(duration);
		}
	}

	/**
	 * Fills the row from mCommentInfo. The author shown is the comment's creator, not the
	 * commentator used for the reply prefix.
	 */
	private void setData() {
		setTextLoc();
		setContent();
		User user = mCommentInfo.getCreator();
		setInfoView(user);
		mTextTime.setText(StringUtil.getChatTime(mContext.getResources(), mCommentInfo.getCommentTime()));

		// When mNeedTop is false the pinned label is hidden whatever getIsTop returns.
		if(mNeedTop) {
			mTextStick.setVisibility(Utils.getTopVisiable(mCommentInfo.getIsTop()));
		}
		else {
			mTextStick.setVisibility(View.INVISIBLE);
		}

		setSoundView();
		setMediaView();
		setSendFlowerList();
		
		if(mNeedGap) {
			mViewGap.setVisibility(View.VISIBLE);
		}
		else {
			mViewGap.setVisibility(View.GONE);
		}
	}

	/**
	 * The list must not be null, since size() is called on it directly. The count shown comes from
	 * getFlowerNum rather than from the list size, and only the first sender's avatar is drawn.
	 */
	public void setSendFlowerList() {
		final ArrayList<User> list = mCommentInfo.getFlowerSenderList();
		int size = list.size();
		if (size == 0) {
			mTextFans.setVisibility(View.GONE);
			mImgSender.setVisibility(View.GONE);
		} else {
			mTextFans.setVisibility(View.VISIBLE);
			mTextFans.setText("" + mCommentInfo.getFlowerNum());
			User user = list.get(0);
			// Visibility and the listener are set only when the first user and its profile are
			// non-null; otherwise mImgSender keeps whatever state the recycled row had.
			if(user != null){
				UserProfile profile = user.getUserProfile();
				if(profile != null){
					Photo photo = profile.getMainHeadPhoto();
					if(photo != null){
						photo.setWidth(150);
						photo.setHeight(150);
						String url = photo.getImgurl();
						Utils.showImageUrl(url, mImgSender);
					}
					mImgSender.setVisibility(View.VISIBLE);
					mImgSender.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens DataAlreadyHaveListActivity with type 1 and the whole sender
							// list as "data". The slide transition that follows requires mContext
							// to be an Activity.
							Intent intentSender = new Intent(mContext,DataAlreadyHaveListActivity.class);
							intentSender.putExtra("type", 1);
							intentSender.putParcelableArrayListExtra("data",list);
							mContext.startActivity(intentSender);
							((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					});
				}
			}					
		}

	}

	/**
	 * Returns the play view held by the player proxy, so callers can reach the play button
	 * directly.
	 */
	public ImageView getPlayView() {
		return mVoicePlayerProxy.getPlayView();
	}
}
