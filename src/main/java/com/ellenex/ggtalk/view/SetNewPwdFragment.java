/*
 * Dialog that asks the logged-in user for a new password twice and then sends a password change
 * request. mNowType tracks the step: 1 waits for the first entry and 2 waits for the confirmation.
 * The first entry is kept in mStrPwd. When the second entry matches, the request goes out through
 * the user's account with this fragment as the notification listener. The result then arrives in
 * excute, which closes the dialog on success or keeps it open on failure.
 */
package com.ellenex.ggtalk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseDialogFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SetNewPwdFragment extends BaseDialogFragment implements
		PwdView.OnPwdFinishListener, INotificationListener {
	public static final String TAG = "SetNewPwdFragment";

	private MenuTitleBarLayout mTitleBar;
	private HeadPhotoView mHeadPhoto;
	private PwdView mPwdView;
	/**
	 * Step marker: 1 means the first entry is expected and 2 the confirmation. Only changeState
	 * writes it.
	 */
	private int mNowType = 1;
	/**
	 * First entry, kept until the confirmation is compared against it.
	 */
	private String mStrPwd;
	private User mUser;

	public static SetNewPwdFragment newInstance() {
		SetNewPwdFragment fragment = new SetNewPwdFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
		// Fetched once here. onCreateView uses it for the head photo, and the confirm step reads
		// the old password from its account.
		mUser = UserManager.shareInstance().getCurrentLoginUser();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_hasaccount, container,
				false);
		view.setBackgroundColor(getResources().getColor(R.color.root_bg));
		mTitleBar = (MenuTitleBarLayout) view.findViewById(R.id.hasaccount_titlebar);
		mTitleBar.updateTitleText(getString(R.string.PSWSet));
		mTitleBar.setTitleDrawable(R.drawable.ic_login_logo, 0, 0, 0);
		mHeadPhoto = (HeadPhotoView) view
				.findViewById(R.id.hasaccount_headphoto);
		mPwdView = (PwdView) view.findViewById(R.id.hasaccount_pwdview);

		ArrayList<User> listUser = new ArrayList<User>();
		listUser.add(mUser);
		mHeadPhoto.setListUser(listUser);
		mHeadPhoto.setBtnGone();
		// Example: entering 1234 then 1234 sends the request; entering 1234 then 5678 goes back to
		// step 1 with a mismatch toast.
		mPwdView.setOnPwdFinishListener(new PwdView.OnPwdFinishListener() {

			@Override
			public void onFinish(String pwd) {
				switch (mNowType) {
				case 1:
					mStrPwd = pwd;
					mPwdView.clear();
					changeState(2);
					break;
				case 2:
					if (mStrPwd.equals(pwd)) {
						mProgressDialog.show();
						// Passing SetNewPwdFragment.this registers the fragment as the listener,
						// so the server's answer is delivered to excute.
						mUser.getAccount().reqModifyPassword(mUser.getAccount().getPwd(), pwd,SetNewPwdFragment.this);
					} else {
						changeState(1);
						MobclickAgent.onEvent(getActivity(), "PSW_Notmatch");
						Toast.makeText(getActivity(),
								getString(R.string.PSWUnMatch),
								Toast.LENGTH_SHORT).show();
					}
					// Runs in both branches, so the pad is empty for whichever step comes next.
					mPwdView.clear();
					break;
				}
			}

		});
		// Consumes the back key so the dialog cannot be closed with it; every other key returns
		// false and keeps its normal handling.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		return view;
	}

	/**
	 * Keeps the title text and mNowType in step; any value other than 1 or 2 changes nothing.
	 */
	private void changeState(int state) {
		switch (state) {
		case 1:
			mTitleBar.updateTitleText(getString(R.string.PSWSet));
			mNowType = 1;
			break;
		case 2:
			mTitleBar.updateTitleText(getString(R.string.PSWConfirm));
			mNowType = 2;
			break;
		}
	}

	/**
	 * PIN input is handled by the anonymous listener set on mPwdView in onCreateView, not by this
	 * method.
	 */
	@Override
	public void onFinish(String pwd) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public int excute(int notificationCode, final int errcode,
			String errdescription, int seq, long arg, Object params) {
		// The progress dialog is dismissed for every notification, before its code is checked.
		mProgressDialog.dismiss();
		// 10003: modify password response, errcode 0: success
		if (notificationCode == 10003) {
			if (errcode == 0) {
				dismiss();
				Toast.makeText(getActivity(), getString(R.string.PSWChangedToast), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.RePWD), Toast.LENGTH_SHORT).show();
				// mNowType is still 2 here, so the next entry is compared with the same first
				// password and resends the request if it matches.
				mPwdView.clear();
			}
		}
		return 0;
	}
}
