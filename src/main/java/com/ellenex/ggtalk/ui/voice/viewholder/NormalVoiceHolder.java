/*
 * Binds and sizes one row of the voice main list that holds two items side by side. Fields ending
 * in 1 belong to the first item and fields ending in 2 to the second. The constructor creates
 * ThemeManager and AutoFitProxy before findView, which looks up both items' views plus three
 * divider lines and themes the two sound icons. autoFit then sets the row to 430 design units and
 * sizes text, margins and dividers. The adapter fills the public views and toggles each item's
 * audio player on its own with the numbered show and hide methods.
 */
package com.ellenex.ggtalk.ui.voice.viewholder;

import android.content.Context;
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

//语音主界面普通条目的viewholder，一行两个
public class NormalVoiceHolder extends RecyclerView.ViewHolder {


	/**
	 * Whole row, used only by autoFit; the two item containers are mView1 and mView2.
	 */
	private View mView;

	/**
	 * Container of the first item; every view below with the 1 suffix belongs to it.
	 */
	public View mView1;
	public TextView mTextTitle1;
	public TextView mTextContent1;
	public TextView mTextReadNum1;
	public View mRootSound1;
	public ViewFlipper mFlipperSound1;
	public TextView mTextSound1;
	public ImageView mImgSound1;
	public ProgressBar mProgressSound1;

	public View mView2;
	public TextView mTextTitle2;
	public TextView mTextContent2;
	public TextView mTextReadNum2;
	public View mRootSound2;
	public ViewFlipper mFlipperSound2;
	public TextView mTextSound2;
	public ImageView mImgSound2;
	public ProgressBar mProgressSound2;

	private AutoFitProxy mAutoFitProxy;
	private ThemeManager mThemeManager;
	/**
	 * Divider views: autoFit fits mViewLine by width, and the top and bottom lines by height.
	 */
	private View mViewLine;
	private View mViewLineTop;
	private View mViewLineBottom;

	public NormalVoiceHolder(Context context, View itemView, final VoiceMainAdapter.Callback callback) {
		super(itemView);
		mThemeManager = new ThemeManager(context);
		mAutoFitProxy = new AutoFitProxy(context);
		findView(itemView);
		autoFit();
	}

	private void findView(View view) {
		mView = view;
		mView1 = view.findViewById(R.id.voice_normal_layout1);
		mView2 = view.findViewById(R.id.voice_normal_layout2);
		mTextTitle1 = (TextView) view.findViewById(R.id.voice_normal_title1);
		mTextContent1 = (TextView) view.findViewById(R.id.voice_normal_content1);
		// Both content texts start at four lines, which matches the hide methods, until a show
		// method cuts one of them to a single line.
		mTextContent1.setMaxLines(4);
		mTextReadNum1 = (TextView) view.findViewById(R.id.voice_normal_readnum1);
		mRootSound1 = view.findViewById(R.id.voice_normal_soundroot1);
		mFlipperSound1 = (ViewFlipper) view.findViewById(R.id.voice_normal_flipper_sound1);
		mTextSound1 = (TextView) view.findViewById(R.id.voice_normal_text_duration1);
		mImgSound1 = (ImageView) view.findViewById(R.id.voice_normal_img_sound1);
		mProgressSound1 = (ProgressBar) view.findViewById(R.id.voice_normal_progress_sound1);

		mTextTitle2 = (TextView) view.findViewById(R.id.voice_normal_title2);
		mTextContent2 = (TextView) view.findViewById(R.id.voice_normal_content2);
		mTextContent2.setMaxLines(4);
		mTextReadNum2 = (TextView) view.findViewById(R.id.voice_normal_readnum2);
		mRootSound2 = view.findViewById(R.id.voice_normal_soundroot2);
		mFlipperSound2 = (ViewFlipper) view.findViewById(R.id.voice_normal_flipper_sound2);
		mTextSound2 = (TextView) view.findViewById(R.id.voice_normal_text_duration2);
		mImgSound2 = (ImageView) view.findViewById(R.id.voice_normal_img_sound2);
		mProgressSound2 = (ProgressBar) view.findViewById(R.id.voice_normal_progress_sound2);

		mViewLine = view.findViewById(R.id.voice_normal_line);
		mViewLineTop = view.findViewById(R.id.voice_normal_linetop);
		mViewLineBottom = view.findViewById(R.id.voice_normal_linebottom);

		mThemeManager.setScrDrawable(mImgSound1, "bg_voice_soundplay_normal");
		mThemeManager.setScrDrawable(mImgSound2, "bg_voice_soundplay_normal");
	}

