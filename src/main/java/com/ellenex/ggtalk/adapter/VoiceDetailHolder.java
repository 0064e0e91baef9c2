/*
 * Binds one TopicCommentInfo voice comment to a fixed set of views: the author header, text with
 * an optional reply prefix, location, time, top badge, audio bar, first photo and a horizontal row
 * of flower senders. The constructor looks up every view once, applies theme drawables and
 * registers sizes, paddings and margins with AutoFitProxy. Each later bind goes through initData,
 * which stores the comment and calls setData to refill every part in turn. The public set methods
 * read mCommentInfo, so initData must run before any of them is called directly.
 */
package com.ellenex.ggtalk.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.AudioMsg;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.ui.voice.VoicePicLookFragment;
import com.ellenex.ggtalk.view.RoundedImageView;
import com.ellenex.ggtalk.view.TextViewFixTouchConsume;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.SkipUtils;
import com.ellenex.util.StringUtil;
import com.ellenex.util.TextUtil;
import com.ellenex.util.ThemeManager;
import com.ellenex.util.Utils;
import com.ellenex.util.VoiceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VoiceDetailHolder {

	public TextView textLoc;

	public TextViewFixTouchConsume textContent;

	public Context mContext;

	public TextView textSound;

	public ViewFlipper flipperSound;

	public View layoutMore, rootSound;

	public ImageView imgVip;

	public TextView textShare, textFans;

	public View headRoot;

	public TextView textFlower;

	public TextView textComment;

	private int mPosition;

	public RecyclerView recycler;

	public VoiceDetailFansAdapter adapter;

	public TopicCommentInfo mCommentInfo;

	public TextView textTime, textName, textStick;

	/**
	 * Read only in setData, so a change through setNeedTop takes effect at the next initData call;
	 * while true the stick badge follows the comment's top flag.
	 */
	private boolean mNeedTop = true;

	public ImageView imgFresh;

	public RoundedImageView imgHead;

	public ProgressBar progressSound;

	/**
	 * Kept from the constructor so that setSoundView, setAnonyView and setData can resize views
	 * again for each comment.
	 */
	private AutoFitProxy mAutoFitProxy;

	public ImageView imgPhoto;

	/**
	 * Image options passed on to Utils.showVoicePhotoImageUrl for the comment photo only; head
	 * photos go through Utils.showImageUrl without them.
	 */
	private DisplayImageOptions mDefaultOptions;

	public View imgSound;

	public ImageView imgMore;

	public VoiceDetailHolder(Context context, View convertView, ThemeManager themeManager, AutoFitProxy autoFitProxy,
			DisplayImageOptions options) {
		mAutoFitProxy = autoFitProxy;
		mContext = context;
		mDefaultOptions = options;
		headRoot = convertView.findViewById(R.id.voice_detail_headroot);
		imgHead = (RoundedImageView) convertView.findViewById(R.id.voice_detail_headphoto);
		textName = (TextView) convertView.findViewById(R.id.voice_detail_name);
		textContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.voice_detail_content);
		textTime = (TextView) convertView.findViewById(R.id.voice_detail_time);
		textLoc = (TextView) convertView.findViewById(R.id.voice_detail_location);
		textStick = (TextView) convertView.findViewById(R.id.voice_detail_stick);
		imgFresh = (ImageView) convertView.findViewById(R.id.voice_detail_fresh);
		imgVip = (ImageView) convertView.findViewById(R.id.voice_detail_vip);
		rootSound = convertView.findViewById(R.id.voice_detail_soundroot);
		flipperSound = (ViewFlipper) convertView.findViewById(R.id.voice_detail_flipper_sound);
		textSound = (TextView) convertView.findViewById(R.id.voice_detail_text_duration);
		progressSound = (ProgressBar) convertView.findViewById(R.id.voice_detail_progress_sound);
		imgSound = convertView.findViewById(R.id.voice_detail_img_sound);
		imgPhoto = (ImageView) convertView.findViewById(R.id.voice_detail_image);
		layoutMore = convertView.findViewById(R.id.voice_detail_moreroot);
		imgMore = (ImageView) convertView.findViewById(R.id.voice_detail_img_more);
		textShare = (TextView) convertView.findViewById(R.id.voice_detail_text_share);
		textFlower = (TextView) convertView.findViewById(R.id.voice_detail_text_flower);
		textComment = (TextView) convertView.findViewById(R.id.voice_detail_text_comment);
		recycler = (RecyclerView) convertView.findViewById(R.id.voice_detail_recycler_fans);
		textFans = (TextView) convertView.findViewById(R.id.voice_detail_text_fansnum);
		// The fans recycler scrolls sideways, so sender avatars sit in one row whose height is
		// fixed at 100 below.
		LinearLayoutManager manager = new LinearLayoutManager(context);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler.setLayoutManager(manager);

		//set skin
		themeManager.setBackgroundDrawable(textStick, "bg_voicepage_top");
		themeManager.setScrDrawable(imgFresh, "ic_freshguy");
		themeManager.setScrDrawable(imgVip, "ic_find_vip");
		themeManager.setBackgroundDrawable(textFans, "bg_voicepage_head_small");
		// The three null arguments leave the other compound drawable slots empty, so each action
		// text shows only its own icon.
		themeManager.setScrDrawable(textComment, "ic_voicepage_comment", null, null, null);
		themeManager.setScrDrawable(textFlower, "ic_voicepage_flower", null, null, null);
		themeManager.setScrDrawable(textShare, "ic_voicepage_share", null, null, null);

		//set需要自适应字体大小的组件
		autoFitProxy.autoFitTextSize(textName, 42);
		autoFitProxy.autoFitTextSize(textContent, 42);
		autoFitProxy.autoFitTextSize(textTime, 26);
		autoFitProxy.autoFitTextSize(textShare, 32);
		autoFitProxy.autoFitTextSize(textFlower, 32);
		autoFitProxy.autoFitTextSize(textComment, 32);
		autoFitProxy.autoFitTextSize(textStick, 32);
		autoFitProxy.autoFitTextSize(textFans, 32);
		autoFitProxy.autoFitTextSize(textLoc, 32);
		//set需要自适应宽高的
		autoFitProxy.autoFitHeight(textStick, 52);
		autoFitProxy.autoFitWidth(textStick, 104);
		autoFitProxy.autoFitSize(headRoot, 170, 245, true);
		autoFitProxy.autoFitSize(imgHead, 170, 170, true);
		autoFitProxy.autoFitSize(imgVip, 60, 60, true);

		//set 需要自适应宽的
		autoFitProxy.autoFitWidth(imgSound, 700);
		//set 需要自适应高的
		autoFitProxy.autoFitHeight(imgSound, 83);
		autoFitProxy.autoFitMinWidth(textComment, 160);
		autoFitProxy.autoFitWidth(textShare, 160);
		autoFitProxy.autoFitMinWidth(textFlower, 160);
		autoFitProxy.autoFitMinWidth(layoutMore, 160);
		autoFitProxy.autoFitHeight(textShare, 65);
		autoFitProxy.autoFitHeight(textFlower, 65);
		autoFitProxy.autoFitHeight(textComment, 65);
		autoFitProxy.autoFitHeight(layoutMore, 65);
		autoFitProxy.autoFitSize(textFans, 78, 78, true);
		autoFitProxy.autoFitHeight(recycler, 100);
		autoFitProxy.autoFitPadding(textShare, 15, 0, 15, 0);
		autoFitProxy.autoFitPadding(textFlower, 15, 0, 15, 0);
		autoFitProxy.autoFitPadding(textComment, 15, 0, 15, 0);
		autoFitProxy.autoFitCompoundDrawablePadding(textName, 5);//setCompoundDrawablePadding
		//setMargin
		autoFitProxy.autoFitMargin(textFans, 0, 0, 0, 60);
		autoFitProxy.autoFitMargin(recycler, 58, 0, 0, 0);
		autoFitProxy.autoFitMargin(imgVip, 0, -40, 0, 0);
		autoFitProxy.autoFitMargin(textShare, 12, 0, 0, 0);
		autoFitProxy.autoFitMargin(textFlower, 12, 0, 0, 0);
		autoFitProxy.autoFitMargin(textComment, 12, 0, 0, 0);
		// The more row has its own margins on all four sides; the action texts above only get a
		// start margin of 12.
		autoFitProxy.autoFitMargin(layoutMore, 12, 30, 34, 60);
		autoFitProxy.autoFitMargin(textName, 10, 0, 0, 0);
		autoFitProxy.autoFitMargin(textContent, 0, 20, 0, 0);
		autoFitProxy.autoFitMargin(imgPhoto, 0, 20, 0, 0);
		autoFitProxy.autoFitMargin(textLoc, 0, 20, 0, 0);
		autoFitProxy.autoFitMargin(textTime, 0, 0, 34, 0);
		autoFitProxy.autoFitMargin(headRoot, 34, 60, 0, 0);
		autoFitProxy.autoFitMargin(textStick, 0, 25, 0, 0);
		autoFitProxy.autoFitMargin(rootSound, 0, 20, 0, 0);
		autoFitProxy.autoFitMargin(flipperSound, 20, 0, 0, 0);
		autoFitProxy.autoFitMargin(textSound, 0, 0, 20, 0);
		autoFitProxy.autoFitMargin(imgSound, 0, 0, 20, 0);
	}

	public void setNeedTop(boolean need) {
		mNeedTop = need;
	}

	/**
	 * Store the comment before setData runs, since every part of setData reads mCommentInfo.
	 */
	public void initData(TopicCommentInfo info, int position) {
		mCommentInfo = info;
		mPosition = position;
		setData();
	}

	public void setTextLoc() {
		// An empty address hides the row with GONE, so it takes no space; otherwise the address
		// text is shown as it is.
		if (StringUtil.isEmpty(mCommentInfo.getAddress())) {
			textLoc.setVisibility(View.GONE);
		} else {
			textLoc.setVisibility(View.VISIBLE);
			textLoc.setText(mCommentInfo.getAddress());
		}
	}

	public void setContent() {
		//设置评论或者回复
		Spannable spanNickName = null;
		// Only COMMENT_COMMENT comments get a reply prefix; every other type shows the plain text.
		int type = mCommentInfo.getCommentObjType();
		if (type == TopicCommentInfo.COMMENT_COMMENT) {
			//title 回复内容
			User user = mCommentInfo.getCommentator();
			if (user != null) {
				String strReply = mContext.getString(R.string.Reply);
				// The nick is built without the reply word first so that length covers only
				// "@name:" and can mark where the coloured, clickable span starts and ends.
				String nick = "@" + user.getUserProfile().getNickname() + ":";
				if (mCommentInfo.getObjSecret()) {
					nick = "@" + mContext.getString(R.string.AnonymousUser) + ":";
				}
				// Example: if the reply word were 2 characters and nick "@Ann:" (length 5), the
				// span would cover indices 2 to 7 of the joined string.
				int length = nick.length();
				nick = strReply + nick;
				spanNickName = TextUtil.getColorSpannable(
						mContext.getResources().getColor(R.color.voice_text_hightlight1),
						mContext.getResources().getColor(R.color.voice_text_hightlight), nick, strReply.length(),
						strReply.length() + length);
				if (!mCommentInfo.getObjSecret()) { // 匿名用户回复无点击.
					ClickUserSpan clickUserSpan = new ClickUserSpan(user);
					spanNickName.setSpan(clickUserSpan, strReply.length(), strReply.length() + length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// A leading space keeps the prefix apart from the body; it is added even when the
			// commentator is null, and it makes the reply text at least one character long, so
			// reply content is never hidden below.
			textContent.setText(" " + mCommentInfo.getText());
		} else {
			textContent.setText(mCommentInfo.getText());
		}

		// getSpanString works on the text that was just set, so the space or the plain text is
		// handled before the prefix is joined in front.
		CharSequence text = TextUtil.getSpanString(mContext, textContent.getText(), R.color.info_text_0);

		CharSequence result = null;

		if (spanNickName == null) {
			result = text;
		} else {
			result = TextUtils.concat(spanNickName, text);
		}

		// Only a non-reply comment with empty text reaches the GONE branch.
		if (result != null && result.length() > 0) {
			textContent.setText(result);
			textContent.setVisibility(View.VISIBLE);
		} else {
			textContent.setVisibility(View.GONE);
		}
		// The link movement method is needed so that the ClickUserSpan in the prefix reacts to
		// taps.
		textContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
	}

	public void setSoundView() {
		// Reset before the audio checks on each bind, since a holder is filled again for other
		// comments.
		VoiceUtils.resetFlipper(flipperSound);
		AudioMsg audioMsg = mCommentInfo.getAudio();
		// getAudio is used without a null check, so every comment must carry an AudioMsg; an empty
		// file id hides the whole audio row.
		String soundId = audioMsg.getFileId();
		if (StringUtil.isEmpty(soundId)) {
			rootSound.setVisibility(View.GONE);
		} else {
			rootSound.setVisibility(View.VISIBLE);
			// Status 3 shows the progress bar and status 10 starts the flipper; any other status
			// leaves both idle.
			progressSound.setVisibility(View.INVISIBLE);
			if (audioMsg.getStatus() == 3) {
				progressSound.setVisibility(View.VISIBLE);
			} else if (audioMsg.getStatus() == 10) {
				flipperSound.startFlipping();
			}
			// The bar grows with the clip: duration*6 is an int product, then divided by 1.65; 10
			// seconds gives 60/1.65 = 36.36, cut to 36, plus 200 = 236.
			int width = (int) (audioMsg.getDuration() * 6 / 1.65) + 200;
			mAutoFitProxy.autoFitWidth(imgSound, width);
			int time = audioMsg.getDuration();
			// The label is capped at two digits, so a 120 second clip reads 99''.
			if (time > 99)
				time = 99;
			textSound.setText(time + "''");
		}
	}

	public void setAnonyView(final User user) {
		// An anonymous comment gets a fixed drawable head, the anonymous name, no head click and
		// no badges; INVISIBLE keeps the badge space in the layout.
		if (mCommentInfo.getIsSecret()) {
			String url = "drawable://2130838048";
			ImageLoader.getInstance().displayImage(url, imgHead);
			textName.setText(mContext.getString(R.string.AnonymousUser));
			imgHead.setOnClickListener(null);
			imgVip.setVisibility(View.INVISIBLE);
			imgFresh.setVisibility(View.INVISIBLE);
			mAutoFitProxy.autoFitCompundDrawable(textName, 0, 0, 0, 0);
		} else if (user != null) {
			// A result of 0, the value of View.VISIBLE, adds the blue V icon to the right of the
			// name; any other result clears the compound drawables.
			if (Utils.getBlueVVisiable(user.getUserProfile().getBlueVip()) == 0) {
				mAutoFitProxy.autoFitCompundDrawable(textName, 0, 0, R.drawable.ic_voice_bluev, 0);
			} else {
				mAutoFitProxy.autoFitCompundDrawable(textName, 0, 0, 0, 0);
			}
			imgVip.setVisibility(Utils.getVipVisiable(user.getAccount().getAccountType()));
			Photo headPhoto = user.getUserProfile().getMainHeadPhoto();
			// The Photo is given a 150 by 150 size before its URL is read for the head image.
			headPhoto.setWidth(150);
			headPhoto.setHeight(150);
			textName.setText(user.getUserProfile().getNickname());
			Utils.showImageUrl(headPhoto.getImgurl(), imgHead);
			imgFresh.setVisibility(Utils.getFreshVisiable(user.getUserProfile().getFreshBeautyManFlag()));
			imgHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SkipUtils.startOtherActicity(mContext, user);
				}
			});
		}
	}

	/**
	 * Fills the views in a fixed order: location, content, author header, time, top badge, audio,
	 * first photo, flower senders, then listeners.
	 */
	private void setData() {
		// 评论消息

		setTextLoc();

		setContent();

		User user = mCommentInfo.getCreator();
		setAnonyView(user);
		textTime.setText(StringUtil.getChatTime(mContext.getResources(), mCommentInfo.getCommentTime()));

		if (mNeedTop) {
			// With mNeedTop false the badge is made INVISIBLE, not GONE, so the header layout does
			// not shift.
			textStick.setVisibility(Utils.getTopVisiable(mCommentInfo.getIsTop()));
		} else {
			textStick.setVisibility(View.INVISIBLE);
		}

		setSoundView();

		// 图片
		final ArrayList<Photo> photos = mCommentInfo.getImages();
		// Only the first photo is shown; a null or empty list hides the image with GONE.
		if (photos != null && photos.size() > 0) {
			imgPhoto.setVisibility(View.VISIBLE);
			final Photo photo = photos.get(0);
			// The width is set to 1 before VoiceUtils.getPhotoSize computes the display size,
			// which AutoFitProxy then applies to imgPhoto.
			photo.setWidth(1);
			Point point = VoiceUtils.getPhotoSize(mContext, photo);
			mAutoFitProxy.autoFitSize(imgPhoto, point.x, point.y, true);
			String imgUrl = photo.getImgurl();
			Utils.showVoicePhotoImageUrl(imgUrl, imgPhoto, mDefaultOptions);
			imgPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fast repeat taps are dropped so the viewer fragment is not opened twice.
					if (!Utils.isFastRepeatClick()) {
						VoicePicLookFragment frag = VoicePicLookFragment.newInstance(photo);
						try {
							// The cast needs mContext to be a FragmentActivity; a
							// ClassCastException or a failing show is caught and only printed.
							frag.show(((android.support.v4.app.FragmentActivity) mContext).getSupportFragmentManager(),
									"VoicePicLookFragment");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			imgPhoto.setVisibility(View.GONE);
		}

		setSendFlowerList();

		setListener();
	}

	public void setSendFlowerList() {
		final ArrayList<User> list = mCommentInfo.getFlowerSenderList();
		// size() is called directly, so getFlowerSenderList must return a non-null list.
		int size = list.size();
		if (size == 0) {
			recycler.setVisibility(View.GONE);
			textFans.setVisibility(View.GONE);
		} else {
			recycler.setVisibility(View.VISIBLE);
			// From 1 to 10 senders the count badge is INVISIBLE but keeps its space; at 11 or more
			// it shows getFlowerNum rather than the list size.
			if (size < 11) {
				textFans.setVisibility(View.INVISIBLE);
			} else {
				textFans.setVisibility(View.VISIBLE);
				textFans.setText("" + mCommentInfo.getFlowerNum());
			}
			// A new adapter is made on every bind; the click callback reads from this same list,
			// so position indexes the sender that was tapped.
			VoiceDetailFansAdapter adapter = new VoiceDetailFansAdapter(mContext, list);
			recycler.setAdapter(adapter);
			adapter.setCallback(new VoiceDetailFansAdapter.Callback() {
				@Override
				public void onItemClick(int position) {
					User user = list.get(position);
					SkipUtils.startOtherActicity(mContext, user);
				}
			});
		}
	}

	private void setListener() {
	}

	/**
	 * Used only for a reply prefix whose target is not anonymous, so a tap on the name opens that
	 * user.
	 */
	private class ClickUserSpan extends ClickableSpan {

		private User mUser;

		public ClickUserSpan(User user) {
			mUser = user;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Uses the paint's own link colour and drops the underline, so the name is drawn as a
			// link without the usual underline.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			SkipUtils.startOtherActicity(mContext, mUser);
		}
	}
}
