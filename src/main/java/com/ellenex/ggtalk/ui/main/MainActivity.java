/*
 * Runs the logged-in main screen: a bottom navigation bar switches one container between five
 * singleton fragments (find, voice, fate, talk, personal), and count badges sit on the tab icons.
 * onCreate sends the user back to LoginActivity when no user is logged in. When the account has no
 * new-style password, it opens a password prompt instead of the normal setup. Otherwise it
 * registers the broadcast receivers and adds FindFragment as the first page. Local broadcasts,
 * onResume and the excute notification callback keep the badges and fragments current. Location
 * updates run only between onResume and onPause, and leaving takes two back presses within 15
 * seconds.
 */
package com.ellenex.ggtalk.ui.main;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.AppInfo;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.RelationshipChain;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.service.NotifyService;
import com.ellenex.ggtalk.ui.fate.FateFragment;
import com.ellenex.ggtalk.ui.find.FindFragment;
import com.ellenex.ggtalk.ui.login.LoginActivity;
import com.ellenex.ggtalk.ui.personal.PersonalFragment;
import com.ellenex.ggtalk.ui.personal.PhotoManagerFragment;
import com.ellenex.ggtalk.ui.talk.TalkFragment;
import com.ellenex.ggtalk.ui.voice.VoiceFragment;
import com.ellenex.ggtalk.view.BadgeView;
import com.ellenex.ggtalk.view.SetNewPwdFragment;
import com.ellenex.ggtalk.view.SimpleAlertDialog;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.MyMapLocationListener;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.ixintui.pushsdk.PushSdkApi;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnNavChangeListener so fragments can slide the nav bar away or back. It implements
 * PhotoManagerFragment.Callback to refresh albums after photo management closes. It implements
 * INotificationListener to receive results through excute.
 */
