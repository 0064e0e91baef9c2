/*
 * Runs a passcode flow for the current logged-in user. It first checks the old password, then
 * either opens MailChangeActivity (email mode) or takes a new password and its confirmation and
 * sends reqModifyPassword. PwdView reports each finished entry through onFinish, and the flags
 * isNewPwd and isConfirmPwd decide which step that entry belongs to. Step images light up as the
 * flow moves on. The server's answer comes back through excute. When there is no logged-in user,
 * onFinish does nothing.
 */
package com.ellenex.ggtalk.ui.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.HeadPhotoView;
import com.ellenex.ggtalk.view.PwdView;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PwdModifyActivity extends BaseActivity implements PwdView.OnPwdFinishListener, INotificationListener {

	private HeadPhotoView mHeadPhoto;
	private PwdView mPwdView;
	private TextView mTextHint;
	private View mRootBg;
	
	private LinearLayout layoutSteps;
	private ImageView mImgStep1;
	private ImageView mImgStep2;
	private ImageView mImgStep3;
	
	/**
	 * Read from the launching intent's extras; both stay false when there are no extras, and the
	 * screen then follows the password path without changing the title.
	 */
	private boolean isPwdModify;
	private boolean isEmailModify;
	/**
	 * Step flags for onFinish: isNewPwd turns true once the old password is verified, and
	 * isConfirmPwd once a new password has been entered. oldPwd and newPwd hold those entries for
	 * the final request.
	 */
	private boolean isNewPwd;
	private boolean isConfirmPwd;
	
	private String oldPwd;
	private String newPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwdmodify);
		
		getWindow().getDecorView().setBackgroundResource(R.color.root_bg);
		if (getIntent().getExtras() != null) {
			isPwdModify = getIntent().getExtras().getBoolean("pwdmodify");
			isEmailModify = getIntent().getExtras().getBoolean("emailmodify");
		}
		MobclickAgent.onEvent(this, "Opt_PSWRenew_Entered");
		findView();
	}
	
	private void findView() {
		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.pwdmodify_titlebarview);
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishAnim();
			}
		});
		
		layoutSteps = (LinearLayout)findViewById(R.id.pwdmodify_steps);
		mImgStep1 = (ImageView)findViewById(R.id.pwdmodify_stepone);
		mImgStep2 = (ImageView)findViewById(R.id.pwdmodify_steptwo);
		mImgStep3 = (ImageView)findViewById(R.id.pwdmodify_stepthree);
		mAutoFitProxy.autoFitSize(mImgStep1, 167, 16, true);
		mAutoFitProxy.autoFitSize(mImgStep2, 167, 16, true);
		mAutoFitProxy.autoFitSize(mImgStep3, 167, 16, true);
		mAutoFitProxy.autoFitMargin(layoutSteps, 0, -70, 0, 43);
		mAutoFitProxy.autoFitMargin(mImgStep2, 8, 0, 0, 0);
		mAutoFitProxy.autoFitMargin(mImgStep3, 8, 0, 0, 0);
		
		mHeadPhoto = (HeadPhotoView) findViewById(R.id.pwdmodify_headphoto);
		mHeadPhoto.setHeadPhotoUpdateListener(new HeadPhotoView.HeadPhotoUpdateListener() {

			@Override
			public void onHeadUpdate(User user) {
				if (user != null) {
					// Passes the shown user's id, turned into a string by concatenation, to the
					// PwdView.
					mPwdView.newUserSharedUtil(user.getAccount().getUserid()+"");
				}
				
			}
		});
		
		
		mPwdView = (PwdView) findViewById(R.id.pwdmodify_pwdview);
		mAutoFitProxy.autoFitMargin(mPwdView, 0, 20, 0, 0);
		mAutoFitProxy.autoFitMargin(mHeadPhoto, 0, -60, 0, 0);
		mPwdView.setOnPwdFinishListener(this);
		mTextHint = (TextView) findViewById(R.id.pwdmodify_hint);
		mAutoFitProxy.autoFitTextSize(mTextHint, 40);
		mAutoFitProxy.autoFitMargin(mTextHint, 0, -70, 0, 0);
		if (isPwdModify) {
			MobclickAgent.onEvent(this, "Opt_PSWRenew_Entered");
			mTitleBar.getTitleBar().updateTitleText(getString(R.string.PSWChange));
			mPwdView.setStrTitle(getString(R.string.PSWChange));
		} else if (isEmailModify) {
			MobclickAgent.onEvent(this, "Opt_EmailRenew_Entered");
			mTitleBar.getTitleBar().updateTitleText(getString(R.string.modifyemail));
			mPwdView.setStrTitle(getString(R.string.modifyemail));
		}
		// Email mode shows only two step images, because it leaves for MailChangeActivity right
		// after the old password is checked; password mode shows three.
		if (isEmailModify) {
			mTextHint.setText(R.string.PSWEnter00);
			mImgStep3.setVisibility(View.GONE);
			mThemeManager.setBackgroundDrawable(mImgStep1, "bg_step_pressed");
			mThemeManager.setBackgroundDrawable(mImgStep2, "bg_step_normal");
		} else {
			mTextHint.setText(R.string.PSWNeed);
			mImgStep3.setVisibility(View.VISIBLE);
			mThemeManager.setBackgroundDrawable(mImgStep1, "bg_step_pressed");
			mThemeManager.setBackgroundDrawable(mImgStep2, "bg_step_normal");
			mThemeManager.setBackgroundDrawable(mImgStep3, "bg_step_normal");
		}
		mHeadPhoto.setBtnGone();
		
		// The head photo is given a one-item list holding only the current logged-in user.
		ArrayList<User> listUser = new ArrayList<User>();
		listUser.add(UserManager.shareInstance().getCurrentLoginUser());
		if (listUser != null) {
			mHeadPhoto.setListUser(listUser);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishAnim();
	}

	@Override
	public void onFinish(String pwd) {
		User user = UserManager.shareInstance().getCurrentLoginUser();
		if (user != null) {
			if (!isNewPwd) {
				if (user.getAccount().screenUnlock(pwd)) {
					mPwdView.pwdSuccess();
					if (isEmailModify) {
						Intent emailModify = new Intent(PwdModifyActivity.this,
								MailChangeActivity.class);
						startActivity(emailModify);
						finishAnim();
					} else {
						mTextHint.setText(R.string.PSWNew);
						mThemeManager.setBackgroundDrawable(mImgStep2, "bg_step_pressed");
						mPwdView.clear();
						oldPwd = pwd;
						isNewPwd = true;
					}
				} else {
					// On a wrong old password the hint turns red and the steps reset, but only
					// while PwdView's error count is under 3; from the third error on, this method
					// changes no hint or step image.
					mPwdView.pwdError();
					MobclickAgent.onEvent(this, "Opt_PSWRenew_PreviousPSWError");
					if (mPwdView.getErrorNum() < 3) {
						mTextHint.setText(R.string.PSWError);
						mTextHint.setTextColor(Color.RED);
						mThemeManager.setBackgroundDrawable(mImgStep1, "bg_step_pressed");
						mThemeManager.setBackgroundDrawable(mImgStep2, "bg_step_normal");
						mThemeManager.setBackgroundDrawable(mImgStep3, "bg_step_normal");
					}
				}
			} else {
				// The second entry is kept as newPwd and lights the third step. The third entry
				// must equal it, and a match sends reqModifyPassword with oldPwd; the answer
				// arrives later in excute.
				if (isNewPwd && !isConfirmPwd) {
					mTextHint.setText(R.string.PSWNewConfirm);
					mThemeManager.setBackgroundDrawable(mImgStep3, "bg_step_pressed");
					mPwdView.clear();
					newPwd = pwd;
					isConfirmPwd = true;
				} else if (isNewPwd && isConfirmPwd) {
					if (pwd.equals(newPwd)) {
						user.getAccount().reqModifyPassword(oldPwd, pwd, this);
					} else {
						// On a mismatch isConfirmPwd goes back to false, so the next entry is
						// taken as a new password again and replaces newPwd.
						MobclickAgent.onEvent(this, "Opt_PSWRenew_PreviousPSWError");
						MobclickAgent.onEvent(this, "PSW_Notmatch");
						mTextHint.setText(R.string.PSWUnMatch);
						mPwdView.clear();
						mThemeManager.setBackgroundDrawable(mImgStep3, "bg_step_normal");
						mThemeManager.setBackgroundDrawable(mImgStep2, "bg_step_pressed");
						isConfirmPwd = false;
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public int excute(int notificationCode, int errcode,
			String errdescription, int seq, long arg, Object params) {
		// Only notification code 10003 is handled. An errcode of 0 shows the success toast and
		// closes the screen; any other errcode shows the failure toast and leaves the screen open.
		// Every call returns 0.
		if (notificationCode == 10003) {
			if(errcode == 0){
				Toast.makeText(this, getString(R.string.PSWChangedToast), Toast.LENGTH_LONG).show();
				finishAnim();
			}else{
				Toast.makeText(this, getString(R.string.PSWChanFailToast), Toast.LENGTH_LONG).show();
			}
		}
		
		return 0;
	}
}
