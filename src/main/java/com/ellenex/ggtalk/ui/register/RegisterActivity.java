package com.ellenex.ggtalk.ui.register;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.ErasableEditText;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.ggtalk.view.MenuTitleBarLayout;
import com.ellenex.ggtalk.view.PwdView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * Registers a new account: an e-mail (extra "string" prefills it), then a six-digit password
 * entered twice on the PwdView. On success the account is left as the last local user and the
 * activity returns RESULT_OK, so the login screen can offer it. Like LoginActivity it is not a
 * BaseActivity, which would send a user with no login back to the login screen.
 */
public class RegisterActivity extends FragmentActivity implements PwdView.OnPwdFinishListener,
		INotificationListener {

	/**
	 * Same bound on the address as the login screen.
	 */
	private static final int MAX_MAIL = 30;

	private MenuTitleBarLayout mTitleBar;
	private View mViewMail;
	private View mViewPwd;
	private ErasableEditText mTextAccount;
	private TextView mTextNext;
	private TextView mTextHint;
	private PwdView mPwdView;
	private LogoProgressDialog mLogoDialog;
	private AutoFitProxy mAutoFitProxy;

	private String mStrMail;
	private String mStrPwd;
	/**
	 * PwdView.TYPE_FIRST while the password is entered, TYPE_COMFIRM while it is repeated.
	 */
	private int mNowType = PwdView.TYPE_FIRST;
	/**
	 * The local user made for this registration, dropped again if the server refuses it.
	 */
	private User mUser;
	private boolean mIsNewUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.root_bg));
		mAutoFitProxy = new AutoFitProxy(this);
		mLogoDialog = LogoProgressDialog.createDialog(this);

		mTitleBar = (MenuTitleBarLayout) findViewById(R.id.register_titlebar);
		mTitleBar.updateTitleText(getString(R.string.Register));
		mTitleBar.updateLeftText(getString(R.string.Back));
		mTitleBar.setLeftDrawable(R.drawable.ic_back, 0, 0, 0);
		mTitleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mViewMail = findViewById(R.id.register_mailroot);
		mViewPwd = findViewById(R.id.register_pwdroot);
		mTextAccount = (ErasableEditText) findViewById(R.id.register_account);
		// A missing "string" extra leaves the field empty.
		mTextAccount.setText(getIntent().getStringExtra("string"));
		mTextNext = (TextView) findViewById(R.id.register_next);
		mTextNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that Utils.isFastRepeatClick reports as a fast repeat are dropped, so one
				// press checks the address once.
				if (!Utils.isFastRepeatClick()) {
					onMailFinish();
				}
			}
		});
		mTextHint = (TextView) findViewById(R.id.register_hint);
		mPwdView = (PwdView) findViewById(R.id.register_pwdview);
		mPwdView.setOnPwdFinishListener(this);

		mAutoFitProxy.autoFitHeight(mTitleBar, 150);
		mAutoFitProxy.autoFitMargin(mTextAccount, 0, 50, 0, 0);
		mAutoFitProxy.autoFitMargin(mTextNext, 40, 30, 40, 0);
		mAutoFitProxy.autoFitHeight(mTextNext, 130);
		mAutoFitProxy.autoFitTextSize(mTextNext, 42.0f);
		mAutoFitProxy.autoFitTextSize(mTextHint, 40);
		mAutoFitProxy.autoFitMargin(mTextHint, 0, 60, 0, 0);
		mAutoFitProxy.autoFitMargin(mPwdView, 0, 20, 0, 0);

		// The address step always comes first, with the soft keyboard raised.
		showMail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * From the password step Back returns to the address; from the address it leaves with no
	 * result.
	 */
	@Override
	public void onBackPressed() {
		if (mViewPwd.getVisibility() == View.VISIBLE) {
			showMail();
		} else {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	private void showMail() {
		mViewPwd.setVisibility(View.GONE);
		mViewMail.setVisibility(View.VISIBLE);
		Utils.showSoft(getWindow());
	}

	private void showPwd() {
		// The keyboard is hidden from the address field while that field is still shown.
		Utils.hideSoft(this, mTextAccount.getEdit());
		mViewMail.setVisibility(View.GONE);
		mViewPwd.setVisibility(View.VISIBLE);
		// Each entry into the password step starts over from the first entry, so leaving and
		// coming back drops any password typed before.
		mPwdView.clear();
		mNowType = PwdView.TYPE_FIRST;
		mTextHint.setText(R.string.PSWSet);
	}

	private void onMailFinish() {
		String strAccount = TextUtil.clearBlank(mTextAccount.getText());
		if (!TextUtil.isEmail(strAccount)) {
			mTextAccount.setError(getString(R.string.MailBoxError));
		} else if (strAccount.length() > MAX_MAIL) {
			mTextAccount.setError(getString(R.string.MailBoxExceed));
		} else {
			mStrMail = strAccount;
			showPwd();
		}
	}

	@Override
	public void onFinish(String pwd) {
		switch (mNowType) {
		case PwdView.TYPE_FIRST:
			mStrPwd = pwd;
			mPwdView.clear();
			mNowType = PwdView.TYPE_COMFIRM;
			mTextHint.setText(R.string.PSWConfirm);
			break;
		case PwdView.TYPE_COMFIRM:
			// The view is cleared in both outcomes, so the next entry always starts empty.
			mPwdView.clear();
			// mStrPwd holds the first entry; a mismatch goes back to the first entry, not just to
			// repeating the confirmation.
			if (mStrPwd.equals(pwd)) {
				register(pwd);
			} else {
				MobclickAgent.onEvent(this, "PSW_Notmatch");
				Toast.makeText(this, getString(R.string.PSWUnMatch), Toast.LENGTH_SHORT).show();
				mNowType = PwdView.TYPE_FIRST;
				mTextHint.setText(R.string.PSWSet);
			}
			break;
		}
	}

	/**
	 * An existing local user of the same name is reused, as the login screens do, so no duplicate
	 * is added.
	 */
	private void register(String pwd) {
		// mIsNewUser records whether this call added the user, so a refused registration removes
		// only a user it made.
		mUser = UserManager.shareInstance().findUserWithAccountName(mStrMail);
		mIsNewUser = mUser == null;
		if (mIsNewUser) {
			mUser = UserManager.shareInstance().addUser(mStrMail);
		}
		mLogoDialog.show();
		mUser.getAccount().reqRegisterWithNamePassword(mStrMail, pwd, this);
	}

	/**
	 * 10001 answers the registration: 0 done, 9 the address is already registered.
	 */
	@Override
	public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg,
			Object params) {
		// The dialog is dismissed for any notification code, not only 10001.
		mLogoDialog.dismiss();
		if (notificationCode == 10001) {
			if (errcode == 0) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else {
				// A local user that existed before this registration is kept even when it fails.
				if (mIsNewUser) {
					UserManager.shareInstance().removeUser(mUser);
				}
				if (errcode == 9) {
					// Code 9 goes back to the address step with the error on the field; the
					// password must be entered again, since showPwd clears it.
					showMail();
					mTextAccount.setError(getString(R.string.MailBoxOccupied));
				} else if (errcode == 2) {
					Toast.makeText(this, getString(R.string.ServerBusy), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.RegisterFailed), Toast.LENGTH_SHORT).show();
				}
			}
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLogoDialog.release();
	}
}
