/*
 * Shows the logged-in user's Gtinder candidate list as a card stack with dislike and like buttons,
 * and a counter that turns into a countdown to local midnight once the list runs out. The list
 * comes from Gtinder.ReqConcubineList, either at once when that call returns 0 or later through
 * excute with notification 20301, which also turns result codes 13 to 16 and paid retries into
 * dialogs. Each card choice goes to ReqChooseConcubine, and a 20302 notification carrying a match
 * user opens OtherActivity. One Timer, held in mTimer and cancelled in onStop, drives MyTask,
 * which posts each tick to the UI thread and requests a new list after midnight.
 */
package com.ellenex.ggtalk.ui.fate;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Gtinder;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.ui.personal.DataListActivity;
import com.ellenex.ggtalk.ui.personal.GFreeGetActivity;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.SimpleAlertDialog;
import com.ellenex.ggtalk.view.TinderStackView;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the stack view's ChooseCallback in findView and as the Gtinder listener by
 * passing this to every request.
 */
public class TinderActivity extends BaseActivity implements INotificationListener, TinderStackView.ChooseCallback {
	private AutoFitProxy mAutoFitProxy;
	private Gtinder mGtinder;
	private User mUser;
	private TinderOnClickListener mTinderOnClickListener;
	private TinderStackView mStackView;
	private View mViewNoFeeling;
	private ImageView mImgNoFeeling;
	private TextView mTextNoFeeling;
	private View mTimeRoot;
	private TextView mTextTime;
	private View mViewLike;
	private ImageView mImgLike;
	private TextView mTextLike;
	private View mViewRoot;
	/**
	 * Reused by every MyTask tick to split the shifted clock into hour, minute and second; the
	 * ticks only touch it inside the posted Runnable, so it stays on the UI thread.
	 */
	private Time mTime;
	/**
	 * Holds at most one live Timer: newTimer cancels the old one before replacing it, and onStop
	 * and the 20301 branch of excute cancel and clear it.
	 */
	private Timer mTimer;

	public interface Callback {
		public void chooseConcubine(User user, boolean isLike);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAutoFitProxy = new AutoFitProxy(this);
		// mUser is dereferenced at once, so a logged-in user is required; mGtinder may be null,
		// and then no list is loaded and no countdown is started.
		mUser = UserManager.shareInstance().getCurrentLoginUser();
		mGtinder = mUser.getUserGtinder();
		mTinderOnClickListener = new TinderOnClickListener();
		mTime = new Time();
		setContentView(R.layout.activity_tinder);
		// findView has to run before the branch below, which writes to mTextTime and mStackView.
		findView();
		if (mGtinder != null) {
			ArrayList<User> users = mGtinder.getConcubineList();
			if (users != null && users.size() > 0) {
				// The counter shows list size minus one: with 3 users it reads 2; with exactly 1
				// it reads 0 and the countdown starts at once, replacing that text on its first
				// tick.
				mTextTime.setText("" + (mGtinder.getConcubineList().size() - 1));
				if (mGtinder.getConcubineList().size() == 1) {
					newTimer();
				}
				mStackView.setUser(mGtinder.getConcubineList());
			} else {
				trialGetData();
			}
		}
	}

