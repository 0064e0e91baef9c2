/*
 * Lets the logged-in user change their email address in two server steps. The title bar's right
 * button checks the typed address locally, then asks the server whether it is free. When the
 * server reports it free, excute sends the actual modify request. The address is written into the
 * profile before these replies, and on any error code the previous address is restored. The error
 * is then shown on the input field or in a toast.
 */
package com.ellenex.ggtalk.ui.personal;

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
import com.ellenex.ggtalk.view.ErasableEditText;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Utils;

/**
 * 
 * <BR>
 * 类描述: 邮箱修改
 * <BR>
 * 功能描述:检验邮箱是否存在
 * <BR>
 */

public class MailChangeActivity extends BaseActivity implements INotificationListener {
	
	private SelectivelyTitleBarView titlebar;
	private TextView mTextHint;
	private ErasableEditText mTextAccount;
	private LinearLayout layoutSteps;
	private ImageView mImg1;
	private ImageView mImg2;
	private User mUser;
	private String mOldEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_accountchange);
		// The window background is painted with the root colour under the layout.
		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.root_bg));
		findView();
	}
	
	/**
	 * 初始化控件
	 */
	void findView() {
		titlebar = (SelectivelyTitleBarView) findViewById(R.id.accountchange_titlebar);
		layoutSteps = (LinearLayout) findViewById(R.id.pwdmodify_steps);
		mAutoFitProxy.autoFitMargin(layoutSteps, 0, -70, 0, 43);
		mImg1 = (ImageView) findViewById(R.id.pwdmodify_stepone);
		mImg2 = (ImageView) findViewById(R.id.pwdmodify_steptwo);
		mThemeManager.setBackgroundDrawable(mImg1,
				"bg_step_pressed");
		mThemeManager.setBackgroundDrawable(mImg2,
				"bg_step_pressed");
		mAutoFitProxy.autoFitSize(mImg1, 167, 16, true);
		mAutoFitProxy.autoFitSize(mImg2, 167, 16, true);
		mAutoFitProxy.autoFitMargin(mImg2, 8, 0, 0, 0);
		titlebar.getTitleBar().setLeftOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MailChangeActivity.this.finishAnim();
			}
		});
		titlebar.getTitleBar().updateTitleText(getString(R.string.MailBoxModify));
		titlebar.getTitleBar().updateRightText(getString(R.string.Modify));
		titlebar.getTitleBar().setRightOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rapid repeated taps are ignored, so a double tap doesn't start two check
				// requests.
				if (!Utils.isFastRepeatClick()) {
					
					String strAccount = mTextAccount.getText();
					if (strAccount != null) {						
						if (TextUtil.isEmail(strAccount)) {
							// The length is only checked once the format passes, so a well-formed
							// 31-character address is rejected as too long.
							if(strAccount.length() > 30){
								mTextAccount.setError(getString(R.string.MailBoxExceed));
							}else{
								// mUser is only assigned here, so excute and reqUserValid depend
								// on this click having happened. The new address goes into the
								// profile before the server has confirmed it, and excute puts the
								// old one back if the server rejects it.
								mUser = UserManager.shareInstance().getCurrentLoginUser();
								mOldEmail = mUser.getUserProfile().getEmail();
								mUser.getUserProfile().setEmail(strAccount);
								reqUserValid(strAccount);
							}
								
						} else {
							mTextAccount.setError(getString(R.string.MailBoxError));						
						}						
					}
				}
			}
		});
		// Looked up after the listener is attached, which works because the listener reads this
		// field only when clicked.
		mTextAccount = (ErasableEditText) findViewById(R.id.accountchange_account);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes through finishAnim instead of the default back handling, the same as the title
		// bar's left button.
		finishAnim();
	}

	@Override
	public void finishAnim() {
		super.finishAnim();
	}

	@Override
	public boolean isAppOnForeground() {
		return super.isAppOnForeground();
	}

	@Override
	public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object params) {
		// 10000 is the availability reply. Errcode 0 means free and triggers the actual modify
		// request, and errcode 9 means the address is already taken. Any error in either reply
		// takes the rejected address back out of the profile.
		if (errcode != 0) {
			mUser.getUserProfile().setEmail(mOldEmail);
		}
		if (notificationCode == 10000) {
			if (errcode == 0) {
				// 邮箱未被使用,提交修改
				mUser.reqModifyUserEmail(this);
				
			} else if (errcode == 9) {
				// 邮箱被占用
				mTextAccount.setError(getString(R.string.MailBoxOccupied));
			}
		}else if(notificationCode == 10005){
			// Only a successful modify reply shows the confirmation and closes the screen.
			if (errcode == 0) {
				Toast.makeText(this,  getString(R.string.EmailChangedToast), Toast.LENGTH_SHORT).show();
				finishAnim();
			} else if (errcode == 9) {
				mTextAccount.setError(getString(R.string.MailBoxOccupied));
			} else {
				// Other modify errors get a general failure toast, and the field keeps the typed
				// text.
				Toast.makeText(this,  getString(R.string.EmailChanFailToast), Toast.LENGTH_SHORT).show();
			}
		}
		return 0;
	}
	/**
	 * 请求服务器校验邮箱是否可用
	 */
	private void reqUserValid(String emailAccount) {
		// mUser stays null until a valid address has been submitted, so nothing is sent before
		// that.
		if (mUser != null) {
			mUser.getAccount().reqCheckNameValid(emailAccount, this);
		}
	}
	
}
