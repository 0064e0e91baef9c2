/*
 * Shows a lockout screen while a stored unlock time (in seconds) lies in the future, counting down
 * the remaining minutes and then clearing the lock and closing. onCreate reads an optional "title"
 * extra, and findView binds the views, loads the local users, selects the current login's head
 * photo and shows an initial count of 30. onResume compares the stored unlock time with now: if it
 * is still ahead, a one-second timer starts; if it has passed, the stored value is reset to -1 and
 * the activity finishes. MyTask moves each tick onto the UI thread, and onStop cancels the timer,
 * so the countdown runs only while the screen is visible.
 */
package com.ellenex.ggtalk.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.HeadPhotoView;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceLockActivity extends Activity {
	
	private SelectivelyTitleBarView mTitleBar;
	private HeadPhotoView mHeadPhoto;
	private TextView mTextInputWrong,mTextInputStop;
	private SharedPreferencesUtil mPreUtil;
	private int mCurrentPage;
	private Timer mTimer = null;
	private String mTitle = "";
	private AutoFitProxy mAutoFitProxy ;
	/**
	 * Cancels any running timer before scheduling a new one, so repeated onResume calls never
	 * leave two tickers updating the same text; the first tick runs at once (delay 0), then every
	 * 1000 ms.
	 */
	private void newTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new MyTask(), 0, 1000);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicelock);
		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.root_bg));
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("title") != null) {
				mTitle = intent.getStringExtra("title");
			}
		}
		findView();
	}
	
	
	
	public void findView() {
		mAutoFitProxy = new AutoFitProxy(this);
		mHeadPhoto = (HeadPhotoView) findViewById(R.id.pwdchange_headphoto);
		mPreUtil = SharedPreferencesUtil.newLoginPreInstance(this);
		ArrayList<User> listUser = UserManager.shareInstance().allLocalUsers();
		// Index of the stored login id within the local user list, used to choose which user's
		// head photo is displayed.
		mCurrentPage = Utils.findLoginIdIndex(mPreUtil.getLoginId(), listUser);
		mHeadPhoto.setNowPage(mCurrentPage);
		mHeadPhoto.setListUser(listUser);
		mHeadPhoto.setBtnGone();
		mTextInputWrong = (TextView) findViewById(R.id.pwdwrong_txt);
		mTextInputStop = (TextView) findViewById(R.id.pwdwrong_stop);
		// Placeholder until the first timer tick, using the same 30-minute cap that MyTask
		// applies.
		mTextInputWrong.setText(getString(R.string.DeviceUnlockCounter, 30));
		mAutoFitProxy.autoFitMargin(mTextInputWrong, 0, 216, 0, 0);
		mAutoFitProxy.autoFitTextSize(mTextInputStop, 120.0f);
		mAutoFitProxy.autoFitTextSize(mTextInputWrong, 60.0f);
		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.pwdwrong_titlebar);
		// An empty title leaves the title bar text as the layout defines it.
		if (mTitle.equals("")) {
		} else {
			mTitleBar.getTitleBar().updateTitleText(mTitle);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(getApplicationContext());
		// The stored unlock time is in whole seconds, so milliseconds are divided by 1000 before
		// comparing.
		long nowTime = System.currentTimeMillis() / 1000;
		// -1 means no lock is recorded; then no timer starts and the screen stays as created.
		if (mPreUtil.getUnlockTime() != -1) {
			if (mPreUtil.getUnlockTime() - nowTime > 0) {
				newTimer();
			} else {
				// The lock has already expired, so the stored time is cleared to -1 before
				// closing.
				mPreUtil.setLockDevice(-1);
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops ticks while the screen is not visible; nulling the field lets onResume build a
		// fresh timer.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key-down skips the default handling in super.onKeyDown and reports the key as not
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Finishes with a slide transition; overridePendingTransition is called after finish so that
	 * it applies to this exit.
	 */
	private void finishAnim() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * Runs on the Timer's background thread, so each tick posts its work through the text view to
	 * the UI thread, where views may be changed.
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			mTextInputWrong.post(new Runnable() {
						@Override
						public void run() {
							// Remaining time is recomputed from the stored unlock time on every
							// tick rather than decremented, so a late tick does not drift.
							long nowTime = System.currentTimeMillis()/1000;
							long offSecond = mPreUtil.getUnlockTime()
									- nowTime;
							if (offSecond <= 0) {
								// Expired: stop further ticks, clear the stored lock and close the
								// screen.
								mTimer.cancel();
								mPreUtil.setLockDevice(-1);
								finish();
							} else {
								// remaining minutes, rounded up, shown at most as 30
								long limit = (offSecond + 60) / 60;
								// For example, 90 s left gives (90+60)/60 = 2, and 1 s gives 1,
								// while 1900 s gives 32, which this check caps at 30.
								if (limit > 30) {
									mTextInputWrong.setText(getString(
											R.string.DeviceUnlockCounter, 30));
								} else {
									mTextInputWrong.setText(getString(
											R.string.DeviceUnlockCounter,limit));
								}
							}
						}
					});
		}
	}

}
