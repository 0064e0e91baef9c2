/*
 * Builds and drives a popup form for composing a post. The post can hold text, an optional tag, a
 * location, an anonymity flag, one picture and one press-and-hold voice recording. findView
 * inflates the layout and applies theme drawables, autoFit scales the views, and setListener, run
 * from the constructor, wires the touch and click handlers. Recording runs through a
 * GestureDetector on the record button: a held press starts the Recorder and a Chronometer whose
 * ticks advance a static duration counter. Release, sliding off the button or reaching
 * MAX_DURATION ends it through stopRecord or cancelRecord. The host handles taps through a
 * Callback, pushes results back with setters such as addPic and setAddress, and reads the finished
 * post through the getters.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.audio.Player;
import com.ellenex.ggtalk.audio.Player.OnPlayerStopListener;
import com.ellenex.ggtalk.audio.Recorder;
import com.ellenex.ggtalk.view.util.ContentPopupViewProxy;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.BitmapUtil;
import com.ellenex.util.EdtInputFilter;
import com.ellenex.util.StorageUtils;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.ellenex.util.VoiceUtils;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

/**
 * 
 * @ClassName: CreateVoiceProxy
 * @Description:创建语音页面
 * 
 * 
 */
public class CreateVoiceProxy extends ContentPopupViewProxy {

	/**
	 * Implemented by the host; the proxy only forwards taps on the location row and on the close,
	 * add-picture and confirm controls, and leaves the actual work to the host.
	 */
	public interface Callback {
		void onClickLoc();

		void onClickClose();

		void onClickAddPic();

		void onClickCancelPic();

		void onClickOk();
	}

	/** 最大录音时间 */
	public static final int MAX_DURATION = 99;
	/**
	 * Upper limit on the content text, enforced while typing by mEdtInputFilter and shown as a
	 * countdown by setLeftChara.
	 */
	private static final int MAX_CHARA = 280;

	/**
	 * Set once a recording has ended by time limit or by cancelRecord, so the finger release that
	 * follows does not also show the too-short toast; onShowPress clears it when a new recording
	 * starts.
	 */
	private boolean mTimeOut = false;
	/** 添加按钮所在的子视图 **/
	private static final int VIEW_ADDPIC = 0;
	/**
	 * ViewFlipper child indices for both the picture and voice flippers: 0 is the add-button slot
	 * and 1 the filled content slot, which is why the paired constants share values.
	 */
	private static final int VIEW_ADDVOICE = 0;
	/** 内容所在的子视图 **/
	private static final int VIEW_PIC = 1;
	private static final int VIEW_VOICE = 1;
	// 图片图径
	private String mPathImg = "";
	// 语音路径
	private String mPathVoice = "";
	
	/**
	 * Stays null until setCallback; each forwarding click handler checks for null, so taps before
	 * then do nothing.
	 */
	private Callback mCallback;
	// 时长
	private static int mDuration = -1;
	// 语音时长
	private int mVoiceDuration = 0;

	/** 是否正在播放 */
	private boolean mIsPlaying = false;

	private View mView;
	private TextView mTextTitle;
	private EditText mEdtContent;
	private EditText mTextTag;
	private TextView mTextLeftChara;
	private TextView mTextLoc;
	private TextView mTextAnony;
	private TextView mTextAddPic;
	private TextView mTextAddVoice;
	private TextView mTextSign1;
	private TextView mTextSign2;
	private RelativeLayout mLayoutAddPic;
	private RelativeLayout mLayoutAddVoice;
	private RelativeLayout mLayoutLoc;
	private RelativeLayout mLayoutAnony;
	private RelativeLayout mLayoutContent;
	private RelativeLayout mLayoutVoiceData;
	private RelativeLayout mLayoutVoice;
	private ViewFlipper mFlipperPic;
	private ViewFlipper mFlipperVoice;
	private ViewFlipper mFlipperVoiceIcon;
	private ImageView mImgClose;
	private ImageView mImgOk;
	private ImageView mImgAddPic;
	private ImageView mImgAddVoice;
	private ImageView mImgPic;
	private ImageView mImgPicCancel;
	private ImageView mImgVoice;
	private ImageView mImgVoiceCancel;
	private ImageView mImgArrow;
	private ImageView mSwitchAnony;
	private ImageView mRecordProgress;
	private TextView mTextVoiceImg;
	private TextView mTextVoiceHint;
	private TextView mTextDuration;
	private TextView mRecordTitle;
	private Chronometer mRecordClock;
	private View mViewRecord;
	private View mTagRoot;
	private RotateAnimation mRotateAnim;
	private GestureDetector mGesture;
	private ExecutorService mExecutorService;