public class MainActivity extends BaseActivity implements OnNavChangeListener, PhotoManagerFragment.Callback, INotificationListener {
	/**
	 * Sent as the "type" extra on the LoginActivity intent when the user leaves with a double back
	 * press.
	 */
	public static final String TYPE_CODE = "MainActivity_finish";
	/**
	 * Local broadcast action for a finished photo upload; UploadBroadcast reads the status, type,
	 * photo and fileid extras from it.
	 */
	public static final String LOCAL_ACTION_UPLOAD = "com.ellenex.ggtalk.ui.main.MainActivity.UploadBroadcas";
	/**
	 * Passed to mAutoFitProxy as the nav bar height and the icon height, paired with an icon width
	 * of 216.
	 */
	public static final int NAV_HEIGHT = 169;
	/**
	 * The nav bar state that onNavHide and onNavShow have last requested. It flips when the
	 * animation starts, not when it ends.
	 */
	private boolean isShow = true;
	private ImageView imgFind, imgMeet, imgCon, imgLife, imgSelf, mImgSpeak;
	private TextView textFind, textMeet, textCon, textLife, textSelf, mTextSpeak;
	private View viewNav;
	private FrameLayout viewContainer;
	private UploadBroadcast mUploadBroadcast;
	private ScreenReceiver mScreenReceiver;
	/**
	 * hasVistor and hasFresh are two independent reasons to show mBadgeFind. The show and hide
	 * methods below combine them into a badge text of "1" or "2".
	 */
	private boolean hasVistor = false;
	private boolean hasFresh = false;
	private User mCurrentUser;
	private View mViewFind, mViewMeet, mViewCon, mViewSelf, mViewSpeak;
	private BadgeView mBadgeFind, mBadgeMeet, mBadgeCon, mBadgeSelf, mBadgeSpeak;
	/**
	 * Stays null until NotifyService is connected, so the refreshdata broadcast checks it before
	 * use.
	 */
	private NotifyService.NotifyBinder mNotifyBinder;
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes NotifyService returns a NotifyBinder from onBind, because the
			// connection binds only to that service.
			mNotifyBinder = (NotifyService.NotifyBinder) service;
		}
	};
	/**
	 * Created in initLocation, destroyed and set to null in removeLocationListener, and created
	 * again in requestLocationListener when null.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	private MyMapLocationListener mMapLocationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("tag", "MainActivity" + getTaskId() + " hashCode:" + this.hashCode());
		setContentView(R.layout.activity_main);

		// The update check and the view lookup run before the login check, so they happen even
		// when the activity is about to finish.
		checkVersion();
		findView();
		mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
		// No logged-in user: show a toast, then go to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
		// That flag finishes activities above an existing LoginActivity in the task, and this
		// activity then finishes itself.
		if (mCurrentUser == null) {
			Toast.makeText(this, getString(R.string.umeng_socialize_text_login_fail), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
		} else {
			// 诸葛IO统计信息
			JSONObject personObject = new JSONObject();
			try {
				personObject.put("name", mCurrentUser.getUserProfile().getNickname());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Concatenating with an empty string turns the numeric user id into the string both
			// analytics calls need.
			String userId = "" + mCurrentUser.getAccount().getUserid();
			ZhugeSDK.getInstance().identify(getApplicationContext(), userId, personObject);

			ZhugeSDK.getInstance().setDebug(true);
			CrashReport.setUserId(userId);
			// BIND_AUTO_CREATE starts NotifyService if needed. mNotifyBinder is filled
			// asynchronously in onServiceConnected, so it is not available right after this call.
			bindService(new Intent(this, NotifyService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

			// Accounts without a new-style password get a non-cancelable prompt whose positive
			// button opens SetNewPwdFragment. This branch skips receiver registration and the
			// first FindFragment, so the container stays empty.
			if (!UserManager.shareInstance().getCurrentLoginUser().getAccount().isNewStylePwd()) {
				SimpleAlertDialog dialog = SimpleAlertDialog.build(this, getString(R.string.PSWRenew), getString(R.string.Option), null, new SimpleAlertDialog.SimpleAlertListener() {

					@Override
					public void onPositive() {
						FragmentManager manager = getSupportFragmentManager();
						SetNewPwdFragment fragment = new SetNewPwdFragment();
						fragment.show(manager, "");
					}

					@Override
					public void onNegative() {

					}
				});
				dialog.setCancelable(false);
				dialog.show();
			} else {
				((GGTalkApplication) getApplication()).setCurrentUser(mCurrentUser);
				// Receivers are created and registered only on this branch. This is why onDestroy
				// wraps the unregister calls in a try block.
				mUploadBroadcast = new UploadBroadcast();
				mScreenReceiver = new ScreenReceiver();
				// One receiver handles five local actions: upload results, new visitor, radar
				// refresh, data refresh and new chat message. UploadBroadcast.onReceive tells them
				// apart by action string.
				IntentFilter filter = new IntentFilter(LOCAL_ACTION_UPLOAD);
				filter.addAction("com.ellenex.ggtalk.FindFragment.newVistor");
				filter.addAction("com.ellenex.ggtalk.FindFragment.freshradar");
				filter.addAction("com.ellenex.ggtalk.MainActivity.refreshdata");
				filter.addAction("com.ellenex.ggtalk.ui.talk.ChatActivity");

				LocalBroadcastManager.getInstance(this).registerReceiver(mUploadBroadcast, filter);

				// Screen on and off are system broadcasts, so they go through the global
				// registerReceiver. LocalBroadcastManager only delivers broadcasts sent inside
				// this app.
				IntentFilter screenStatusIF = new IntentFilter();
				screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
				screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
				// 注册
				registerReceiver(mScreenReceiver, screenStatusIF);

				FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
				// removeAllViewsInLayout clears the container without requesting a layout pass.
				// FindFragment's view is then the container's only child.
				viewContainer.removeAllViewsInLayout();
				// FindFragment is added once here. clickNav only shows or hides it, unlike the
				// other fragments, which are added on their first tab click.
				tran.add(R.id.main_container, FindFragment.getInstance());
				// commitAllowingStateLoss does not throw if state was already saved, at the cost
				// of the transaction possibly not being restored.
				tran.commitAllowingStateLoss();

				String versionName = Utils.getVersionName(this);
				String strChannel = Utils.getChannel(this);
				// ixintui push app key
				int appkey = 0;
				PushSdkApi.register(this, appkey, strChannel, versionName);
			}
		}

		// Runs on every branch, including the no-user branch that has already called finish.
		initLocation();
	}

	private void initLocation() {
		mMapLocationListener = new MyMapLocationListener(this);
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
	}

	private void findView() {
		imgFind = (ImageView) findViewById(R.id.main_nav_img_find);
		textFind = (TextView) findViewById(R.id.main_nav_text_find);
		// The find tab starts selected, matching FindFragment being the first fragment added in
		// onCreate.
		imgFind.setSelected(true);
		imgMeet = (ImageView) findViewById(R.id.main_nav_img_meet);
		textMeet = (TextView) findViewById(R.id.main_nav_text_meet);
		mImgSpeak = (ImageView) findViewById(R.id.main_nav_img_voice);
		mTextSpeak = (TextView) findViewById(R.id.main_nav_text_voice);
		imgCon = (ImageView) findViewById(R.id.main_nav_img_con);
		textCon = (TextView) findViewById(R.id.main_nav_text_con);
		imgLife = (ImageView) findViewById(R.id.main_nav_img_life);
		textLife = (TextView) findViewById(R.id.main_nav_text_life);
		imgSelf = (ImageView) findViewById(R.id.main_nav_img_self);
		textSelf = (TextView) findViewById(R.id.main_nav_text_self);

		Resources resources = this.getResources();
		imgFind.setImageDrawable(resources.getDrawable(R.drawable.nav_img_find));
		mImgSpeak.setImageDrawable(resources.getDrawable(R.drawable.nav_img_life));
		imgMeet.setImageDrawable(resources.getDrawable(R.drawable.nav_img_meet));
		mImgSpeak.setImageDrawable(resources.getDrawable(R.drawable.nav_img_voice));
		imgCon.setImageDrawable(resources.getDrawable(R.drawable.nav_img_talk));
		imgLife.setImageDrawable(resources.getDrawable(R.drawable.nav_img_life));
		imgSelf.setImageDrawable(resources.getDrawable(R.drawable.nav_img_self));

		viewNav = findViewById(R.id.main_nav);
		viewContainer = (FrameLayout) findViewById(R.id.main_container);
		mViewFind = findViewById(R.id.main_nav_find);
		// mBadgeFind starts with empty text because the show and hide methods compare its text
		// with "1". From an empty badge, the first reason shows "1".
		mBadgeFind = new BadgeView(this, imgFind);
		mBadgeFind.setText("");
		mViewMeet = findViewById(R.id.main_nav_meet);
		mBadgeMeet = new BadgeView(this, imgMeet);
		mViewSpeak = findViewById(R.id.main_nav_voice);
		mBadgeSpeak = new BadgeView(this, mImgSpeak);
		mViewCon = findViewById(R.id.main_nav_con);
		mBadgeCon = new BadgeView(this, imgCon);
		mViewSelf = findViewById(R.id.main_nav_self);
		mBadgeSelf = new BadgeView(this, imgSelf);
		// Badge text, nav height, icon sizes, label margins and label text sizes are all scaled
		// through mAutoFitProxy from fixed values.
		mAutoFitProxy.autoFitTextSize(mBadgeFind, 33);
		mAutoFitProxy.autoFitTextSize(mBadgeSpeak, 33);
		mAutoFitProxy.autoFitTextSize(mBadgeMeet, 33);
		mAutoFitProxy.autoFitTextSize(mBadgeCon, 33);
		mAutoFitProxy.autoFitTextSize(mBadgeSelf, 33);

		mAutoFitProxy.autoFitHeight(viewNav, NAV_HEIGHT);
		mAutoFitProxy.autoFitSize(imgFind, 216, NAV_HEIGHT, false);
		mAutoFitProxy.autoFitSize(mImgSpeak, 216, NAV_HEIGHT, false);
		mAutoFitProxy.autoFitSize(imgMeet, 216, NAV_HEIGHT, false);
		mAutoFitProxy.autoFitSize(imgCon, 216, NAV_HEIGHT, false);
		mAutoFitProxy.autoFitSize(imgLife, 216, NAV_HEIGHT, false);
		mAutoFitProxy.autoFitSize(imgSelf, 216, NAV_HEIGHT, false);

		mAutoFitProxy.autoFitMargin(textFind, 0, 0, 0, 10);
		mAutoFitProxy.autoFitMargin(mTextSpeak, 0, 0, 0, 10);
		mAutoFitProxy.autoFitMargin(textMeet, 0, 0, 0, 10);
		mAutoFitProxy.autoFitMargin(textCon, 0, 0, 0, 10);
		mAutoFitProxy.autoFitMargin(textSelf, 0, 0, 0, 10);
		mAutoFitProxy.autoFitTextSize(textFind, 33);
		mAutoFitProxy.autoFitTextSize(mTextSpeak, 33);
		mAutoFitProxy.autoFitTextSize(textMeet, 33);
		mAutoFitProxy.autoFitTextSize(textCon, 33);
		mAutoFitProxy.autoFitTextSize(textSelf, 33);
		// When getSwithTopic is 1 the voice tab is visible; any other value sets it to GONE, so it
		// takes no space in the nav bar.
		if (AppInfo.getSwithTopic() == 1) {// 显示
			mViewSpeak.setVisibility(View.VISIBLE);
		} else {
			mViewSpeak.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flushes pending analytics events before teardown.
		ZhugeSDK.getInstance().flush(getApplicationContext());

		// Calls removeInstance on all five fragment classes whose getInstance this activity uses.
		FindFragment.removeInstance();
		FateFragment.removeInstance();
		TalkFragment.removeInstance();
		PersonalFragment.removeInstance();
		VoiceFragment.removeInstance();

		// Both receivers are unregistered in one try block. If the first call throws
		// IllegalArgumentException, the second is skipped and the exception is only printed.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mUploadBroadcast);
			unregisterReceiver(mScreenReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// Also wrapped in a try block: bindService runs only when a user was logged in, and any
		// exception here is printed and ignored.
		try {
			unbindService(mServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		showPersonalNum();
		// The fate badge shows the concubine list size minus one, and only when that is positive.
		// A list of 3 shows "2"; a list of 1 or 0 hides the badge. excute applies the same rule.
		int num = mCurrentUser.getUserGtinder().getConcubineList().size();
		if (num - 1 > 0) {
			--num;
			showFateNum(num);
		} else {
			hideFateNum();
		}
		// Only a visible TalkFragment is refreshed; a hidden or not yet added one is left as it
		// is.
		TalkFragment frgTalk = (TalkFragment) TalkFragment.getInstance();
		if (frgTalk.isVisible()) {
			frgTalk.refreshCurrentData();
		}
		showConNum();

		// Passes this activity, which implements INotificationListener, with argument 0.
		mCurrentUser.getUserGtinder().ReqConcubineList(this, 0);
		// Paired with removeLocationListener in onPause, so location updates run only while the
		// activity is in the foreground.
		requestLocationListener();
	}

	@Override
	protected void onPause() {
		super.onPause();

		removeLocationListener();
	}

	public void showVistorNum() {
		// Acts only on the first new-visitor event until hideVistorNum clears the flag. If the
		// radar reason already set "1", the badge becomes "2". Example: visitor then radar gives
		// "1" then "2".
		if (!hasVistor) {
			hasVistor = true;
			if (mBadgeFind.getText().equals("1")) {
				mBadgeFind.setText("2");
			} else {
				mBadgeFind.setText("1");
			}
			mBadgeFind.show(true);
		}
	}

	public void hideVistorNum() {
		hasVistor = false;
		// The text changes only while the badge reports being shown. If the radar reason is still
		// set, the count drops to "1"; otherwise the badge is cleared and hidden. Example: "2"
		// becomes "1" here.
		if (mBadgeFind.isShown()) {
			if (hasFresh) {
				mBadgeFind.setText("1");
			} else {
				mBadgeFind.setText("");
				mBadgeFind.hide(true);
			}
		}
	}

	public void showFreshNum() {
		// Mirror of showVistorNum for the radar reason: it bumps "1" to "2" when the visitor
		// reason is already counted.
		if (!hasFresh) {
			hasFresh = true;
			if (mBadgeFind.getText().equals("1")) {
				mBadgeFind.setText("2");
			} else {
				mBadgeFind.setText("1");
			}
			mBadgeFind.show(true);
		}
	}

	public void hideFreshNum() {
		// Mirror of hideVistorNum: the badge drops to "1" while a visitor is still pending, and is
		// otherwise cleared and hidden.
		hasFresh = false;
		if (mBadgeFind.isShown()) {
			if (hasVistor) {
				mBadgeFind.setText("1");
			} else {
				mBadgeFind.setText("");
				mBadgeFind.hide(true);
			}
		}
	}

	public void showFateNum(int num) {
		// Shows the number as given; callers have already subtracted one and checked it is
		// positive.
		mBadgeMeet.setText("" + num);
		mBadgeMeet.show(true);
	}

	public void hideFateNum() {
		if (mBadgeMeet.isShown()) {
			mBadgeMeet.hide(true);
		}
	}

	public void showConNum() {
		int count = mCurrentUser.getRelationshipChain().getNewMsgCount();
		// A count of zero or below hides the badge, 1 to 99 shows the number, and anything above
		// is capped as text. Example: 150 displays "99+".
		if (count <= 0) {
			mBadgeCon.hide();
		} else if (count > 99) {
			mBadgeCon.setText("99+");
			mBadgeCon.show(true);
		} else {
			mBadgeCon.setText("" + count);
			mBadgeCon.show(true);
		}
	}

	public void hideConNum() {
		if (mBadgeCon.isShown()) {
			mBadgeCon.hide(true);
		}
	}

	private void showPersonalNum() {
		RelationshipChain mVistors = mCurrentUser.getRelationshipChain();
		int num = mVistors.getViewTimes();
		// Same capping as showConNum, using the relationship chain's view times. On zero or below
		// the text is also cleared after hiding.
		if (num <= 0) {
			mBadgeSelf.hide();
			mBadgeSelf.setText("");
		} else if (num > 99) {
			mBadgeSelf.setText("99+");
			mBadgeSelf.show(true);
		} else {
			mBadgeSelf.setText("" + num);
			mBadgeSelf.show(true);
		}
	}

	private void hidePersonalNum() {
		if (mBadgeSelf.isShown()) {
			mBadgeSelf.hide(true);
		}
	}

	/**
	 * Called with a nav item view. All six tab icons and labels are first reset to the normal
	 * state, then the switch highlights only the tapped one.
	 */
	public void clickNav(View view) {
		imgFind.setSelected(false);
		textFind.setTextColor(getResources().getColor(R.color.nav_text_normal));
		mImgSpeak.setSelected(false);
		mTextSpeak.setTextColor(getResources().getColor(R.color.nav_text_normal));
		imgMeet.setSelected(false);
		textMeet.setTextColor(getResources().getColor(R.color.nav_text_normal));
		imgCon.setSelected(false);
		textCon.setTextColor(getResources().getColor(R.color.nav_text_normal));
		imgLife.setSelected(false);
		textLife.setTextColor(getResources().getColor(R.color.nav_text_normal));
		imgSelf.setSelected(false);
		textSelf.setTextColor(getResources().getColor(R.color.nav_text_normal));
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction tran = manager.beginTransaction();

		// The fade transition applies to the hide and show steps below. The line after this one
		// resets the container's bottom margin to 0 on every tab change.
		tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		((ViewGroup.MarginLayoutParams) viewContainer.getLayoutParams()).bottomMargin = 0;
		System.gc();
		// Each case hides the other fragments, adds its own fragment only if not yet added, and
		// shows it. All changes go into one transaction committed after the switch.
		switch (view.getId()) {
			case R.id.main_nav_find:
				tran.hide(TalkFragment.getInstance());
				tran.hide(PersonalFragment.getInstance());
				tran.hide(FateFragment.getInstance());
				tran.hide(VoiceFragment.getInstance());
				tran.show(FindFragment.getInstance());
				imgFind.setSelected(true);
				textFind.setTextColor(getResources().getColor(R.color.nav_text_select));
				break;
			case R.id.main_nav_voice:
				int mMaxMemory = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;// maxMemory()
																						// 按兆获取内存占用的上限
				long mTotalMemory = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
				long mFreeMemory = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;
				Log.e("tag", "3---> maxMemory=" + mMaxMemory + "M,totalMemory=" + mTotalMemory + "M,freeMemory=" + mFreeMemory + "M");
				tran.hide(TalkFragment.getInstance());
				tran.hide(PersonalFragment.getInstance());
				tran.hide(FateFragment.getInstance());
				tran.hide(FindFragment.getInstance());
				// Voice, fate, talk and personal fragments are added lazily on their first tab
				// click. Later clicks only show them again.
				if (!VoiceFragment.getInstance().isAdded()) {
					tran.add(R.id.main_container, VoiceFragment.getInstance());
				}
				tran.show(VoiceFragment.getInstance());
				mImgSpeak.setSelected(true);
				mTextSpeak.setTextColor(getResources().getColor(R.color.nav_text_select));

				break;
			case R.id.main_nav_meet:
				imgMeet.setSelected(true);
				textMeet.setTextColor(getResources().getColor(R.color.nav_text_select));
				tran.hide(TalkFragment.getInstance());
				tran.hide(PersonalFragment.getInstance());
				tran.hide(FindFragment.getInstance());
				tran.hide(VoiceFragment.getInstance());
				if (!FateFragment.getInstance().isAdded()) {
					tran.add(R.id.main_container, FateFragment.getInstance());
				}
				tran.show(FateFragment.getInstance());
				MobclickAgent.onEvent(this, "Fate_Entered");

				break;
			// The life tab only changes the highlight; no fragment is shown or hidden, so the
			// current page stays on screen.
			case R.id.main_nav_life:
				imgLife.setSelected(true);
				textLife.setTextColor(getResources().getColor(R.color.nav_text_select));
				break;
			case R.id.main_nav_con:
				imgCon.setSelected(true);
				textCon.setTextColor(getResources().getColor(R.color.nav_text_select));
				tran.hide(PersonalFragment.getInstance());
				tran.hide(FindFragment.getInstance());
				tran.hide(FateFragment.getInstance());
				tran.hide(VoiceFragment.getInstance());
				if (!TalkFragment.getInstance().isAdded()) {
					tran.add(R.id.main_container, TalkFragment.getInstance());
				}
				tran.show(TalkFragment.getInstance());
				MobclickAgent.onEvent(this, "List_Entered");

				break;
			case R.id.main_nav_self:
				imgSelf.setSelected(true);
				textSelf.setTextColor(getResources().getColor(R.color.nav_text_select));
				tran.hide(TalkFragment.getInstance());
				tran.hide(FindFragment.getInstance());
				tran.hide(FateFragment.getInstance());
				tran.hide(VoiceFragment.getInstance());
				if (!PersonalFragment.getInstance().isAdded()) {
					tran.add(R.id.main_container, PersonalFragment.getInstance());
				}
				tran.show(PersonalFragment.getInstance());
				break;
		}
		// A single commit applies all hide, add and show steps together, using
		// commitAllowingStateLoss as in onCreate.
		tran.commitAllowingStateLoss();
		// The tab sound plays on every click, including taps on the already selected tab.
		AudioUtil.playAudio(this, "nav.mp3");
		int mMaxMemory = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
		long mTotalMemory = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
		long mFreeMemory = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;
		Log.e("tag", "4---> maxMemory=" + mMaxMemory + "M,totalMemory=" + mTotalMemory + "M,freeMemory=" + mFreeMemory + "M");
	}

	public void moveToPersonal() {
		// Unlike clickNav, only the find tab's highlight is reset before the personal tab is
		// selected.
		imgFind.setSelected(false);
		textFind.setTextColor(getResources().getColor(R.color.nav_text_normal));
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction tran = manager.beginTransaction();

		imgSelf.setSelected(true);
		textSelf.setTextColor(getResources().getColor(R.color.nav_text_select));
		tran.hide(TalkFragment.getInstance());
		tran.hide(FindFragment.getInstance());
		tran.hide(FateFragment.getInstance());
		if (!PersonalFragment.getInstance().isAdded()) {
			tran.add(R.id.main_container, PersonalFragment.getInstance());
		}
		tran.show(PersonalFragment.getInstance());
		tran.commitAllowingStateLoss();
	}

	@Override
	public void onNavHide() {
		// Guarded by isShow, so repeated calls do nothing until onNavShow runs. The view is made
		// INVISIBLE only when the push-down animation ends.
		if (isShow) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.nav_push_down);
			viewNav.startAnimation(anim);
			isShow = false;
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					viewNav.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	@Override
	public void onNavShow() {
		// Mirror of onNavHide: the push-up animation runs only when the bar is marked hidden, and
		// the view becomes VISIBLE at the end.
		if (!isShow) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.nav_push_up);
			viewNav.startAnimation(anim);
			isShow = true;
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					viewNav.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void requestLocationListener() {
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		}
		if (mLocationManagerProxy != null) {
			// Requests "lbs" location updates every 5 * 60 * 1000 = 300000 ms with a minimum
			// distance argument of 100, delivered to mMapLocationListener.
			mLocationManagerProxy.requestLocationData("lbs", 5 * 60 * 1000, 100, mMapLocationListener);
		}

	}

	/**
	 * Also destroys the proxy on each pause. onResume obtains a new instance and requests updates
	 * again.
	 */
	public void removeLocationListener() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(mMapLocationListener);
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
	}

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	long mLastTime = 0;

	@Override
	public void onBackPressed() {
		long nowTime = System.currentTimeMillis();
		// A press more than 15000 ms after the last toast shows the toast again and restarts the
		// window. Example: presses at 0 s and 10 s leave; presses at 0 s and 20 s show the toast
		// twice.
		if (nowTime - mLastTime > 15 * 1000) {
			Toasts.showToast(this, "再按一次退出", 0);
			mLastTime = nowTime;
		} else {
			Intent LoginIntent = new Intent(this, LoginActivity.class);
			LoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			LoginIntent.putExtra("type", TYPE_CODE);
			startActivityAnim(LoginIntent);
			this.finish();
		}
	}

	@Override
	public void photoManagerDismiss() {
		// Albums are refreshed only while PersonalFragment is not hidden.
		if (!((PersonalFragment) PersonalFragment.getInstance()).isHidden()) {
			((PersonalFragment) PersonalFragment.getInstance()).refreshAllAlbum();
		}
	}

	/**
	 * Inner, non-static receiver, so it can call the activity's badge methods and read
	 * mNotifyBinder directly.
	 */
	public class UploadBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Upload result: type 1 goes to the public photo methods, 2 to private and 3 to main.
			// Any other type gets no fragment call, though a failure still shows the toast.
			if (intent.getAction().equals(LOCAL_ACTION_UPLOAD)) {
				boolean status = intent.getBooleanExtra("status", false);
				int type = intent.getIntExtra("type", 0);
				Photo photo = intent.getParcelableExtra("photo");
				if (status) {
					// On success the server file id from the broadcast is set on the photo before
					// it is passed to PersonalFragment.
					String fileid = intent.getStringExtra("fileid");
					photo.setFileid(fileid);
					if (type == 2) {
						((PersonalFragment) PersonalFragment.getInstance()).reqAddPrivatePhoto(photo);
					} else if (type == 1) {
						((PersonalFragment) PersonalFragment.getInstance()).reqAddPublicPhoto(photo);
					} else if (type == 3) {
						((PersonalFragment) PersonalFragment.getInstance()).reqAddMainPhoto(photo);
					}
				} else {
					// On failure the same type dispatch calls the matching error method on
					// PersonalFragment.
					Toasts.showToast(context, R.string.UploadFailed, 0);
					if (type == 2) {
						((PersonalFragment) PersonalFragment.getInstance()).reqAddPrivatePhotoErr(photo);
					} else if (type == 1) {
						((PersonalFragment) PersonalFragment.getInstance()).reqAddPublicPhotoErr(photo);
					} else if (type == 3) {
						((PersonalFragment) PersonalFragment.getInstance()).reqAddMainPhotoErr(photo);
					}
				}
			} else if (intent.getAction().equals("com.ellenex.ggtalk.FindFragment.newVistor")) {
				FindFragment frag = (FindFragment) FindFragment.getInstance();
				frag.showVistor();
				// FindFragment always shows the new visitor. The tab badge is bumped only while
				// FindFragment is hidden, because it is otherwise already on screen.
				if (frag.isHidden()) {
					showVistorNum();
				}
			} else if (intent.getAction().equals("com.ellenex.ggtalk.FindFragment.freshradar")) {
				FindFragment frag = (FindFragment) FindFragment.getInstance();
				frag.showFresh();
				if (frag.isHidden()) {
					showFreshNum();
				}
			} else if (intent.getAction().equals("com.ellenex.ggtalk.ui.talk.ChatActivity")) {
				// A new chat message plays a sound and recomputes the talk badge from the message
				// count. The chat list reloads only if TalkFragment is visible.
				AudioUtil.playAudio(MainActivity.this, "new_msg.mp3");
				showConNum();
				TalkFragment frag = (TalkFragment) TalkFragment.getInstance();
				if (frag.isVisible()) {
					frag.refreshChatData();
				}
			} else if (intent.getAction().equals("com.ellenex.ggtalk.MainActivity.refreshdata")) {
				FindFragment fragFind = (FindFragment) FindFragment.getInstance();
				PersonalFragment fragPersonal = (PersonalFragment) PersonalFragment.getInstance();
				FateFragment fragFate = (FateFragment) FateFragment.getInstance();
				TalkFragment fragTalk = (TalkFragment) TalkFragment.getInstance();
				fragFind.refreshView();
				fragPersonal.refreshView();
				// Fate and talk fragments are refreshed only if added, since they are added lazily
				// on their first tab click.
				if (fragFate.isAdded()) {
					fragFate.refreshView();
				}
				if (fragTalk.isAdded()) {
					fragTalk.refreshView();
				}
				// The notify service is told about the user change only once it is bound.
				if (mNotifyBinder != null) {
					mNotifyBinder.getService().changeUser();
				}
			}
		}
	}

	/**
	 * Only notification code 20301 is handled; every other code falls through. The method always
	 * returns 0.
	 */
	@Override
	public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object params) {
		switch (notificationCode) {
			case 20301:
				// Both the error code and the request result must be 0 before the fate badge
				// changes; it then follows the same minus-one rule as onResume.
				if (errcode == 0) {
					int result = mCurrentUser.getUserGtinder().getGtinderReqResult();
					if (result == 0) {
						int num = mCurrentUser.getUserGtinder().getConcubineList().size();
						if (num - 1 > 0) {
							--num;
							showFateNum(num);
						} else {
							hideFateNum();
						}
					}
				}
				break;
		}
		return 0;
	}

	/**
	 * Starts the Umeng update check with default settings. The listener logs the returned status
	 * and offers a found update (status 0) in the update dialog.
	 */
	private void checkVersion() {
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				com.umeng.fb.util.Log.e("test", "" + updateStatus);
				if (updateStatus == 0) {// 有更新
					showUpdateDialog(updateInfo.path, updateInfo.updateLog);
				}
			}
		});
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.update(MainActivity.this);
	}

	/**
	 * The negative button carries the update label and downloads the file through DownloadManager,
	 * keeping the download id for DownloadReceiver. A failure to start the download is ignored.
	 * The dialog is not shown once the activity is finishing.
	 */
	private void showUpdateDialog(final String downloadUrl, String releaseNote) {
		AlertDialog.Builder updateAlertDialog = new AlertDialog.Builder(this);
		updateAlertDialog.setMessage(getString(R.string.UpdateTips));
		updateAlertDialog.setNegativeButton(R.string.UpdateButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					((GGTalkApplication) getApplication()).setDownId(manager.enqueue(new DownloadManager.Request(Uri.parse(downloadUrl))));
				} catch (Exception e) {

				}
			}
		}).setPositiveButton(R.string.Cancel, null);
		if (!this.isFinishing()) {
			updateAlertDialog.show();
		}
	}

	/**
	 * Inner receiver registered globally in onCreate for screen on and off.
	 */
	class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen on calls Utils.notifyNetWorkChange; screen off sets the application's lock
			// flag to true. This receiver never clears that flag.
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
				Utils.notifyNetWorkChange(context);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				((GGTalkApplication) MainActivity.this.getApplication()).setLock(true);
			}

		}

	}

}