	private void findView() {

		mViewRoot = findViewById(R.id.tinder_bg);
		BitmapDrawable bd = new BitmapDrawable(getResources(), Utils.readBitMap(TinderActivity.this, R.drawable.bg_love));
		mViewRoot.setBackgroundDrawable(bd);
		mStackView = (TinderStackView) findViewById(R.id.tinder_stackview);
		mStackView.setChooseCallback(this);

		mViewNoFeeling = findViewById(R.id.tinder_nofeeling);
		mTextNoFeeling = (TextView) findViewById(R.id.tinder_txt_nofeeling);
		mImgNoFeeling = (ImageView) findViewById(R.id.tinder_img_nofeeling);

		mTextTime = (TextView) findViewById(R.id.tinder_time);
		mTimeRoot = findViewById(R.id.tinder_timeroot);
		mTextLike = (TextView) findViewById(R.id.tinder_txt_like);
		mViewLike = findViewById(R.id.tinder_like);
		mImgLike = (ImageView) findViewById(R.id.tinder_img_like);

		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.tinder_titlebar);
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TinderActivity.this.finishAnim();
			}
		});
		mTitleBar.getTitleBar().updateRightText(getString(R.string.TinderMatch));
		mTitleBar.getTitleBar().setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens DataListActivity with type 7 for the current user.
				Intent intentFollow = new Intent(TinderActivity.this, DataListActivity.class);
				intentFollow.putExtra("type", 7);
				intentFollow.putExtra("User",mUser);
				startActivityAnim(intentFollow);
			}
		});

		// The numbers in these AutoFitProxy calls are the layout's sizes, margins, paddings and
		// text sizes handed to the proxy; the stack view and both buttons get equal width and
		// height.
		mAutoFitProxy.autoFitSize(mStackView, 842, 842, true);
		mAutoFitProxy.autoFitMargin(mStackView, 0, 128, 0, 0);
		mAutoFitProxy.autoFitMargin(mViewNoFeeling, 0, 69, 69, 0);
		mAutoFitProxy.autoFitMargin(mImgNoFeeling, 0, 24, 0, 0);
		mAutoFitProxy.autoFitPadding(mTextNoFeeling, 0, 10, 0, 0);
		mAutoFitProxy.autoFitSize(mViewNoFeeling, 220, 220, true);
		mAutoFitProxy.autoFitSize(mImgNoFeeling, 110, 110, true);

		mAutoFitProxy.autoFitSize(mTimeRoot, 130, 130, true);
		mAutoFitProxy.autoFitWidth(mTextTime, 220);
		mAutoFitProxy.autoFitMargin(mTimeRoot, 0, 113, 0, 0);

		mAutoFitProxy.autoFitMargin(mViewLike, 69, 69, 0, 0);
		mAutoFitProxy.autoFitMargin(mImgLike, 0, 24, 0, 0);
		mAutoFitProxy.autoFitPadding(mTextLike, 0, 10, 0, 0);
		mAutoFitProxy.autoFitSize(mViewLike, 220, 220, true);
		mAutoFitProxy.autoFitSize(mImgLike, 110, 110, true);

		mAutoFitProxy.autoFitTextSize(mTextNoFeeling, 46f);
		mAutoFitProxy.autoFitTextSize(mTextLike, 46f);
		mAutoFitProxy.autoFitTextSize(mTextTime, 46f);

		// Both buttons share one listener, which tells them apart by view id.
		mViewNoFeeling.setOnClickListener(mTinderOnClickListener);
		mViewLike.setOnClickListener(mTinderOnClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no Gtinder nothing is restarted. An empty or missing list means the user is
		// waiting for the next batch, so the countdown is restarted on every resume. onStop
		// cancels it.
		if (mGtinder != null && (mGtinder.getConcubineList() == null || mGtinder.getConcubineList().size() == 0)) {
			newTimer();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        // A Timer's thread would keep ticking and posting to the view while the activity is
        // stopped; a cancelled Timer cannot be scheduled again, so the field is cleared and
        // newTimer later builds a fresh one.
        if (null != mTimer) {
        	mTimer.cancel();
            mTimer = null;
        }
	}

	/**
	 * Requests the list with argument 0. A return of 0 means the list is already in mGtinder, so
	 * it is shown here and the progress dialog closed; for any other return the dialog stays open
	 * until excute gets 20301 and dismisses it.
	 */
	private void trialGetData() {
		if (mGtinder != null) {
			mProgressDialog.show();
			int result = mGtinder.ReqConcubineList(this, 0);
			if (result == 0) {
				mProgressDialog.dismiss();
				mTextTime.setText("" + (mGtinder.getConcubineList().size() - 1));
				mStackView.setUser(mGtinder.getConcubineList());
			}
		}
	}

	/**
	 * Same request with argument 1, sent only from the OK button of the charge prompt in excute;
	 * its reply is handled only by excute, never shown directly here.
	 */
	private void confirmGetData() {
		if (mGtinder != null) {
			mProgressDialog.show();
			mGtinder.ReqConcubineList(this, 1);
		}
	}

	@Override
	public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object params) {
		// 20301 answers a list request: the countdown and progress dialog are stopped first, then
		// either the list or a prompt is shown.
		if (notificationCode == 20301) {
			if (mTimer != null) {
	            mTimer.cancel();
				mTimer = null;
			}
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// errcode 0 carries a result code in getGtinderReqResult; errcode 5 shows the
			// BuyExceed toast, and any other errcode only leaves the dialog closed and the timer
			// stopped.
			if (errcode == 0) {
				if (mGtinder != null) {
					int result = mGtinder.getGtinderReqResult();
					if (result == 0) {
						// A list of 0 or 1 entries counts as no new candidates: the counter reads
						// 0, the countdown restarts, and either the charge prompt or a retry
						// prompt whose Cancel closes the activity is shown.
						if (mGtinder.getConcubineList() == null || mGtinder.getConcubineList().size() == 0
								|| mGtinder.getConcubineList().size() == 1) {
							mTextTime.setText("0");
							newTimer();
							// 如果免费次数到了,会返回钱，如果在除去自己后，有值才弹出提示框
							if (mGtinder.getNeedGcoins() > 0) {
								SimpleAlertDialog dialog = SimpleAlertDialog.build(this, getString(R.string.GTExceed, getString(R.string.G_Tinder),
										mGtinder.getNeedGcoins()), getString(R.string.OK), getString(R.string.Cancel), new SimpleAlertDialog.SimpleAlertListener() {
									@Override
									public void onPositive() {
										// OK records an analytics event and resends the request
										// through confirmGetData.
										MobclickAgent.onEvent(TinderActivity.this, "App_Gtinder_Recharge");
										confirmGetData();
									}

									@Override
									public void onNegative() {
									}
								});
								// An IllegalStateException from show is caught and only printed,
								// so the dialog is then skipped instead of ending the activity.
								try {
									dialog.show(getSupportFragmentManager(), "SimpleAlertDialog");
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							} else {
								SimpleAlertDialog dialog = SimpleAlertDialog.build(this, getString(R.string.ModifyFailed), getString(R.string.redo),
										getString(R.string.Cancel), new SimpleAlertDialog.SimpleAlertListener() {
											@Override
											public void onPositive() {
												trialGetData();
											}

											@Override
											public void onNegative() {
												finish();
											}
										});
								// This show has the same IllegalStateException guard as the charge
								// prompt above.
								try {
									dialog.show(getSupportFragmentManager(), "SimpleAlertDialog");
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
						} else {
							// 返回数据成功后取消计时
							if (mTimer != null) {
								mTimer.cancel();
								mTimer = null;
							}
							mTextTime.setText("" + (mGtinder.getConcubineList().size() - 1));
							mStackView.setUser(mGtinder.getConcubineList());
						}
					} else {
						// Non-zero results map to prompts: 13 to the balance prompt, 14 to the
						// limit prompt, 15 to the no-data prompt and 16 to the location prompt;
						// any other code shows nothing.
						if (result == 13) {
							showBalanceExceedPrompt();
						} else if (result == 14) {
							showMaxPrompt();
						} else if (result == 15) {
							showNoDataPrompt();
						} else if (result == 16) {
							showLocationErrPrompt();
						}
					}
				}
			} else if (errcode == 5) {
				Toast.makeText(this, getString(R.string.BuyExceed), Toast.LENGTH_SHORT).show();
			}
		} else if (notificationCode == 20302) {
			// 20302 answers a choice; only when getMatchUser returns a user is the sound played
			// and OtherActivity opened with that user and type 3, sliding in from the top.
			if (errcode == 0) {
				if (mGtinder != null) {
					User u = mGtinder.getMatchUser();
					if (null != u) {
						MobclickAgent.onEvent(this, "App_Gtinder_Match");
						AudioUtil.playAudio(this, "love_other.mp3");
						Intent intent = new Intent(this, OtherActivity.class);
						intent.putExtra("User", u);
						intent.putExtra("type", 3);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
					}
				}
			}
		}
		return 0;
	}

	private void chooseConcubine(User user, boolean isLike) {
		// mGtinder is dereferenced without a check, so it must be set before any card is chosen.
		mGtinder.ReqChooseConcubine(user, isLike, this);
	}

	/**
	 * OK resends the list request with trialGetData; Cancel leaves the activity as it is.
	 */
	private void showLocationErrPrompt() {
		// 获取失败 向用户提示再请求一次
		SimpleAlertDialog dialog = SimpleAlertDialog.build(this, getString(R.string.GPSError), getString(R.string.redo), getString(R.string.Cancel),
				new SimpleAlertDialog.SimpleAlertListener() {
					@Override
					public void onPositive() {
						trialGetData();
					}

					@Override
					public void onNegative() {

					}
				});
		try {
			dialog.show(getSupportFragmentManager(), "SimpleAlertDialog");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same retry behaviour as the location prompt, with the DataExceed message.
	 */
	private void showNoDataPrompt() {
		// 获取失败 向用户提示再请求一次
		SimpleAlertDialog dialog = SimpleAlertDialog.build(this, getString(R.string.DataExceed), getString(R.string.redo), getString(R.string.Cancel),
				new SimpleAlertDialog.SimpleAlertListener() {
					@Override
					public void onPositive() {
						trialGetData();
					}

					@Override
					public void onNegative() {

					}
				});
		try {
			dialog.show(getSupportFragmentManager(), "SimpleAlertDialog");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The message is formatted with getNeedGcoins, yet OK retries through trialGetData with
	 * argument 0 rather than confirmGetData.
	 */
	private void showMaxPrompt() {
		// 达到次数上限，提示用户可以不买
		SimpleAlertDialog dialog = SimpleAlertDialog.build(this, getString(R.string.BuyExceed, mGtinder.getNeedGcoins()), getString(R.string.OK),
				getString(R.string.Cancel), new SimpleAlertDialog.SimpleAlertListener() {
					@Override
					public void onPositive() {
						trialGetData();
					}

					@Override
					public void onNegative() {
					}
				});
		try {
			dialog.show(getSupportFragmentManager(), "SimpleAlertDialog");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * OK opens GFreeGetActivity and sends no list request from here.
	 */
	private void showBalanceExceedPrompt() {
		// 账户余额不足，提示用户获取G币
		SimpleAlertDialog dialog = SimpleAlertDialog.build(this, getString(R.string.BalanceExceed, mGtinder.getNeedGcoins()),
				getString(R.string.FreeGCoins), getString(R.string.Cancel), new SimpleAlertDialog.SimpleAlertListener() {
					@Override
					public void onPositive() {
						Intent intent = new Intent(TinderActivity.this, GFreeGetActivity.class);
						startActivityAnim(intent);
					}

					@Override
					public void onNegative() {
					}
				});
		try {
			dialog.show(getSupportFragmentManager(), "SimpleAlertDialog");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	class TinderOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tinder_nofeeling:
				if (!Utils.isFastRepeatClick()) {
					MobclickAgent.onEvent(TinderActivity.this, "App_Gtinder_Nonsense");
					mStackView.animSlideOut(true);
				}
				break;
			case R.id.tinder_like:
				if (!Utils.isFastRepeatClick()) {
					MobclickAgent.onEvent(TinderActivity.this, "App_Gtinder_Love");
					mStackView.animSlideOut(false);
				}
				break;
			}
		}
	}

	/**
	 * Cancelling first keeps one Timer alive at a time. MyTask runs at once and then every 1000
	 * ms, so the countdown text appears without a one-second gap.
	 */
	private void newTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new MyTask(), 0, 1000);
	}

	@Override
	public void onChoose(User user, boolean dislike, int lastUsers) {
		chooseConcubine(user, !dislike);
		mTextTime.setText("" + lastUsers);
		if (lastUsers == 0) {
			newTimer();
		}
	}

	@Override
	public void onNonCardChoose() {
		trialGetData();
	}

	/**
	 * run executes on the Timer's own thread, so all view and mTime work is posted to mTextTime to
	 * run on the UI thread.
	 */
	class MyTask extends TimerTask {
		/**
		 * Holds the previous tick's seconds-left value; starting at Integer.MAX_VALUE means the
		 * first tick can never look like a jump past midnight.
		 */
		private int mLastExhaust = Integer.MAX_VALUE;

		@Override
		public void run() {
			mTextTime.post(new Runnable() {
				@Override
				public void run() {
					// The clock is read 30 seconds behind the device time, so the countdown ends
					// 30 seconds after local midnight: at 00:00:20 it reads 23:59:50.
					long curZoneTime = System.currentTimeMillis() - 30 * 1000;
					mTime.set(curZoneTime);
					int int_hour = mTime.hour;
					int int_minute = mTime.minute;
					int int_second = mTime.second;
					String mTimeStrHour = "";
					String mTimeStrMin = "";
					String mTimeStrSec = "";
					// Seconds left until local midnight: at 23:59:50 that is 86400 - 86390 = 10,
					// shown as "00:00:10". The countdown stops and a new list is requested once
					// midnight is passed: the value is 86400 at 00:00:00, or rises above the
					// previous tick's value if that second was skipped.
					int exhaustTime = 24 * 3600 - (int_hour * 3600 + int_minute * 60 + int_second);
					boolean passedMidnight = exhaustTime == 24 * 3600 || exhaustTime > mLastExhaust;
					mLastExhaust = exhaustTime;
					if (passedMidnight) {
						// Both the task and its Timer are cancelled so no further tick posts;
						// trialGetData then shows the progress dialog and fetches the next list.
						MyTask.this.cancel();
						mTimer.cancel();
						trialGetData();
					} else {
						// Each field is padded to two digits: 3725 seconds gives 1 hour, 2 minutes
						// and 5 seconds, shown as 01:02:05.
						int hour = (exhaustTime / 3600);
						int minute = ((exhaustTime % 3600) / 60);
						int second = ((exhaustTime % 3600) % 60);
						if (hour < 10)
							mTimeStrHour = "0" + hour;
						else
							mTimeStrHour = "" + hour;
						if (minute < 10)
							mTimeStrMin = "0" + minute;
						else
							mTimeStrMin = "" + minute;
						if (second < 10)
							mTimeStrSec = "0" + second;
						else
							mTimeStrSec = "" + second;
						mTextTime.setText(mTimeStrHour + ":" + mTimeStrMin + ":" + mTimeStrSec);
					}
				}
			});
		}
	}
}
