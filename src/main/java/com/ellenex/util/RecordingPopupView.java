/*
 * Shows a full-screen popup for recording one voice clip to a fixed file under the storage root,
 * then playing it back, re-recording or deleting it. Three states (new, finished, published)
 * decide which buttons show; changeType applies a state and changTypeWithAnim wraps that switch
 * between two scale animations. Holding the select button runs RecordUtil and a looping progress
 * ring, and lifting or sliding off calls stopLoop. Playback shares one MediaPlayer prepared by
 * initPlayer, while a timer task polls its position into the ring.
 */
package com.ellenex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.CircleProgressView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Clicks on the close, re-record, publish, delete and play views all go to onClick; the select
 * button uses a touch listener instead.
 */
public class RecordingPopupView implements View.OnClickListener {

	private LayoutInflater mInflater;

	private ImageView imgPlay;
	private ImageView imgClose;
	private CircleProgressView progressView;

	private TextView textDuration;

	private View viewRoot;
	private View viewPrompt;
	private View viewBtns;
	private View viewSpace;
	private View viewContent;

	private Button btnSelect;
	private Button btnRerecord;
	private Button btnPublish;
	private Button btnDelete;

	private PopupWindow mPopup;

	private boolean isFirst = true;
	/**
	 * These base sizes are multiplied by scaleW or scaleH in init before being applied to views.
	 */
	private float height = 788;
	private float width = 728;
	float progressWidth = 320;

	private float scaleW = 1.0f;
	private float scaleH = 1.0f;

	private float promptMarginTop = 160;

	/**
	 * Values held in type; changeType maps each one to a set of visible buttons.
	 */
	private final static int RECORDING_NEW = 1;
	private final static int RECORDING_FINISHED = 2;
	private final static int RECORDING_PULISHED = 3;

	private RecordUtil mRecordUtil;
	private String strPath;

	private int type = RECORDING_NEW;
	/**
	 * One player is reused for every playback; initPlayer resets it to the recorded file on each
	 * switch into the finished or published state.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Set by pauseSound so the next playSound resumes instead of restarting; stopSound clears it.
	 */
	private boolean isPaused = false;

	private Context mContext;