	private void autoFit() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
		mView.setLayoutParams(params);
		// The row height is 430 design units, against 530 for the featured HotVoiceHolder.
		mAutoFitProxy.autoFitHeight(mView, 430);
		//标题设置为52，内容设置为32，阅读数设置为26
		mAutoFitProxy.autoFitTextSize(mTextTitle1, 52);
		mAutoFitProxy.autoFitTextSize(mTextContent1, 32);
		mAutoFitProxy.autoFitTextSize(mTextReadNum1,26);

		// Margins are left, top, right, bottom. The first title has a 62 left margin and the
		// second a 62 right margin, so the outer edges match the 62 used by the featured title;
		// the inner edges use 50 and 54.
		mAutoFitProxy.autoFitMargin(mTextTitle1, 62,42,50,20 );
		mAutoFitProxy.autoFitMargin(mTextReadNum1, 0,0,50,20 );
		mAutoFitProxy.autoFitMargin(mTextContent1, 0,0,10,0 );

		// Sound row margins are the same for both items and match HotVoiceHolder.
		mAutoFitProxy.autoFitMargin(mFlipperSound1, 20, 0, 0, 0);
		mAutoFitProxy.autoFitMargin(mTextSound1, 0, 0, 20, 0);
		mAutoFitProxy.autoFitMargin(mImgSound1, 0, 0, 20, 0);

		mAutoFitProxy.autoFitMargin(mRootSound1, 0, 10, 0, 0);

		mAutoFitProxy.autoFitTextSize(mTextTitle2, 52);
		mAutoFitProxy.autoFitTextSize(mTextContent2, 32);
		mAutoFitProxy.autoFitTextSize(mTextReadNum2,26);

		mAutoFitProxy.autoFitMargin(mTextTitle2, 54,42,62,20 );
		mAutoFitProxy.autoFitMargin(mTextContent2, 0,0,10,0 );
		mAutoFitProxy.autoFitMargin(mTextReadNum2, 0,0,50,20 );

		mAutoFitProxy.autoFitMargin(mFlipperSound2, 20, 0, 0, 0);
		mAutoFitProxy.autoFitMargin(mTextSound2, 0, 0, 20, 0);
		mAutoFitProxy.autoFitMargin(mImgSound2, 0, 0, 20, 0);

		mAutoFitProxy.autoFitMargin(mRootSound2, 0, 10, 0, 0);

		// The divider is fitted to a width of 2 units; the top line is fitted to height 0 and the
		// bottom line to height 1.
		mAutoFitProxy.autoFitWidth(mViewLine,2);
		mAutoFitProxy.autoFitHeight(mViewLineTop,0);
		mAutoFitProxy.autoFitHeight(mViewLineBottom,1);
	}

	/**
	 * Each item toggles on its own: showing its player limits that item's content to one line, and
	 * hiding it restores four.
	 */
	public void showSoundView1() {
		mRootSound1.setVisibility(View.VISIBLE);
		mTextContent1.setMaxLines(1);
	}

	public void hideSoundView1() {
		mRootSound1.setVisibility(View.GONE);
		mTextContent1.setMaxLines(4);
	}

	public void showSoundView2() {
		mRootSound2.setVisibility(View.VISIBLE);
		mTextContent2.setMaxLines(1);
	}

	public void hideSoundView2() {
		mRootSound2.setVisibility(View.GONE);
		mTextContent2.setMaxLines(4);
	}
}
