/*
 * Binds and sizes the featured item of the voice main list in a RecyclerView. The constructor
 * creates the ThemeManager and AutoFitProxy helpers. findView then looks up every child view,
 * applies themed icons and sets text shadows. autoFit then scales the row, the text sizes, the
 * icons and the margins. The order matters: findView needs both helpers, and autoFit needs the
 * fields that findView fills. The adapter fills the public views directly and calls showSoundView
 * or hideSoundView and setBuleVShow for each item.
 */
package com.ellenex.ggtalk.ui.voice.viewholder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.VoiceMainAdapter;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.ThemeManager;

//语音主界面热门的viewholder
public class HotVoiceHolder extends RecyclerView.ViewHolder {

	/**
	 * Root item view, kept so autoFit can replace its layout params and fit its height.
	 */
	public View mView;
	public ImageView mImgBg;
	public TextView mTextTitle;
	public TextView mTextContent;
	public TextView mTextNickName;
	public TextView mTextTime;
	public TextView mTextLocation;
	public TextView mTextReadNum;
	public View mViewHeadRoot;
	public ImageView mImgHeadPhoto;
	public ImageView mImgVip;
	public ImageView mImgFresh;

	/**
	 * Container of the audio player row, shown by showSoundView and hidden by hideSoundView.
	 */
	public View mRootSound;
	public ViewFlipper mFlipperSound;
	public TextView mTextSound;
	public ImageView mImgSound;
	public ProgressBar mProgressSound;

	private AutoFitProxy mAutoFitProxy;
	private ThemeManager mThemeManager;
	private int mColor1;
	private int mColor2;

	public HotVoiceHolder(Context context, View itemView, final VoiceMainAdapter.Callback callback) {
		super(itemView);
		mThemeManager = new ThemeManager(context);
		mAutoFitProxy = new AutoFitProxy(context);
		mColor1 = context.getResources().getColor(R.color.voice_text_hint2);
		mColor2 = context.getResources().getColor(R.color.voice_text_hightlight);
		findView(itemView);
		autoFit();
	}