	private Timer mTimer;
	/**
	 * Longitude and latitude last passed to setAddress, 0 until then; they are only kept here to
	 * be returned by getLot and getLat.
	 */
	private double mLot = 0;
	private double mLat = 0;

	/**
	 * Each proxy owns one Recorder and one Player, reused for every recording and playback in this
	 * popup.
	 */
	private Recorder mRecorder = new Recorder();
	private Player mPlayer = new Player();
	private Vibrator mVibrator;
	private EdtInputFilter mEdtInputFilter = new EdtInputFilter();

	private String mTag = "";

	/**
	 * 设置点击监听
	 * 
	 * @param callback
	 */
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * The vibrator is fetched and the filter capped before setListener runs, because the press
	 * handler vibrates and setListener installs the filter. setListener also dereferences views
	 * that only findView assigns, so those views must already exist when the constructor reaches
	 * it.
	 */
	public CreateVoiceProxy(Activity context) {
		super(context);
		mVibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		mEdtInputFilter.setMaxChara(MAX_CHARA);
		setListener();
	}
	
	/**
	 * Returns the tag EditText itself, not its text, so the host can act on the live view.
	 */
	public EditText getEditTag() {
		return mTextTag;
	}

	@Override
	protected void findView() {
		// Inflated with no parent; this root is what getView hands out.
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.view_popup_createvoice, null);
		mLayoutContent = (RelativeLayout) mView
				.findViewById(R.id.popup_createspeak_contentroot);
		mImgClose = (ImageView) mView
				.findViewById(R.id.popup_createspeak_close);
		mImgOk = (ImageView) mView.findViewById(R.id.popup_createspeak_ok);
		mTextTitle = (TextView) mView.findViewById(R.id.popup_createspeak_title);
		mEdtContent = (EditText) mView
				.findViewById(R.id.popup_createspeak_content);
		mTextLeftChara = (TextView) mView
				.findViewById(R.id.popup_createspeak_leftchara);
		setLeftChara(mTextLeftChara.getText().toString());
		mTextLoc = (TextView) mView.findViewById(R.id.popup_createspeak_loc);
		mTextAnony = (TextView) mView
				.findViewById(R.id.popup_createspeak_anony);
		mLayoutLoc = (RelativeLayout) mView
				.findViewById(R.id.popup_createspeak_locroot);
		mLayoutAnony = (RelativeLayout) mView
				.findViewById(R.id.popup_createspeak_anonyroot);

		mFlipperPic = (ViewFlipper) mView
				.findViewById(R.id.popup_createspeak_flipper_pic);
		mFlipperVoice = (ViewFlipper) mView
				.findViewById(R.id.popup_createspeak_flipper_voice);
		mLayoutAddPic = (RelativeLayout) mView
				.findViewById(R.id.popup_createspeak_addpicroot);
		mLayoutAddVoice = (RelativeLayout) mView
				.findViewById(R.id.popup_createspeak_addvoiceroot);
		mLayoutVoiceData = (RelativeLayout) mView
				.findViewById(R.id.popup_createspeak_voicedata);
		mImgAddPic = (ImageView) mView
				.findViewById(R.id.popup_createspeak_img_addpic);
		mImgAddVoice = (ImageView) mView
				.findViewById(R.id.popup_createspeak_img_addvoice);
		mTextAddPic = (TextView) mView
				.findViewById(R.id.popup_createspeak_text_addpic);
		mTextDuration = (TextView) mView
				.findViewById(R.id.popup_createspeak_text_duration);
		mTextAddVoice = (TextView) mView
				.findViewById(R.id.popup_createspeak_text_addvoice);
		mImgPic = (ImageView) mView
				.findViewById(R.id.popup_createspeak_img_pic);
		mImgPicCancel = (ImageView) mView
				.findViewById(R.id.popup_createspeak_img_piccancel);
		mImgVoice = (ImageView) mView
				.findViewById(R.id.popup_createspeak_img_voice);
		mFlipperVoiceIcon = (ViewFlipper) mView
				.findViewById(R.id.popup_createspeak_flipper_voiceicon);
		mImgVoiceCancel = (ImageView) mView
				.findViewById(R.id.popup_createspeak_img_voicecancel);
		mLayoutVoice = (RelativeLayout) mView
				.findViewById(R.id.popup_createspeak_voiceroot);
		mTextVoiceImg = (TextView) mView
				.findViewById(R.id.popup_createspeak_text_voiceimg);
		mTextVoiceHint = (TextView) mView
				.findViewById(R.id.popup_createspeak_text_voicehint);
		mImgArrow = (ImageView) mView.findViewById(R.id.popup_createspeak_arrow);
		mSwitchAnony = (ImageView) mView.findViewById(R.id.popup_createspeak_switchanony);
		mTagRoot = mView.findViewById(R.id.popup_createspeak_tagroot);
		mTextTag = (EditText) mView.findViewById(R.id.popup_createspeak_tag);
		mTextSign1 = (TextView) mView.findViewById(R.id.popup_createspeak_sign1);
		mTextSign2 = (TextView) mView.findViewById(R.id.popup_createspeak_sign2);

