/*
 * Password screen that unlocks the app for the current login user only. findView sets the title
 * and lock icon and gives the head-photo view a list holding just that user. Head-photo updates
 * pass the user's id to PwdView. When PwdView reports a finished entry, onFinish checks it with
 * the account's screenUnlock: on success it clears the application's lock flag and closes, and on
 * failure it has PwdView show an error. Pressing back moves the whole task to the background and
 * sets the lock flag to true.
 */
package com.ellenex.ggtalk.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.HeadPhotoView;
import com.ellenex.ggtalk.view.MenuTitleBarLayout;
import com.ellenex.ggtalk.view.PwdView;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;

public class LockActivity extends Activity implements PwdView.OnPwdFinishListener {

	private HeadPhotoView mHeadPhoto;
	private PwdView mPwdView;
	private MenuTitleBarLayout mTitleBar;
	private View mRootBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		findView();
	}

	private void findView() {
		mRootBg = findViewById(R.id.lock_bg);
		mRootBg.setBackgroundColor(getResources().getColor(R.color.root_bg));
		mTitleBar = (MenuTitleBarLayout) findViewById(R.id.lock_titlebar);
		mTitleBar.updateTitleText(getString(R.string.PSWEnter01));
		mTitleBar.setTitleDrawable(R.drawable.ic_login_logo, 0, 0, 0);
		mHeadPhoto = (HeadPhotoView) findViewById(R.id.lock_headphoto);
		// When the head photo reports a user, that user's numeric id is converted to a string and
		// passed to newUserSharedUtil; null users are ignored.
		mHeadPhoto.setHeadPhotoUpdateListener(new HeadPhotoView.HeadPhotoUpdateListener() {
			
			@Override
			public void onHeadUpdate(User user) {
				if(user != null){
					mPwdView.newUserSharedUtil(""+user.getAccount().getUserid());
				}
			}
		});
		mPwdView = (PwdView) findViewById(R.id.lock_pwdview);
		mPwdView.setOnPwdFinishListener(this);
		mPwdView.setStrTitle(getString(R.string.PSWEnter01));
		mHeadPhoto.showLockIcon();
		mHeadPhoto.setBtnGone();
		// A single-element list, so the current login user is the only user offered here.
		ArrayList<User> listUser = new ArrayList<User>();
		listUser.add(UserManager.shareInstance().getCurrentLoginUser());
		mHeadPhoto.addOnlyUser(listUser);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "LoginLock_Create");
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the task is sent to the background and the
		// application's lock flag is set.
		moveTaskToBack(true);
		((GGTalkApplication)getApplicationContext()).setLock(true);
	}

	@Override
	public void onFinish(String pwd) {
		User user = UserManager.shareInstance().getCurrentLoginUser();
		// With no current login user, the entry is ignored and neither success nor error is shown.
		if (user != null) {
			if (user.getAccount().screenUnlock(pwd)) {
				// On success: show success, clear the lock flag, log the event, then close.
				mPwdView.pwdSuccess();
				((GGTalkApplication)getApplicationContext()).setLock(false);
				MobclickAgent.onEvent(this, "LoginLock_OK");
				finish();
			}else{
				MobclickAgent.onEvent(this, "LoginLock_Fail_PWDError");
				mPwdView.pwdError();
			}
		}
	}

}