	//初始化布局中的各种变量
	private void findView(View view) {
		mView = view;
		mImgBg = (ImageView) view.findViewById(R.id.voice_hot_bg);
		mTextTitle = (TextView) view.findViewById(R.id.voice_hot_title);
		mTextContent = (TextView) view.findViewById(R.id.voice_hot_content);
		// Four lines is the default limit; showSoundView cuts it to one and hideSoundView restores
		// four.
		mTextContent.setMaxLines(4);
		mTextNickName = (TextView) view.findViewById(R.id.voice_hot_nickname);
		mTextTime = (TextView) view.findViewById(R.id.voice_hot_time);
		mTextLocation = (TextView) view.findViewById(R.id.voice_hot_location);
		mTextReadNum = (TextView) view.findViewById(R.id.voice_hot_readnum);
		mViewHeadRoot = view.findViewById(R.id.voice_hot_headroot);
		mImgHeadPhoto = (ImageView) view.findViewById(R.id.voice_hot_headphoto);
		mImgVip = (ImageView) view.findViewById(R.id.voice_hot_vip);
		mImgFresh = (ImageView) view.findViewById(R.id.voice_hot_fresh);

		mRootSound = view.findViewById(R.id.voice_hot_soundroot);
		mFlipperSound = (ViewFlipper) view.findViewById(R.id.voice_hot_flipper_sound);
		mTextSound = (TextView) view.findViewById(R.id.voice_hot_text_duration);
		mImgSound = (ImageView) view.findViewById(R.id.voice_hot_img_sound);
		mProgressSound = (ProgressBar) view.findViewById(R.id.voice_hot_progress_sound);


		// Icons are looked up by resource name through ThemeManager rather than by fixed drawable
		// ids.
		mThemeManager.setScrDrawable(mImgFresh, "ic_freshguy");
		mThemeManager.setScrDrawable(mImgVip, "ic_find_vip");
		mThemeManager.setScrDrawable(mImgSound, "bg_voice_soundplay_normal");

		//文字阴影
		final float radius = mAutoFitProxy.getFitWValueF(3);
		final float distanceN = mAutoFitProxy.getFitWValueF(0.6f);
		final float distanceB = mAutoFitProxy.getFitWValueF(0.6f);
		// setShadowLayer takes blur radius, dx, dy and color. The title therefore gets a 0.6-unit
		// blur with a 3-unit offset, and the other texts get 0.6 for both blur and offset, all
		// scaled by getFitWValueF.
		mTextTitle.setShadowLayer(distanceN, radius, radius, Color.BLACK);
		mTextNickName.setShadowLayer(distanceN, distanceB, distanceB, Color.BLACK);
		mTextContent.setShadowLayer(distanceN, distanceB, distanceB, Color.BLACK);
		mTextTime.setShadowLayer(distanceN, distanceB, distanceB, Color.BLACK);
		mTextLocation.setShadowLayer(distanceN, distanceB, distanceB, Color.BLACK);
		mTextReadNum.setShadowLayer(distanceN, distanceB, distanceB, Color.BLACK);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void autoFit() {
		// -1 is MATCH_PARENT for both width and height, and the next call fits the height to 530
		// design units.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1,-1);
		mView.setLayoutParams(params);
		mAutoFitProxy.autoFitHeight(mView,530);
		//标题设置为52，内容和时长设置为32，其他设置为26
		mAutoFitProxy.autoFitTextSize(mTextTitle,52);
		mAutoFitProxy.autoFitTextSize(mTextContent,32);
		mAutoFitProxy.autoFitTextSize(mTextNickName,26);
		mAutoFitProxy.autoFitTextSize(mTextTime,26);
		mAutoFitProxy.autoFitTextSize(mTextLocation,26);
		mAutoFitProxy.autoFitTextSize(mTextReadNum,26);
		mAutoFitProxy.autoFitTextSize(mTextSound,32);

		mAutoFitProxy.autoFitHeight(mViewHeadRoot,170);
		mAutoFitProxy.autoFitSize(mImgHeadPhoto,130,130,true);
		mAutoFitProxy.autoFitSize(mImgVip,50,50,true);

		// Gap between the nickname text and its compound drawable, which is the blue V icon set by
		// setBuleVShow.
		mAutoFitProxy.autoFitCompoundDrawablePadding(mTextNickName, 5);
		// 左上右下
		mAutoFitProxy.autoFitMargin(mTextTitle, 62, 50, 62, 50);
		mAutoFitProxy.autoFitMargin(mViewHeadRoot, 62, 0, 30, 30);
		mAutoFitProxy.autoFitMargin(mTextTime, 0, 0, 0, 75);
		mAutoFitProxy.autoFitMargin(mTextNickName, 0, 0, 0, 125);
		mAutoFitProxy.autoFitMargin(mTextReadNum, 0, 0, 62, 0);
		mAutoFitProxy.autoFitMargin(mTextLocation, 50, 0, 0, 0);

		// These sound row margins match the ones NormalVoiceHolder applies to each of its two
		// players.
		mAutoFitProxy.autoFitMargin(mRootSound,0,10,0,0);
		mAutoFitProxy.autoFitMargin(mFlipperSound,20,0,0,0);
		mAutoFitProxy.autoFitMargin(mTextSound,0,0,20,0);
		mAutoFitProxy.autoFitMargin(mImgSound,0,0,20,0);

	}

	public void setBuleVShow(boolean isShow) {
		// Puts the blue V as the right-hand drawable of the nickname; passing 0 on every side is
		// how the icon is cleared.
		if (isShow)
			mAutoFitProxy.autoFitCompundDrawable(mTextNickName, 0, 0, R.drawable.ic_voice_bluev, 0);
		else
			mAutoFitProxy.autoFitCompundDrawable(mTextNickName, 0, 0, 0, 0);

	}

	public void showSoundView(){
		// Content drops to a single line while the player row is visible; hideSoundView puts back
		// the four-line limit from findView.
		mRootSound.setVisibility(View.VISIBLE);
		mTextContent.setMaxLines(1);
	}
	public void hideSoundView(){
		mRootSound.setVisibility(View.GONE);
		mTextContent.setMaxLines(4);
	}



}