		mViewRecord = mView.findViewById(R.id.popup_createspeak_recording_prompt);
		mRecordClock = (Chronometer) mView.findViewById(R.id.popup_createspeak_recording_clock);
		// This fixed text shows until the first tick; from then on the tick listener writes the
		// seconds left.
		mRecordClock.setFormat("99");
		mRecordTitle = (TextView) mView.findViewById(R.id.popup_createspeak_recording_title);
		mRecordProgress = (ImageView) mView.findViewById(R.id.popup_createspeak_recording_progress);
		mRecordProgress.setBackgroundResource(R.drawable.bg_recording_chat1);

		// 应用换肤
		mThemeManager.setScrDrawable(mImgOk, "ic_createvoice_ok"); // 发出按钮
		mThemeManager.setScrDrawable(mImgClose, "ic_createvoice_cancel"); // 取消按钮
		mThemeManager.setBackgroundDrawable(mLayoutAddPic, "bg_createvoice_addbox"); // 图片区域背景
		mThemeManager.setBackgroundDrawable(mLayoutAddVoice, "bg_createvoice_addbox"); // 语音区域背景
		mThemeManager.setScrDrawable(mImgAddPic, "ic_createvoice_add"); // 插入图片按钮
		mThemeManager.setScrDrawable(mImgAddVoice, "ic_createvoice_add"); // 插入语音按钮
		mThemeManager.setBackgroundDrawable(mLayoutContent, "bg_createvoice_inputbox"); // 内容区域背景
		mThemeManager.setScrDrawable(mImgPicCancel, "bg_createvoice_picture_cancel"); // 取消按钮
		mThemeManager.setBackgroundDrawable(mTextVoiceImg, "ic_createvoice_sound_normal"); // 语音输入图标
		mThemeManager.setBackgroundDrawable(mRecordTitle, "bg_recording_prompt"); // 滑动取消提升
		mThemeManager.setScrDrawable(mImgVoice, "bg_voice_soundplay_normal"); // 语音播放图标
		mThemeManager.setScrDrawable(mImgVoiceCancel, "bg_createvoice_picture_cancel"); // 取消语音按钮
		// Loaded once and reused: onShowPress starts it on the progress ring, and stopRecord and
		// cancelRecord cancel it.
		mRotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(mContext,
				R.anim.rotate_self);
	}

	@Override
	protected void autoFit() {
		// The picture flipper and the voice add box share the 164 square so the two slots line up;
		// 164 is also the side used for the pixel target when addPic decodes a picture.
		mAutoFitProxy.autoFitSize(mTextVoiceImg, 397, 397, true);
		mAutoFitProxy.autoFitSize(mFlipperPic, 164, 164, true);
		mAutoFitProxy.autoFitSize(mLayoutAddVoice, 164, 164, true);

		mAutoFitProxy.autoFitSize(mImgOk, 88, 88, true);
		mAutoFitProxy.autoFitSize(mImgClose, 88, 88, true);
		mAutoFitProxy.autoFitSize(mImgArrow, 50, 70, true);
		mAutoFitProxy.autoFitSize(mImgAddPic, 64, 64, true);
		mAutoFitProxy.autoFitSize(mImgAddVoice, 64, 64, true);
		mAutoFitProxy.autoFitSize(mRecordProgress, 357, 357, true);

		mAutoFitProxy.autoFitHeight(mLayoutVoiceData, 81);
		mAutoFitProxy.autoFitWidth(mLayoutVoiceData, 280);
		mAutoFitProxy.autoFitHeight(mSwitchAnony, 120);
		mAutoFitProxy.autoFitWidth(mSwitchAnony, 185);
		mAutoFitProxy.autoFitHeight(mTextTitle, 156);
		mAutoFitProxy.autoFitHeight(mTextTag, 118);
		mAutoFitProxy.autoFitHeight(mLayoutLoc, 150);
		mAutoFitProxy.autoFitHeight(mLayoutAnony, 150);
		mAutoFitProxy.autoFitMinHeight(mEdtContent, 400);

		mAutoFitProxy.autoFitTextSize(mTextTitle, 52);
		mAutoFitProxy.autoFitTextSize(mEdtContent, 42);
		mAutoFitProxy.autoFitTextSize(mTextTag, 42);
		mAutoFitProxy.autoFitTextSize(mTextSign1, 42);
		mAutoFitProxy.autoFitTextSize(mTextSign2, 42);
		mAutoFitProxy.autoFitTextSize(mTextLoc, 42);
		mAutoFitProxy.autoFitTextSize(mTextAnony, 42);

		mAutoFitProxy.autoFitTextSize(mTextAddPic, 32);
		mAutoFitProxy.autoFitTextSize(mTextAddVoice, 32);
		mAutoFitProxy.autoFitTextSize(mRecordTitle, 42);
		mAutoFitProxy.autoFitTextSize(mRecordClock, 150);
		mAutoFitProxy.autoFitTextSize(mTextLeftChara, 32);
		mAutoFitProxy.autoFitTextSize(mTextVoiceHint, 42);

		mAutoFitProxy.autoFitSize(mImgVoiceCancel, 43, 43, true);
		mAutoFitProxy.autoFitPadding(mLayoutContent, 30, 31, 30, 8);
		mAutoFitProxy.autoFitMargin(mLayoutLoc, 0, 8, 0, 0);
		mAutoFitProxy.autoFitMargin(mLayoutContent, 48, 8, 48, 8);
		mAutoFitProxy.autoFitMargin(mFlipperPic, 0, 30, 54, 0);
		mAutoFitProxy.autoFitMargin(mTextLoc, 48, 0, 0, 0);
		mAutoFitProxy.autoFitMargin(mTextAnony, 48, 0, 0, 0);
		mAutoFitProxy.autoFitMargin(mImgArrow, 0, 0, 70, 0);
		mAutoFitProxy.autoFitMargin(mSwitchAnony, 0, 0, 70, 0);
		mAutoFitProxy.autoFitMargin(mImgClose, 35, 38, 0, 0);
		mAutoFitProxy.autoFitMargin(mImgOk, 0, 38, 35, 0);
		mAutoFitProxy.autoFitMargin(mImgAddPic, 0, 35, 0, 0);
		mAutoFitProxy.autoFitMargin(mImgAddVoice, 0, 35, 0, 0);
		mAutoFitProxy.autoFitMargin(mTextVoiceImg, 0, 165, 0, 0);
		mAutoFitProxy.autoFitMargin(mTextVoiceHint, 0, 200, 0, 0);
		mAutoFitProxy.autoFitMargin(mRecordTitle, 0, 50, 0, 0);
		mAutoFitProxy.autoFitMargin(mTextDuration, 0, 0, 20, 0);
		mAutoFitProxy.autoFitMargin(mFlipperVoiceIcon, 20, 0, 0, 0);
		mAutoFitProxy.autoFitMargin(mImgVoiceCancel, -20, 0, 0, 0);

		mAutoFitProxy.autoFitCompundDrawable(mTextLoc,
				R.drawable.ic_createvoice_address, 0, 0, 0);
		mAutoFitProxy.autoFitCompoundDrawablePadding(mTextLoc, 10);
		mAutoFitProxy.autoFitCompundDrawable(mTextAnony,
				R.drawable.ic_createvoice_anonymous, 0, 0, 0);
		mAutoFitProxy.autoFitCompoundDrawablePadding(mTextAnony, 10);
	}

	/**
	 * Clears the flag before stopping the player, so the next tap on the voice icon starts
	 * playback again; unlike stopPlaySound, it leaves the icon flipper as it is.
	 */
	private void stopPlaying() {
		mIsPlaying = false;
		mPlayer.stopPlay();
	}

	/**
	 * @Title: setListener
	 * @Description:设置监听器
	 */
	private void setListener() {
		// Each chronometer tick, once a second, advances mDuration, which is static and therefore
		// shared by all instances. Example after startRecord: tick result 0 shows "99"; 1 plays
		// the start sound, reveals the recording prompt and shows "98"; at 99 stopRecord runs and
		// mTimeOut is set.
		mRecordClock
				.setOnChronometerTickListener(new OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer arg0) {
						mDuration++;
						if (mDuration >= MAX_DURATION) {
							stopRecord();
							// Set after stopRecord, which resets mDuration to -1. The release that
							// follows the time limit then finds mTimeOut set and neither toasts
							// nor cancels the recording that was just saved.
							mTimeOut = true;
						} else {
							if (mDuration == 1) {
								AudioUtil.playAudio(mContext,
										"audio_start.mp3");
								mViewRecord.setVisibility(View.VISIBLE);
							}
							arg0.setText("" + (MAX_DURATION - mDuration));
						}
					}
				});
		// onDown returns true so the detector keeps following the gesture. onShowPress fires once
		// the press has been held briefly and starts recording; a release seen as a single tap
		// ends it.
		mGesture = new GestureDetector(mContext,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						super.onLongPress(e);
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return true;
					}

					@Override
					public void onShowPress(MotionEvent e) {
						// Vibrates once for 100 ms with no initial delay; -1 means the pattern
						// does not repeat.
						long[] pattern = { 0, 100 };
						mVibrator.vibrate(pattern, -1);
						// Putting the pivot at the ring's centre makes the rotation animation spin
						// it in place.
						ViewHelper.setPivotX(mRecordProgress,
								mRecordProgress.getWidth() / 2);
						ViewHelper.setPivotY(mRecordProgress,
								mRecordProgress.getHeight() / 2);

						mRotateAnim.startNow();
						mRecordProgress.startAnimation(mRotateAnim);
						// Cleared before startRecord so this press's release is judged again, and
						// one that ends before a whole second is reported as too short.
						mTimeOut = false;
						startRecord();
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {

						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent event) {
						// One second or more keeps the recording. Anything shorter, unless already
						// ended by the time limit or a cancel, is reported as too short and
						// discarded. For example, a release at mDuration 0 toasts and cancels,
						// while one at 5 saves a 5-second voice.
						if (mDuration >= 1)
							stopRecord();
						else if (!mTimeOut) {
							Toasts.showToast(mContext, R.string.VoiFailToast,
									Toast.LENGTH_SHORT);
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							cancelRecord();
						}
						return true;
					}
				});
		// Down and move events inside the button's bounds go to the gesture detector; once the
		// finger leaves the bounds the recording is cancelled.
		mTextVoiceImg.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				boolean result = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					float x = event.getX();
					float y = event.getY();
					Log.i("chat", "x:" + x + "y:" + y + "width:"
							+ mTextVoiceImg.getWidth() + "height:"
							+ mTextVoiceImg.getHeight());
					if (x >= 0 && x <= mTextVoiceImg.getWidth() && y >= 0
							&& y <= mTextVoiceImg.getHeight()) {
						result = mGesture.onTouchEvent(event);
						break;
					}
					// 滑出按钮区域则取消发送语音
					MobclickAgent.onEvent(mContext, "Chat_Voice_Cancel");
					// cancelRecord sets mTimeOut and resets mDuration to -1. Falling through into
					// the ACTION_UP case below therefore only feeds the event to the detector, and
					// neither branch there can run.
					cancelRecord();
				case MotionEvent.ACTION_UP:
					result = mGesture.onTouchEvent(event);
					// When the detector leaves the release unconsumed, the same one-second rule as
					// onSingleTapUp decides between saving and discarding. Actions matching no
					// case, such as ACTION_CANCEL, return true without reaching the detector.
					if (!result) {
						if (mDuration >= 1) {
							MobclickAgent.onEvent(mContext, "Chat_Voice_Send");
							stopRecord();
						} else if (!mTimeOut) {
							Toasts.showToast(mContext, R.string.VoiFailToast,
									Toast.LENGTH_SHORT);
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							cancelRecord();
						}
					}
				}
				return result;
			}

		});

		// Touching the text field hides the recording panel and cancels the Recorder; returning
		// false leaves the touch to the EditText's own handling.
		mEdtContent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLayoutVoice.setVisibility(View.INVISIBLE);
				mRecorder.cancelRecord();
				return false;
			}
		});

		// Drops the attached voice by clearing its path and showing the add slot again, after
		// stopping any playback.
		mImgVoiceCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoft(mContext, mEdtContent);
				stopPlaying();
				mPathVoice = "";
				mFlipperVoice.setDisplayedChild(VIEW_ADDVOICE);
			}
		});

		mImgVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoft(mContext, mEdtContent);
				// A tap while playing stops playback and resets the icon. Otherwise it plays
				// mPathVoice and animates the icon until the Player reports the end, when the stop
				// listener clears mIsPlaying and resets the flipper.
				if (mIsPlaying) {
					stopPlaySound();
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mPlayer.startPlay(mPathVoice);
					mIsPlaying = true;
					mPlayer.setOnPlayerStopListener(new OnPlayerStopListener() {

						@Override
						public void onPlayerStop() {
							mIsPlaying = false;
							VoiceUtils.resetFlipper(mFlipperVoiceIcon);
						}
					});
					mFlipperVoiceIcon.startFlipping();
				}
			}
		});

		// Toggles the recording panel; stopRecord hides it again once a voice is kept.
		mLayoutAddVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoft(mContext, mEdtContent);
				if (mLayoutVoice.getVisibility() == View.INVISIBLE)
					mLayoutVoice.setVisibility(View.VISIBLE);
				else
					mLayoutVoice.setVisibility(View.INVISIBLE);
			}
		});

		mLayoutLoc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null)
					mCallback.onClickLoc();
			}
		});

		// Any unfinished recording is cancelled before the host is told to close.
		mImgClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRecorder.cancelRecord();
				if (mCallback != null)
					mCallback.onClickClose();
			}
		});

		// Clearing mPathImg as well as the bitmap means getPicPath returns an empty string
		// afterwards.
		mImgPicCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoft(mContext, mEdtContent);
				mPathImg = "";
				mImgPic.setImageBitmap(null);
				mFlipperPic.setDisplayedChild(VIEW_ADDPIC);
			}
		});

		// The host picks the picture; addPic is the entry point that shows one.
		mLayoutAddPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayoutVoice.setVisibility(View.INVISIBLE);
				Utils.hideSoft(mContext, mEdtContent);
				if (mCallback != null)
					mCallback.onClickAddPic();
			}
		});

		// The filter caps input at MAX_CHARA as it is entered, and the watcher refreshes the
		// remaining-count label after each change, including changes made by setTextContent.
		mEdtContent.setFilters(new InputFilter[] { mEdtInputFilter });
		mEdtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				setLeftChara(s.toString());
			}
		});

		// The switch's selected state is the anonymity flag itself; isAnony and setAnony read and
		// write it directly.
		mSwitchAnony.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean selected = mSwitchAnony.isSelected();
				mSwitchAnony.setSelected(!selected);
			}
		});

		mImgOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mCallback != null)
					mCallback.onClickOk();
			}
		});
	}

	/**
	 * 开始录音
	 */
	private void startRecord() {
		// Clears the countdown and bases the chronometer at now. The recording is stored as a file
		// named by the current millisecond time with an .amr suffix in the app's external cache
		// directory.
		mRecordClock.setText("");
		mRecordClock.setBase(SystemClock.elapsedRealtime());
		// This is reset to -1 rather than 0 so that the first chronometer tick yields 0 and one
		// whole second must pass before the recording counts. It is reset after setBase, which
		// ticks too.
		mDuration = -1;
		String str = File.separator + System.currentTimeMillis() + ".amr";
		File file = mContext.getExternalCacheDir();
		// When getExternalCacheDir returns null, nothing is recorded and the clock is not started.
		// mDuration stays -1, so the release is then handled as too short.
		if (file != null) {
			mPathVoice = file.getAbsolutePath() + str;
			mRecorder.startRecord(mPathVoice);
			mTextVoiceHint.setText(mContext.getString(R.string.VoiSendNote));
			mRecordClock.start();
		} else
			Toasts.showToast(mContext, R.string.NoSDCard, Toast.LENGTH_SHORT);
	}

	/**
	 * 停止录音
	 */
	private void stopRecord() {
		if (mRotateAnim != null)
			mRotateAnim.cancel();

		// The end sound plays and the prompt is hidden before deciding whether to keep the
		// recording.
		AudioUtil.playAudio(mContext, "audio_end.mp3");
		mRecordClock.stop();
		mViewRecord.setVisibility(View.GONE);
		mRecordClock.setText("");

		// Under one whole second the file is cancelled and mPathVoice cleared. Otherwise the
		// recorder finishes the file and addSound shows it with mDuration seconds; for example,
		// stopping at tick 12 labels it "12''".
		if (mDuration < 1) {
			Toasts.showToast(mContext, R.string.VoiFailToast,
					Toast.LENGTH_SHORT);
			mRecorder.cancelRecord();
			mPathVoice = "";
		} else {
			mRecorder.stopRecord();
			addSound(mPathVoice, mDuration);
			mLayoutVoice.setVisibility(View.INVISIBLE);
		}
		// Reset so later ticks or releases do not see the old count; the tick listener sets
		// mTimeOut only after this call returns.
		mDuration = -1;
		mTextVoiceHint.setText(mContext.getString(R.string.VoiSignRec));
	}

	/**
	 * 取消录音
	 */
	private void cancelRecord() {
		// Unlike stopRecord, there is no end sound or toast. mTimeOut is set so the release after
		// a slide-out does nothing further.
		if (mRotateAnim != null)
			mRotateAnim.cancel();
		mTimeOut = true;
		mDuration = -1;
		Log.i("voice", "mPathVoice");
		mPathVoice = "";
		mRecordClock.stop();
		mViewRecord.setVisibility(View.GONE);
		mRecordClock.setText("");
		mRecorder.cancelRecord();

		mTextVoiceHint.setText(mContext.getString(R.string.VoiSignRec));
	}

	/**
	 * 
	 * 
	 * @Title: setTitle
	 * @Description:设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		// Null or empty leaves the title from the layout in place.
		if (title == null || title.isEmpty()) {
			return;
		}
		mTextTitle.setText(title);
	}

	/**
	 * 
	 * 
	 * @Title: setTag
	 * @Description:设置标签
	 * @param tag
	 */
	public void setTag(String tag, boolean underline) {
		// No tag hides the whole tag row. A tag with underline false is shown read-only with both
		// sign views hidden; with underline true the field stays editable.
		if (tag == null || tag.isEmpty()) {
			mTagRoot.setVisibility(View.GONE);
			return;
		}
		mTag = tag;
		if (!underline) {
			mTextTag.setEnabled(false);
			mTextSign1.setVisibility(View.INVISIBLE);
			mTextSign2.setVisibility(View.INVISIBLE);
		}
		mTextTag.setText(tag);
	}

	/**
	 * @Title: setAddress
	 * @Description:设置位置
	 * @param lot
	 * @param lat
	 */
	public void setAddress(String address, double lot, double lat) {
		// address must not be null, since isEmpty is called on it. An empty address shows the
		// InPosition placeholder, which getAddress maps back to "".
		mLot = lot;
		mLat = lat;
		if (address.isEmpty()) {
			mTextLoc.setText(mContext.getString(R.string.InPosition));
		} else {
			mTextLoc.setText(address);
		}
	}

	public String getAddress() {
		// The label doubles as storage: while it still shows the placeholder, "" is returned, and
		// any other text is returned as is.
		String defaultStr = mContext.getString(R.string.InPosition);
		String loc = mTextLoc.getText().toString();
		if (defaultStr.equals(mTextLoc.getText().toString())) {
			loc = "";
		}
		return loc;
	}

	public double getLat() {
		return mLat;
	}

	public double getLot() {
		return mLot;
	}

	/**
	 * @Title: setTextContent
	 * @Description:设立文本内容
	 * @param content
	 */
	public void setTextContent(String content) {
		mEdtContent.setText(content);
	}

	/**
	 * The text goes through TextUtil.clearBlank before it is returned, rather than being returned
	 * raw.
	 */
	public String getTextContent() {
		return TextUtil.clearBlank(mEdtContent.getText().toString());
	}

	/**
	 * @Title: setTextTitle
	 * @Description:设置文本标签
	 * @param string
	 */
	public void setTextTitle(String string) {
		// This method and getTextTitle work on the tag field, not on mTextTitle, which setTitle
		// fills.
		mTextTag.setText(string);
	}

	public String getTextTitle() {
		return TextUtil.clearBlank(mTextTag.getText().toString());
	}

	/**
	 * @Title: addPic
	 * @Description:添加图片
	 * @param uri
	 */
	public void addPic(Uri uri) {
		// Resolves the Uri to a file path and passes type 1, so a size rejection is reported to
		// the user.
		addPic(Utils.getRealPathFromURI(mContext, uri), 1);
	}

	public void addPic(String path, int type) {
		// A null path or a missing file toasts OperationFailed. A file of 4 MiB (4,194,304 bytes)
		// or more is refused, with the AddPicFailed toast only for type 1 and silently for other
		// types.
		if (path != null) {
			File file = new File(path);
			if (!StorageUtils.isExists(file)) {
				Toasts.showToast(mContext, R.string.OperationFailed,
						Toast.LENGTH_SHORT);
				return;
			}
			if (file.length() >= (1024 * 1024 * 4) || !file.exists()) {
				if (type == 1)
					Toasts.showToast(mContext, R.string.AddPicFailed,
							Toast.LENGTH_SHORT);
				return;
			}
			// The path is stored before decoding. The first decode only fills the bounds in
			// options; BitmapUtil.computeSampleSize then gets 164*164 = 26,896 as its pixel
			// target, and the second decode loads the sampled bitmap.
			mPathImg = path;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = BitmapUtil.computeSampleSize(options,
					-1, 164 * 164);
			options.inJustDecodeBounds = false;
			Bitmap b = BitmapFactory.decodeFile(path, options);

			mImgPic.setImageBitmap(b);
			mFlipperPic.setDisplayedChild(VIEW_PIC);
		} else {
			Toasts.showToast(mContext, R.string.OperationFailed,
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * @Title: addSound
	 * @Description:添加录音
	 * @param voicePath
	 * @param duration
	 */
	public void addSound(String voicePath, int duration) {
		// Only an existing file is accepted; otherwise nothing changes. The raw duration is kept
		// for getSoundDuration, but the label is capped at MAX_DURATION, so 120 shows "99''" and
		// 12 shows "12''".
		File file = new File(voicePath);
		if (file.exists()) {
			mFlipperVoice.setDisplayedChild(VIEW_VOICE);
			mVoiceDuration = duration;
			mPathVoice = voicePath;
			duration = duration > MAX_DURATION ? MAX_DURATION : duration;
			mTextDuration.setText(duration + "''");
		}
	}

	/**
	 * @Title: setLeftChara
	 * @Description:设置剩余字数
	 * @param str
	 */
	private void setLeftChara(String str) {
		// Counts with Utils.getCharCount and clamps at zero: a count of 30 shows 250 left, and 300
		// gives -20, shown as 0.
		int length = Utils.getCharCount(str);
		int limit = MAX_CHARA - length;
		String strLimit;
		if (limit < 0)
			strLimit = mContext.getString(R.string.LeftChara, 0);
		else
			strLimit = mContext.getString(R.string.LeftChara, limit);
		mTextLeftChara.setText(strLimit);
	}

	/**
	 * 
	 * 
	 * @Title: setPicPath
	 * @Description:设置图片路径
	 * @param path
	 */
	public void setPicPath(String path) {
		// Only stores the path; unlike addPic it neither checks nor shows the picture.
		mPathImg = path;
	}

	/**
	 * 
	 * 
	 * @Title: getPicPath
	 * @Description:图片路径
	 */
	public String getPicPath() {
		return mPathImg;
	}

	/**
	 * @Title: getSoundPath
	 * @Description:返回声音路径
	 */
	public String getSoundPath() {
		return mPathVoice;
	}

	/**
	 * 
	 * 
	 * @Title: getSoundDuration
	 * @Description:返回声音时间
	 */
	public int getSoundDuration() {
		// A negative stored duration is reported as 0.
		return mVoiceDuration < 0 ? 0 : mVoiceDuration;
	}

	/**
	 * 
	 * 
	 * @Title: setAnony
	 * @Description:设置匿名标志
	 * @param anony
	 */
	public void setAnony(boolean anony) {
		mSwitchAnony.setSelected(anony);
	}

	/**
	 * 
	 * 
	 * @Title: isAnony
	 * @Description:是否是匿名
	 */
	public boolean isAnony() {
		return mSwitchAnony.isSelected();
	}

	/**
	 * Forces non-anonymous and disables the switch, so taps no longer reach its click listener.
	 */
	public void disenableAnony() {
		mSwitchAnony.setSelected(false);
		mSwitchAnony.setEnabled(false);
	}

	/**
	 * Full stop of playback: the player is stopped, the flag cleared, and the icon animation
	 * stopped and reset to its first frame.
	 */
	public void stopPlaySound() {
		stopPlaying();
		mFlipperVoiceIcon.stopFlipping();
		mFlipperVoiceIcon.setDisplayedChild(0);
	}

	@Override
	public View getView() {
		// Returns the root that findView inflated.
		return mView;
	}

}
