/*
 * Builds and runs the settings screen. It binds and resizes the rows, shows four on/off
 * preferences (sound, push, radar, auto-login) as the selected state of switch images, shows the
 * private-album-share and blacklist counts, and sends row taps to other screens. onCreate runs
 * findView, autofit, setDrawable, initData and setListener in that order, because each later step
 * reads the view fields that findView fills. The cache size is summed on a worker thread and
 * handed back to the UI thread through MyHandler, which hides the progress bar and prints the
 * figure. Each toggle flips both the switch image and the stored flag in the application object or
 * the login preferences.
 */
package com.ellenex.ggtalk.ui.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.AppInfo;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.RelationshipChain;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.ui.login.LoginActivity;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.FileSizeUtil;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.StorageUtils;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.ixintui.pushsdk.PushSdkApi;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * One click listener serves every registered row and switch; onClick picks the action by view id.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{



	/**
	 * Row containers, titles, icons, switches and arrows are looked up in findView. Switches are
	 * plain ImageViews whose selected state stands for on or off.
	 */
	private View mViewShare, mViewBlacklist, mViewAccountManage, mViewSound, mViewPush, mViewRadar, mViewAutoLogin, mViewClean;
	private TextView mTextShareSize, mTextBlacklistSize, mTextBlacklist, mTextShare, mTextAccountManage;
	private ImageView mImgShareIcon, mImgBlacklistIcon, mImgCleanArrow, mImgAccountManageArrow, mImgBlacklistArrow, mImgShareArrow;
	private ImageView  mImgRadarIcon, mImgAutoLoginIcon, mImgCleanIcon, mSwitchAutoLogin, mSwitchPush, mSwitchSound, mSwitchRader;
	private ImageView mImgAccountManageIcon, mImgSoundIcon, mImgPushIcon;
	private TextView mTextSound,mTextPush, mTextRader, mTextAutoLogin, mTextClean, mTextSize;
	private TextView mTextFeedBack, mTextCharge , mTextPwd, mTextMail , mTextAbout;
	private ImageView mSettingsFeedBack, mSettingsCharge , mSettingsPwd, mSettingsEmail , mSettingsAbout;
	private ImageView mImg_feedback, mImg_gold, mImgPwd, mImgEmail, mImgAbout;
	/**
	 * Made visible when a cache clear starts and hidden again by MyHandler when the recomputed
	 * size arrives.
	 */
	private ProgressBar mProgressBar;
	private View mViewScroll, mViewFeedBack;
	
	/**
	 * Logged-in user, read once in findView; refreshListSize does nothing while it is null.
	 */
	private User mUser;
	private MyHandler mMyHandler;
	private Button mBtnQuit;
	/**
	 * Printed after both list counts, so three shared users show as 3/128.
	 */
	private static final int MAX_LISTSIZE = 128;
	
	private LinearLayout chargeLiner, pwdLiner, emailLiner, frt_ll, snd_ll;
	private RelativeLayout aboutUsLiner;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before findView because findView ends with refreshCacheText, whose worker thread
		// posts to this handler. It is built on the main thread, so its messages are handled
		// there.
		mMyHandler = new MyHandler(this);
        setContentView(R.layout.activity_settings);
        findView();
        autofit();
        setDrawable();
        initData();
        setListener();
	}

	private void findView() {
		mViewScroll = (View) findViewById(R.id.settings_root);
		chargeLiner = (LinearLayout) findViewById(R.id.chargeliner);
		// Starts empty so that a failed meta-data lookup still leaves the charge row visible.
		String strChannel = "";
		try{
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			strChannel = appInfo.metaData.getString("UMENG_CHANNEL");
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		// Builds whose UMENG_CHANNEL meta-data is google hide the charge row.
		if(strChannel.equals("google")) {
			chargeLiner.setVisibility(View.GONE);
		}

		mAutoFitProxy.autoFitMargin(chargeLiner, 0, 32, 0, 0);
		pwdLiner = (LinearLayout) findViewById(R.id.pwdliner);
		emailLiner = (LinearLayout) findViewById(R.id.emailliner);
		aboutUsLiner = (RelativeLayout) findViewById(R.id.weliner);
		mSettingsAbout = (ImageView) findViewById(R.id.settings_about);
		mSettingsEmail = (ImageView) findViewById(R.id.settings_imgemail);
		
		mTextMail = (TextView) findViewById(R.id.tv_modifyemail);
		mTextPwd = (TextView) findViewById(R.id.tv_modifypwd);
		mTextFeedBack = (TextView) findViewById(R.id.tv_feedback);
		mTextCharge = (TextView) findViewById(R.id.tv_charge);
		mTextAbout = (TextView) findViewById(R.id.tv_about);
		
		mSettingsPwd = (ImageView) findViewById(R.id.settings_imgpwd);
		mSettingsCharge = (ImageView) findViewById(R.id.settings_imgcharge);
		mSettingsFeedBack = (ImageView) findViewById(R.id.settings_imgfeedback);
		
		mAutoFitProxy.autoFitPadding(mViewScroll, 0, 150, 0, 0);
		mAutoFitProxy.autoFitSize(mSettingsAbout, 38, 70, true);
		mAutoFitProxy.autoFitSize(mSettingsPwd, 38, 70, true);
		mAutoFitProxy.autoFitSize(mSettingsEmail, 38, 70, true);
		mAutoFitProxy.autoFitMargin(mSettingsAbout, 0, 0, 48, 0);
		mAutoFitProxy.autoFitMargin(mSettingsPwd, 0, 0, 48, 0);
		mAutoFitProxy.autoFitMargin(mSettingsCharge, 0, 0, 48, 0);
		mAutoFitProxy.autoFitMargin(mSettingsFeedBack, 0, 0, 48, 0);
		mAutoFitProxy.autoFitMargin(mSettingsEmail, 0, 0, 48, 0);
		mAutoFitProxy.autoFitSize(mSettingsCharge, 38, 70, true);
		mImgPwd = (ImageView) findViewById(R.id.img_password);
		mImgEmail = (ImageView) findViewById(R.id.img_email);
		mImgAbout = (ImageView) findViewById(R.id.img_about);
		mAutoFitProxy.autoFitSize(mImgPwd, 152, 152, true);
		mAutoFitProxy.autoFitSize(mImgEmail, 152, 152, true);
		mAutoFitProxy.autoFitSize(mImgAbout, 152, 152, true);
		mAutoFitProxy.autoFitMargin(mImgPwd, 35, 0, 0, 0);
		mAutoFitProxy.autoFitMargin(mImgEmail, 35, 0, 0, 0);
		mAutoFitProxy.autoFitMargin(mImgAbout, 35, 0, 0, 0);
		
		frt_ll = (LinearLayout) findViewById(R.id.frt_ll);
		snd_ll = (LinearLayout) findViewById(R.id.snd_ll);
		mAutoFitProxy.autoFitMargin(frt_ll, 0, 30, 0, 0);
		mAutoFitProxy.autoFitMargin(snd_ll, 0, 32, 0, 0);
		
		mImg_gold = (ImageView) findViewById(R.id.img_gold);
		mImg_feedback = (ImageView) findViewById(R.id.img_feedback);
		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.settings_titlebar);
		// The title bar's left button closes the screen with the base class's exit animation.
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishAnim();
			}
		});
		mAutoFitProxy.autoFitMargin(mImg_gold, 35, 0, 0, 0);
		mAutoFitProxy.autoFitSize(mImg_gold, 152, 152, true);
		mAutoFitProxy.autoFitMargin(mImg_feedback, 35, 0, 0, 0);
		mAutoFitProxy.autoFitSize(mImg_feedback, 152, 152, true);
		mThemeManager.setBackgroundDrawable(chargeLiner, "bg_danhangwenben");
		mAutoFitProxy.autoFitHeight(chargeLiner, 152);
		mAutoFitProxy.autoFitHeight(pwdLiner, 152);
		mAutoFitProxy.autoFitHeight(emailLiner, 152);
		mAutoFitProxy.autoFitHeight(aboutUsLiner, 152);
		
		mBtnQuit = (Button) findViewById(R.id.btn_quit);
		
		mUser = UserManager.shareInstance().getCurrentLoginUser();
		mViewFeedBack = findViewById(R.id.feedbackliner);
		mViewShare = findViewById(R.id.settings_share);
		mImgShareIcon = (ImageView)findViewById(R.id.settings_share_icon);
		mTextShare = (TextView) findViewById(R.id.settings_share_title);
		mTextShareSize = (TextView) findViewById(R.id.settings_share_size);
		mImgShareArrow = (ImageView) findViewById(R.id.settings_share_arrow);
		
		mViewBlacklist = findViewById(R.id.settings_blacklist);
		mTextBlacklist =(TextView) findViewById(R.id.settings_blacklist_title);
		mImgBlacklistIcon = (ImageView) findViewById(R.id.settings_blacklist_icon);
		mTextBlacklistSize = (TextView)findViewById(R.id.settings_blacklist_size);
		mImgBlacklistArrow = (ImageView)findViewById(R.id.settings_blacklist_arrow);
		
		mViewAccountManage = findViewById(R.id.settings_accountmanage);
		mImgAccountManageIcon= (ImageView) findViewById(R.id.settings_accountmanage_icon);
		mImgAccountManageArrow=(ImageView)findViewById(R.id.settings_accountmanage_imgarrow);
		mTextAccountManage= (TextView) findViewById(R.id.settings_accountmanage_title);
		
		mViewSound = findViewById(R.id.settings_sound);
		mImgSoundIcon = (ImageView) findViewById(R.id.settings_sound_icon);
		mSwitchSound = (ImageView) findViewById(R.id.settings_sound_switch);
		mTextSound = (TextView)findViewById(R.id.settings_sound_title);
		
		mViewPush = findViewById(R.id.settings_push);
		mImgPushIcon = (ImageView) findViewById(R.id.settings_push_icon);
		mSwitchPush = (ImageView) findViewById(R.id.settings_push_switch);
		mTextPush = (TextView) findViewById(R.id.settings_push_title);
		
		mViewRadar = findViewById(R.id.settings_radar);
		mImgRadarIcon = (ImageView) findViewById(R.id.settings_radar_icon);
		mSwitchRader = (ImageView) findViewById(R.id.settings_radar_switch);
		mTextRader = (TextView) findViewById(R.id.settings_radar_txt);
		
		mViewAutoLogin = findViewById(R.id.settings_autologin);
		mImgAutoLoginIcon = (ImageView) findViewById(R.id.settings_autologin_icon);
		mSwitchAutoLogin = (ImageView) findViewById(R.id.settings_autologin_switch);
		mTextAutoLogin = (TextView)findViewById(R.id.settings_autologin_txt);
		
		mViewClean = findViewById(R.id.settings_clean);
		mImgCleanIcon = (ImageView)findViewById(R.id.settings_clean_img);
		mImgCleanArrow = (ImageView) findViewById(R.id.settings_clean_arrow);
		mTextClean = (TextView) findViewById(R.id.settings_clean_text);
		mTextSize = (TextView) findViewById(R.id.settings_clean_size);
		mProgressBar = (ProgressBar) findViewById(R.id.settings_clean_progress);
		// Called only after mTextSize and mProgressBar are bound, because the handler writes to
		// both when the size arrives.
		refreshCacheText();
		
	}
	
	/**
	 * Sums three folders off the UI thread: images under the internal files dir, the external
	 * Pictures dir and the external cache dir. Any folder whose File is null is skipped. The
	 * rounded total is then posted to mMyHandler as a string.
	 */
	private void refreshCacheText() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				double size = 0.0;
				File filesDir = SettingsActivity.this.getFilesDir();
				if(filesDir != null) {
					File file = new File(filesDir.getAbsoluteFile()+ File.separator + "images");
					size += FileSizeUtil.getFolderSize(file);
				}
				
				File file = SettingsActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				if( file != null) {
				    size += FileSizeUtil.getFolderSize(file);
				}
				
				file = SettingsActivity.this.getExternalCacheDir();
				if( file!= null) {
				    size += FileSizeUtil.getFolderSize(file);
				}
				
				// Rounds half-up to two decimals. For example, 3.14159 becomes 3.14 and 0.126
				// becomes 0.13; the message carries the text "3.14".
				BigDecimal b = new BigDecimal(size);  
				double result = b.setScale(2, RoundingMode.HALF_UP).doubleValue(); 
				Message msg = Message.obtain();
				msg.obj = String.valueOf(result);
				mMyHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Groups views into arrays so that each group gets the same margins, sizes and text size in
	 * one call. It must run after findView, because the arrays copy the field values at this
	 * moment and a null field would stay null inside them.
	 */
	private void autofit() {
		TextView[] textSize = {mTextSize, mTextShareSize,  mTextBlacklistSize};
		ImageView[] imgs = {mImgBlacklistIcon, mImgShareIcon, mImgPushIcon, mImgSoundIcon,mImgRadarIcon,mImgAccountManageIcon, mImgAutoLoginIcon, mImgCleanIcon};
		TextView[] otherTxt = {mTextFeedBack,mTextCharge,mTextPwd,mTextMail,mTextBlacklist, mTextShare, mTextAccountManage, mTextSound,mTextPush,mTextRader,mTextAutoLogin,mTextClean,mTextAbout}; 
		ImageView[] switchs = {mSwitchPush, mSwitchSound, mSwitchRader, mSwitchAutoLogin};
		ImageView[] arrows = {mImgBlacklistArrow, mImgShareArrow, mImgAccountManageArrow, mImgCleanArrow};
		View[] horSetting = {mViewBlacklist, mViewShare, mViewAccountManage, mViewSound, mViewPush, mViewRadar, mViewAutoLogin, mViewClean};
		mAutoFitProxy.autoFitMargin(textSize, 0, 0, 20, 0);
		mAutoFitProxy.autoFitTextSize(textSize, 42.0F);
		mAutoFitProxy.autoFitTextSize(otherTxt, 42.0F);
		mAutoFitProxy.autoFitMargin(switchs, 0, 0, 40, 0);
		mAutoFitProxy.autoFitSize(switchs, 180, 152, true);
		mAutoFitProxy.autoFitMargin(imgs, 35, 0,0,0);
		mAutoFitProxy.autoFitSize(imgs, 152, 152, true);
		mAutoFitProxy.autoFitSize(arrows, 38, 70, true);
		mAutoFitProxy.autoFitMargin(arrows, 0, 0, 48, 0);
		mAutoFitProxy.autoFitHeight(horSetting, 152);
		mAutoFitProxy.autoFitMargin(mBtnQuit, 35, 44, 35, 32);
		mAutoFitProxy.autoFitSize(mBtnQuit, 1008, 138, true);
		mAutoFitProxy.autoFitTextSize(mBtnQuit, 50.0F);
		mAutoFitProxy.autoFitMargin(mViewFeedBack, 0, 32, 0, 0);
		mAutoFitProxy.autoFitHeight(mViewFeedBack, 152);
		mAutoFitProxy.autoFitWidth(mViewFeedBack, 1080);
	}
	
	private void setDrawable() {
		mThemeManager.setScrDrawable(mImg_gold, "ic_install_gold");
		mThemeManager.setScrDrawable(mImg_feedback, "ic_install_feedback");
		// All four switches share one state drawable, so their look follows setSelected alone.
		mThemeManager.setStateDrawable(new View[]{mSwitchSound, mSwitchPush, mSwitchRader, mSwitchAutoLogin}, "ic_settings_switch", -1, 0);
	}

	/**
	 * Seeds each switch from stored state: sound and radar from the application object, push and
	 * auto-login from the login preferences. It also fills the list counts.
	 */
	private void initData() {
		GGTalkApplication application = (GGTalkApplication)getApplicationContext();
		SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.newLoginPreInstance(this);
		initSwitchSound(application);
		initSwitchPush(preferencesUtil);
		initSwitchRadar(application);
		initSwitchAutoLogin(preferencesUtil);
		
		refreshListSize();
	}
	
	private void initSwitchSound(GGTalkApplication application) {
		boolean play = application.isPlayAudio();
		mSwitchSound.setSelected(play);
	}
	
	private void initSwitchPush(SharedPreferencesUtil preferencesUtil) {
		boolean isPush = preferencesUtil.isNotify();
		mSwitchPush.setSelected(isPush);
	}
	
	private void initSwitchRadar(GGTalkApplication application) {
		boolean open = application.isOpenRadar();
		mSwitchRader.setSelected(open);
	}
	
	private void initSwitchAutoLogin(SharedPreferencesUtil preferencesUtil){
		boolean auto = preferencesUtil.isAutoLogin();
		mSwitchAutoLogin.setSelected(auto);
	}
	
	/**
	 * Returns early with no user or no relationship chain, which leaves both count texts
	 * unchanged.
	 */
	private void refreshListSize() {
		if(mUser == null) return;
		RelationshipChain chain = mUser.getRelationshipChain();
		if(chain!= null) {
			int sizeShare = chain.getSharePrivateAlbumGuys().size();
			int sizeBlack = chain.getBlacklist().size();
			mTextShareSize.setText(sizeShare+"/"+ MAX_LISTSIZE);
			mTextBlacklistSize.setText(sizeBlack+"/"+ MAX_LISTSIZE);
		}
	}

	/**
	 * Only the switch images are registered for the sound, push, radar and auto-login rows, not
	 * their row containers, so a tap must land on the switch to toggle it.
	 */
	private void setListener() {
		mViewClean.setOnClickListener(this);
		mViewFeedBack.setOnClickListener(this);
		chargeLiner.setOnClickListener(this);
		pwdLiner.setOnClickListener(this);
		emailLiner.setOnClickListener(this);
		mViewShare.setOnClickListener(this);
		mViewBlacklist.setOnClickListener(this);
		aboutUsLiner.setOnClickListener(this);
		mBtnQuit.setOnClickListener(this);
		mViewAccountManage.setOnClickListener(this);
		mSwitchPush.setOnClickListener(this);
		mSwitchSound.setOnClickListener(this);
		mSwitchRader.setOnClickListener(this);
		mSwitchAutoLogin.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the counts each time the screen comes back to the foreground, for example after
		// returning from the share or blacklist screen opened from here.
		refreshListSize();
	}
	
	@Override
	public void onClick(View view) {
		// Rows with no matching case, and the unregistered switch rows, do nothing.
		switch(view.getId()){
		case R.id.feedbackliner:
			Intent intentFeedback = new Intent(this, FeedbackActivity.class);
			startActivityAnim(intentFeedback);
			break;
		case R.id.chargeliner:
			MobclickAgent.onEvent(this,"Opt_Charge_Entered");//友盟  进入充值
			Intent gChargeIntent=new Intent(SettingsActivity.this,GChargeActivity.class);
			startActivityAnim(gChargeIntent);
			break;
		case R.id.settings_accountmanage:
			Intent intentAccount = new Intent(this, AccountMgnActivity.class);
			startActivityAnim(intentAccount);
			break;
		case R.id.pwdliner:
			Intent pwdModifyIntent=new Intent(this,PwdModifyActivity.class);
			// The password and email rows open the same activity; the boolean extra name tells it
			// which mode to use.
			pwdModifyIntent.putExtra("pwdmodify", true);
			startActivityAnim(pwdModifyIntent);
			break;
		case R.id.emailliner:
			Intent emailModifyIntent=new Intent(this,PwdModifyActivity.class);
			emailModifyIntent.putExtra("emailmodify", true);
			startActivityAnim(emailModifyIntent);
			break;
		case R.id.settings_share:
			Intent pSharingIntent = new Intent(this, BListOrPSharingActivity.class);
			// The type extra picks the list BListOrPSharingActivity shows: 6 from the share row
			// here, 5 from the blacklist row.
			pSharingIntent.putExtra("type", 6);
			startActivityAnim(pSharingIntent);
			break;
		case R.id.settings_blacklist:
			Intent blacklistIntent = new Intent(this,BListOrPSharingActivity.class);
			blacklistIntent.putExtra("type", 5);
			startActivityAnim(blacklistIntent);
			break;
		case R.id.settings_sound_switch:
			refreshSound();
			break;
		case R.id.settings_push_switch:
			refreshPush();
			break;
		case R.id.settings_radar_switch:
			refreshRadar();
			break;
		case R.id.settings_autologin_switch:
			refreshAutoLogin();
			break;
		case R.id.settings_clean:
			cleanConfirmDialog();
			break;
		case R.id.weliner:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivityAnim(intent);
			break;
		case R.id.btn_quit:
			// Logs the account out, then opens login with FLAG_ACTIVITY_CLEAR_TOP so a login
			// activity already in the task is reused with the screens above it cleared, then
			// finishes this screen.
			mUser
			.getAccount().Logout();
			Intent LoginIntent = new Intent(this, LoginActivity.class);
			LoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityAnim(LoginIntent);
			finish();
			break;
		}
	}
	
	/**
	 * Reads the current flag and writes its inverse to both the switch and the application. The
	 * switch sound plays only when turning on, so turning off is silent. Each direction sends its
	 * own Umeng event.
	 */
	private void refreshSound() {
		GGTalkApplication application = (GGTalkApplication)getApplicationContext();
		boolean play = application.isPlayAudio();
		mSwitchSound.setSelected(!play);
		application.setPlayAudio(!play);
		if(play){
			MobclickAgent.onEvent(this,"Audio_Off");//友盟  关闭
		}else{
			AudioUtil.playAudio(this, "switch.mp3");
			MobclickAgent.onEvent(this,"Audio_On");//友盟  打开
		}
	}
	
	private void refreshPush() {
		GGTalkApplication application = (GGTalkApplication)getApplicationContext();
		// The toggle reads and writes the application's push flag, while initSwitchPush seeded the
		// switch from the login preferences' notify flag.
		boolean push = application.isPush();
		mSwitchPush.setSelected(!push);
		application.setIsPush(!push);
		// Turning off suspends the push SDK, blanks the stored device token and reports the empty
		// token through the current user's account.
		if(push) {
			  //暂停推送  
			  PushSdkApi.suspendPush(this);
			  AppInfo.setDeviceToken("");
			  
			  // The listener returns 0 and ignores the request's result, so a failed report leaves
			  // no trace here.
			  UserManager.shareInstance().getCurrentLoginUser().getAccount().reqDeviceToken("", new INotificationListener() {
				
				@Override
				public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object params) {
					return 0;
				}
			});
		}else {
			 // Turning on plays the switch sound, resumes the push SDK and registers again with
			 // the current channel and version name.
			 AudioUtil.playAudio(this, "switch.mp3");
			  //重新启动推送  
			  PushSdkApi.resumePush(this);
			  //更新渠道号 
			  String versionName= Utils.getVersionName(this);
			  String strChannel=Utils.getChannel(this);
			  int appkey=0; // push service app key
			  PushSdkApi.register(this, appkey, strChannel, versionName);
		
		}
	}
	
	/**
	 * Same toggle pattern as sound: the switch and the application flag are inverted together, and
	 * the sound plays only when the radar is turned on.
	 */
	private void refreshRadar() {
		GGTalkApplication application = (GGTalkApplication)getApplicationContext();
		boolean open = application.isOpenRadar();
		mSwitchRader.setSelected(!open);
		application.setOpenRadar(!open);
		if(!open) {
			AudioUtil.playAudio(this, "switch.mp3");
		}
	}
	
	/**
	 * Turning auto-login off is immediate and also sets the application's close lock to false.
	 * Turning it on needs confirmation in a dialog, and the switch stays off until OK is pressed.
	 */
	private void refreshAutoLogin() {
		final SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.newLoginPreInstance(this);
		boolean auto = preferencesUtil.isAutoLogin();
		if(auto) {
			mSwitchAutoLogin.setSelected(false);
			preferencesUtil.setAutoLogin(false);
			((GGTalkApplication)getApplicationContext()).setCloseLock(false);
		}else {
			// Cancel only dismisses, so the preference and switch stay false.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.AutoLoginTips));
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sets the switch, the preference and the close lock to true together, so all
					// three match after a confirmed enable.
					mSwitchAutoLogin.setSelected(true);
					preferencesUtil.setAutoLogin(true);
					AudioUtil.playAudio(SettingsActivity.this, "switch.mp3");
					((GGTalkApplication)getApplicationContext()).setCloseLock(true);
				}
			});
			builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
			AlertDialog diaog = builder.create();
			diaog.show();
			// Text size is applied after show, once the dialog's views exist.
			mAutoFitProxy.autoFitDialogTextSize(diaog, 40);
			
		}
		
	}

	/**
	 * Shows a non-cancelable QuitConfirm dialog whose two buttons both only dismiss it; the
	 * position argument is not read.
	 */
	public void popGTransDialog(int position) {
		
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.QuitConfirm)
				.setCancelable(false)
				
				
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		dialog.show();

	}
	
	/**
	 * Asks before clearing; back or an outside tap cancels. On OK it resets topic data, deletes
	 * the image and cache folders, toasts the outcome and starts a fresh size count.
	 */
	public void cleanConfirmDialog() {
		
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.ClearCacheTip)
				.setCancelable(true)
				
				
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								File fileDir = null;
								if(SettingsActivity.this.getFilesDir() !=  null) {
								  String imagePath = SettingsActivity.this.getFilesDir().getAbsolutePath() + File.separator + "images";
								  fileDir =  new File(imagePath);
								  // A missing internal images folder becomes null, so the delete
								  // below receives null in its place.
								  if(!fileDir.exists())fileDir = null;
								}
								mProgressBar.setVisibility(View.VISIBLE);
								File fileImage = SettingsActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
								File fileCache = SettingsActivity.this.getExternalCacheDir();
								 TopicManager topicManager=TopicManager.shareInstance();
								 if(topicManager != null) {
									 // Topic data is restored before any files are deleted.
									 topicManager.reStoreTopicData();
								 }
								// && short-circuits. If the Pictures folder fails to delete, the
								// cache and images folders are not tried and the failure toast
								// shows.
								if(StorageUtils.delete(fileImage)  && StorageUtils.delete(fileCache)  && StorageUtils.delete(fileDir)) {
									Toasts.showToast(SettingsActivity.this, R.string.ClearCacheSucceed, Toast.LENGTH_SHORT);
								}else {
									Toasts.showToast(SettingsActivity.this, R.string.OperationFailed, Toast.LENGTH_SHORT);
								}
								// Recomputes the size on the worker thread; its message hides the
								// progress bar shown above and updates the text.
								refreshCacheText();
							}
						})
				.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		dialog.show();

	}
	
	/**
	 * Receives the formatted cache size from refreshCacheText and writes it to the UI. The
	 * activity is held only weakly.
	 */
	private class MyHandler extends Handler {
		private WeakReference<Activity> mActivity;
		
		public  MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Skips the update once the activity has been collected or while mTextSize is not yet
			// bound.
			if(mActivity.get()!= null && mTextSize!= null) {
				mProgressBar.setVisibility(View.GONE);
				// Appends an MB suffix to the posted string, so 3.14 shows as 3.14MB.
				mTextSize.setText(msg.obj +"MB");
			}
		}
		
	}
}
