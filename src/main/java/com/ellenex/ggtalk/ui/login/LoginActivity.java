/*
 * Runs the login flow inside one fragment container. The first screen depends on the locally
 * stored users: email entry when there are none, the account list otherwise. The activity
 * implements the fragments' callbacks, so each step reaches it and it swaps fragments on a back
 * stack with slide animations. A successful login opens MainActivity, or a game when the launching
 * intent carried a non-empty "appkey". Each time the screen resumes it checks a stored unlock time
 * and network availability.
 */
package com.ellenex.ggtalk.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.ui.main.DeviceLockActivity;
import com.ellenex.ggtalk.ui.main.MainActivity;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.ggtalk.view.SimpleAlertDialog;
import com.ellenex.util.NetWorkUtils;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.SkipUtils;
import com.ellenex.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;

/**
 * 直接走HasAccount ,直接在Frag分发账号类型
 * */
public class LoginActivity extends FragmentActivity implements 
InputMailFragment.OnInputMailFinish , HasAccountFragment.OnLoginSuccessListener ,
HasAccountFragment.OnNewLoginListener , InputOldPwdFragment.OnOldPwdListener{
	private static final String LOG_NAME = "LoginActivity";
	
	private FragmentManager mManager;
	private SharedPreferencesUtil mUtil;
	private LogoProgressDialog mLogoDialog;
	
	/**
	 * Set by initShowView: 0 when email entry is the first screen, 1 when the account list is.
	 */
	private int stateInit = 0;
	/**
	 * Set to true after onNewIntent rebuilds the flow and cleared at the end of every onResume.
	 */
	private boolean mIsRestart = false;
	public static final int CODE_REGISTER = 1; //注册页面结果码
	private boolean mIsFromGame = false;//游戏或其他程序跳到该Activity标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//游戏或其他程序跳到该Activity判断 start
		mIsFromGame = false;
		// The game flag is reset on each create and set only when "appkey" is present and
		// non-empty.
		Intent intent = getIntent();
		if (intent != null) {
			if (!StringUtil.isEmpty(intent.getStringExtra("appkey"))) {
				mIsFromGame = true;
			}
		}
		
		mUtil = SharedPreferencesUtil.newLoginPreInstance(this);				
		setContentView(R.layout.activity_login);
		mManager = getSupportFragmentManager();
		initShowView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// An intent without "type" restarts the flow from scratch; "MainActivity_finish" closes
		// this activity; any other type is ignored.
		if (intent != null) {
			String type = intent.getStringExtra("type");
			
			if (TextUtils.isEmpty(type)) {
				if (!StringUtil.isEmpty(intent.getStringExtra("appkey"))) {
					mIsFromGame = true;
				}
				
				// A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so
				// initShowView starts from an empty stack.
				mManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
				initShowView();
				mIsRestart = true;
			}else {
				if (type.equals("MainActivity_finish")) {
					finish();
				}
			}
		}
	}
	
	/**
	 * @see 显示未联网界面
	 * */
	private void showNetError(){
		// The positive button opens Wi-Fi settings and falls back to the general settings screen
		// if that start throws; the negative button only closes the dialog.
		SimpleAlertDialog dialog = SimpleAlertDialog.build(this, 
				getString(R.string.DeviceNetError) ,getString(R.string.Option), 
 				getString(R.string.Cancel), new SimpleAlertDialog.SimpleAlertListener() {
			
			@Override
			public void onPositive() {
				try{
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				}catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}
			}
			
			@Override
			public void onNegative() {
			}
		});
		// A failure to show the dialog only prints the stack trace, so onResume carries on.
		try{
			dialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(getApplicationContext());
		
		// Both values are in seconds, so the current time is divided by 1000; with an unlock time
		// of 1000 and a current time of 940 the difference is 60 > 0 and the lock screen opens,
		// and otherwise only the network is checked.
		long unlockTime = mUtil.getUnlockTime();
		long curtime = System.currentTimeMillis() / 1000;
		
		if((unlockTime - curtime) > 0){
			//跳转解锁界面
			Intent intent = new Intent(this,DeviceLockActivity.class);
			intent.putExtra("title", getResources().getString(R.string.PSWEnter01));
			startActivity(intent);
		}else{
			if( !NetWorkUtils.isNetworkAvailable(LoginActivity.this)){
				showNetError();
			}
		}
			
		mIsRestart = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * commitAllowingStateLoss lets the replace run even after the state has been saved, such as
	 * from onActivityResult, without an IllegalStateException; the first fragment is not put on
	 * the back stack, so it stays the root.
	 */
	private void initShowView() {
		//加载账号内容
		ArrayList<User> users = UserManager.shareInstance().allLocalUsers();
		// A null list and an empty list both count as having no accounts.
		if (null == users || users.size() == 0) {
			mManager.beginTransaction().replace(R.id.login_container, 
					InputMailFragment.newInstance(false)).commitAllowingStateLoss();
			stateInit = 0;
			MobclickAgent.onEvent(this, "Login_IDentered");
		} else {
			mManager.beginTransaction().replace(R.id.login_container, 
					HasAccountFragment.newInstance(null , false , false)).commitAllowingStateLoss();	
			stateInit = 1;
		}
	}
	
	// onInputMailFinish
	@Override
	public void onInputMailFinish(User user, boolean canback ) {
		//FragTransaction 
		FragmentTransaction tran = mManager.beginTransaction();
		// The four animations are enter, exit, pop-enter and pop-exit; going back reverses the
		// slide.
		tran.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
				R.anim.push_left_in, R.anim.push_right_out);
		// Putting this on the back stack lets a back press return to email entry; isNewStylePwd
		// then picks the account screen for that user or the old-password screen.
		tran.addToBackStack(null);
		// Check is new password user 分发
		if( user.getAccount().isNewStylePwd() ){
			//HasAccountFrag , InputPwdFrag
			tran.replace(R.id.login_container, HasAccountFragment.newInstance(user, true , canback ))
					.commitAllowingStateLoss();
			MobclickAgent.onEvent(this, "Login_ByNewPSW");
		} else {		
			MobclickAgent.onEvent(this, "Login_ByOldPSW");
			tran.replace(R.id.login_container,InputOldPwdFragment.newInstance(user, true , canback)).commitAllowingStateLoss();	
		}
	}
	
	//Login Success
	@Override
	public void onLoginSuccess() {
		// A login started from a game opens the game and finishes without going to MainActivity or
		// sending Login_OK.
		if (mIsFromGame) {
			SkipUtils.viewTexasPokerGame(this);
			finish();
		} else {
			startMainActivity();	
			MobclickAgent.onEvent(this, "Login_OK");
		}
	}
	
	private void startMainActivity(){
		//跳入Main
		((GGTalkApplication)this.getApplication()).setLock(false);
		Intent intent = new Intent(LoginActivity.this , MainActivity.class); 
		startActivity(intent); 
		overridePendingTransition( R.anim.push_right_in, R.anim.push_left_out ); 
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onNewLogin() {
		FragmentTransaction tran = mManager.beginTransaction();
		tran.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
		tran.addToBackStack(null);
		// Email entry is pushed with true, so the user can go back to the account list.
		tran.replace(R.id.login_container, InputMailFragment.newInstance(true)).commitAllowingStateLoss();
	}
	//返回键
	public void onInputMailBack( ){
		// Each back handler pops one back stack entry and shows the previous screen.
		mManager.popBackStack();
	}
	public void onOldPwdBack( boolean canback ){
		mManager.popBackStack();
	}
	public void onHasAccountBack( boolean canback ){
		mManager.popBackStack();
	}
	//OnOldPwdSuccess
	@Override
	public void onOldPwdSuccess(){
		startMainActivity();
		
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//注册页面返回后显示登录
		if (requestCode == CODE_REGISTER) {
			switch (resultCode) {
			case android.app.Activity.RESULT_OK:
				ArrayList<User> users = UserManager.shareInstance().allLocalUsers();
				int len = users.size();
				SharedPreferencesUtil.newLoginPreInstance(this)
					.setLoginId(users.get(len - 1).getAccount().getUserid());
				mManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);	
				initShowView();
				
				break;

			default:
				break;
			}
		}
	}
}