	public RecordingPopupView(Context context) {
		mInflater = LayoutInflater.from(context);
		mRecordUtil = new RecordUtil();
		// Relative name appended to StorageUtils.SDCARD_ROOT, so recording, playback, the
		// existence check and deletion all use the same file.
		strPath = "ggtalk.amr";
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		// The context must be an Activity, since it is cast here to reach the window manager.
		scaleW = ScreenUtil.getWidthScale(((Activity) context)
				.getWindowManager());
		scaleH = ScreenUtil.getHeightScale(((Activity) context)
				.getWindowManager());
		mPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopup.setFocusable(true);
		viewRoot = mInflater.inflate(R.layout.view_popup_recording, null);
		viewPrompt = viewRoot.findViewById(R.id.popup_recording_prompt);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPrompt
				.getLayoutParams();
		// The prompt area is square, both sides using progressWidth times scaleW; at scale 1.5
		// that gives 480 pixels.
		lp.topMargin = (int) (promptMarginTop * scaleH);
		lp.width = (int) (progressWidth * scaleW);
		lp.height = (int) (progressWidth * scaleW);

		viewBtns = viewRoot.findViewById(R.id.popup_recording_btns);
		viewBtns.setPadding((int) (27 * scaleW), 0, (int) (24 * scaleH),
				(int) (27 * scaleW));

		// 按钮中间部分
		viewSpace = viewRoot.findViewById(R.id.popup_recording_space);
		viewSpace.getLayoutParams().width = (int) (64 * scaleW);

		viewContent = viewRoot.findViewById(R.id.popup_recording_content);
		viewContent.getLayoutParams().width = (int) (width * scaleW);
		viewContent.getLayoutParams().height = (int) (height * scaleH);

		textDuration = (TextView) viewRoot
				.findViewById(R.id.popup_recording_duration);
		btnSelect = (Button) viewRoot.findViewById(R.id.popup_recording_selected);
		btnRerecord = (Button) viewRoot
				.findViewById(R.id.popup_recording_rerecording);
		btnPublish = (Button) viewRoot.findViewById(R.id.popup_recording_publish);
		btnDelete = (Button) viewRoot.findViewById(R.id.popup_recording_delete);
		imgPlay = (ImageView) viewRoot.findViewById(R.id.popup_recording_icon);
		// Disabled until a clip exists; changeType enables it in the finished and published
		// states.
		imgPlay.setEnabled(false);
		imgClose = (ImageView) viewRoot.findViewById(R.id.popup_recording_close);

		// 监听事件
		imgClose.setOnClickListener(this);
		btnRerecord.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		imgPlay.setOnClickListener(this);

		// 绑定圆形进度条
		progressView = (CircleProgressView) viewRoot
				.findViewById(R.id.popup_recording_progress);
		progressView.setLoop(true);

		btnSelect.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 抬起时停止录音
					stopLoop();
				} else {
					float x = event.getX();
					float y = event.getY();
					// Moving outside the button's bounds ends recording just as lifting the finger
					// does.
					if ((x < 0 || x > arg0.getWidth() || y < 0 || y > arg0
							.getHeight())) {
						// 手指移出按钮时停止录音
						stopLoop();
					}
					else {
						// Selection marks a recording in progress, so repeated move events inside
						// the button don't restart the recorder.
						if (!arg0.isSelected()) {
							// 按下-进度条动画
							arg0.setSelected(true);
							progressView.autoLoop();
							mRecordUtil.start(StorageUtils.SDCARD_ROOT
									+ strPath);
							recordBegin = System.currentTimeMillis();
						}
					}
				}
				// Consuming every event keeps the move and up events of the gesture coming to this
				// listener.
				return true;
			}
		});
	}

	long recordBegin = 0;

	/**
	 * A daemon timer, shared by all playbacks, so it does not keep the process alive.
	 */
	Timer timerPlay = new Timer(true);
	MyTimerTask taskPlay;

	/**
	 * Runs on the timer thread, setting the ring to position over duration, e.g. 2500 of 5000 ms
	 * gives 0.5, and cancels itself once the ratio reaches 1.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (mMediaPlayer != null) {
				float current = mMediaPlayer.getCurrentPosition();
				float duration = mMediaPlayer.getDuration();
				float progress = current / duration;

				progressView.setProgress(progress);
				if (progress >= 1) {
					cancel();
				}
			}
		}
	}

	private void stopLoop() {
		long recordEnd = System.currentTimeMillis();
		long duration = recordEnd - recordBegin;
		progressView.setSelected(false);
		progressView.stopLoop();
		mRecordUtil.stop();

		// 时间不足一秒
		if (recordBegin == 0 || duration <= 1000) {
			btnSelect.setSelected(false);
			progressView.setProgress(0);
			Toast.makeText(mContext, "时间不足一秒", Toast.LENGTH_SHORT).show();
		} else {
			changTypeWithAnim(RECORDING_FINISHED);
		}

	}

	public void showPopup(View v) {
		File file = new File(StorageUtils.SDCARD_ROOT + strPath);
		// An existing file means a clip was kept earlier, so the popup opens offering delete;
		// otherwise it opens ready to record.
		if (file.exists()) {
			changeType(RECORDING_PULISHED);
		} else {
			changeType(RECORDING_NEW);
		}
		mPopup.setContentView(viewRoot);
		mPopup.setOutsideTouchable(true);
		// Together with setOutsideTouchable, a background lets a touch outside the content close
		// the window.
		mPopup.setBackgroundDrawable(new ColorDrawable());
		mPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * The finished and published states differ only in showing publish versus delete.
	 */
	private void changeType(int type) {
		this.type = type;
		switch (type) {
		case RECORDING_NEW:
			btnSelect.setVisibility(View.VISIBLE);
			btnRerecord.setVisibility(View.GONE);
			btnPublish.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			viewSpace.setVisibility(View.GONE);
			imgPlay.setEnabled(false);
			progressView.setLoop(true);

			progressView.setProgress(0);

			textDuration.setVisibility(View.GONE);
			break;
		case RECORDING_FINISHED:
			btnSelect.setVisibility(View.GONE);
			btnRerecord.setVisibility(View.VISIBLE);
			btnPublish.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
			viewSpace.setVisibility(View.VISIBLE);
			imgPlay.setEnabled(true);
			imgPlay.setSelected(false);
			progressView.setLoop(false);
			progressView.setProgress(0);
			// The player must be prepared before getDuration is read; a 5400 ms clip shows as 5''.
			initPlayer(StorageUtils.SDCARD_ROOT + strPath);
			textDuration.setVisibility(View.VISIBLE);
			textDuration.setText(mMediaPlayer.getDuration() / 1000 + "''");
			break;
		case RECORDING_PULISHED:
			btnSelect.setVisibility(View.GONE);
			btnRerecord.setVisibility(View.VISIBLE);
			btnPublish.setVisibility(View.GONE);
			btnDelete.setVisibility(View.VISIBLE);
			viewSpace.setVisibility(View.VISIBLE);
			textDuration.setVisibility(View.VISIBLE);
			imgPlay.setEnabled(true);
			imgPlay.setSelected(false);
			progressView.setLoop(false);

			progressView.setProgress(0);
			initPlayer(StorageUtils.SDCARD_ROOT + strPath);
			textDuration.setVisibility(View.VISIBLE);
			textDuration.setText(mMediaPlayer.getDuration() / 1000 + "''");
			break;
		}
		// Cleared in every state so the next press on the select button starts a fresh recording.
		btnSelect.setSelected(false);
	}

	/**
	 * The state changes only when back_scale ends, then front_scale plays, so the buttons switch
	 * between the two animations.
	 */
	private void changTypeWithAnim(final int type) {
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.back_scale);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				changeType(type);
				Animation animation = AnimationUtils.loadAnimation(mContext,
						R.anim.front_scale);
				viewContent.startAnimation(animation);
			}
		});
		viewContent.startAnimation(animation);
	}

	@Override
	public void onClick(View arg0) {
		boolean result = false;
		switch (arg0.getId()) {
		case R.id.popup_recording_icon:
			// Ignored in the new state because no clip has been prepared.
			if (type != RECORDING_NEW) {
				if (imgPlay.isSelected()) {
					pauseSound();
				} else {
					playSound();
				}
			}
			break;
		case R.id.popup_recording_rerecording:// 重录
			stopSound();
			changTypeWithAnim(RECORDING_NEW);
			break;
		case R.id.popup_recording_publish:
			// Only closes the popup; the file stays, so the next showPopup opens in the published
			// state.
			dismiss();
			break;
		case R.id.popup_recording_delete:// 删除
			stopSound();
			// The result only picks the toast; the state returns to new either way.
			result = StorageUtils.delete(new File(StorageUtils.SDCARD_ROOT
					+ strPath));
			if (result) {
				Toast.makeText(mContext, "删除成功。。。测试用", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "删除失败。。。测试用", Toast.LENGTH_SHORT).show();
			}
			changTypeWithAnim(RECORDING_NEW);
			break;
		case R.id.popup_recording_close:

			dismiss();
			break;
		}
	}

	/**
	 * Stops playback and resets the ring as well as closing the window.
	 */
	private void dismiss() {
		mPopup.dismiss();
		stopSound();

		progressView.setProgress(0);
	}

	private void stopSound() {
		isPaused = false;
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		// Cancelling the task stops the timer from polling the player.
		if (taskPlay != null) {
			taskPlay.cancel();
			taskPlay = null;
		}
		imgPlay.setSelected(false);
	}

	private void pauseSound() {
		isPaused = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
		imgPlay.setSelected(false);
	}

	/**
	 * Creates an empty file if none exists, then resets and synchronously prepares the player from
	 * its descriptor; failures are printed and the stream is closed in finally.
	 */
	private void initPlayer(String name) {
		File f = new File(name);
		if (!f.exists())

		{
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(fis.getFD());
			mMediaPlayer.prepare();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// ignored
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resumes after a pause; otherwise starts playback and schedules polling every 100 ms with no
	 * initial delay.
	 */
	private void playSound() {
		if (isPaused) {
			isPaused = false;
			mMediaPlayer.start();
			imgPlay.setSelected(true);
		} else {
			try {
				// A clip still playing is stopped and prepared again before restarting.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.prepare();
				}
				taskPlay = new MyTimerTask();
				timerPlay.schedule(taskPlay, 0, 100);
				mMediaPlayer.start();
				// On completion the ring is shown full, polling stops and the icon returns to its
				// play look.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						imgPlay.setSelected(false);
						progressView.setProgress(1);
						if (taskPlay != null) {
							taskPlay.cancel();
							taskPlay = null;
						}
					}
				});
				imgPlay.setSelected(true);
			} catch (Exception e) {
				e.printStackTrace();
				imgPlay.setSelected(false);
			}
		}
	}
}
