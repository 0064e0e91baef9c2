/*
 * Shows one account's avatar and a password entry view, and logs that account in once the password
 * view reports a finished entry. The User comes from the "User" argument that newInstance sets,
 * and onCreateView reads it before anything else uses it. onFinish shows a progress dialog and
 * calls the account's reqLogin. The login callback dismisses the dialog, updates the password view
 * and reports success or back navigation to the host activity, whose listener onAttach checks.
 */
package com.ellenex.ggtalk.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.view.HeadPhotoView;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.ggtalk.view.PwdView;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.StringUtil;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class InputPwdFragment extends BaseFragment implements PwdView.OnPwdFinishListener{
	
	private OnFragmentInputPwdListener mInputPwdListener;
	private PwdView mPwdView;
	private HeadPhotoView mHeadPhoto;
	private TextView mTextTitle;
	private User mUser;
	private static final int TYPE_FIRST = 1;
	private static final int TYPE_COMFIRM = 2;
	
	
	/**
	 * The cast fails at once, with the activity named in the message, if the host doesn't
	 * implement OnFragmentInputPwdListener, so later callbacks can use mInputPwdListener without
	 * checks.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mInputPwdListener = (OnFragmentInputPwdListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnFragmentInputPwdListener");
	    }
	}
	
	/**
	 * The user travels as a Parcelable argument, so it is still available when the system
	 * recreates the fragment, which a constructor parameter would not be.
	 */
	public static InputPwdFragment newInstance(User user) {
		InputPwdFragment fragment = new InputPwdFragment();
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("User", user);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires arguments set through newInstance; the account id and name used below both come
		// from this user.
		mUser = getArguments().getParcelable("User");
		View v = inflater.inflate(R.layout.frag_inputpwd, container, false);
		
		//PwdView
		mPwdView = (PwdView) v.findViewById(R.id.frag_inputpwd_pwdview);
		
		//PwdView.OnPwdFinishListener
		mPwdView.setOnPwdFinishListener(this);
		// The numeric user id is turned into a String by concatenating it with "".
		mPwdView.newUserSharedUtil(mUser.getAccount().getUserid() + "");
		
		//Title
		mTitleBar = (SelectivelyTitleBarView) v.findViewById(R.id.frag_inputpwd_titlebar);
		// The title bar's left button only notifies the host, which decides which screen to show
		// next.
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputPwdListener.onPwdBack();
			}
		});
		
		mHeadPhoto = (HeadPhotoView) v.findViewById(R.id.frag_inputpwd_headphoto);
		mHeadPhoto.setBtnGone();
		// addOnlyUser takes a list, so the single user is wrapped in one.
		ArrayList<User> listUser = new ArrayList<User>();
		listUser.add(mUser);
		mHeadPhoto.addOnlyUser(listUser);
		
		//AutoFit
		//隐藏键盘
		Utils.hideSoft( getActivity().getWindow());
		// mTitleBar and mAutoFitProxy are inherited from BaseFragment; the avatar gets a top
		// margin of 150 design units, scaled by the proxy.
		mAutoFitProxy.autoFitMargin(mHeadPhoto , 0,150,0,0);
		
		return v;
	}
	
	@Override
	public void onFinish(final String pwd) {
		
		// Declared final so the anonymous login callback can dismiss it.
		final LogoProgressDialog mLogoDialog = 
				LogoProgressDialog.createDialog(getActivity());
		mLogoDialog.show();

		mUser.getAccount().reqLogin(mUser.getAccount().getName(), pwd,
				StringUtil.getFilterFactor(getActivity()),
				new INotificationListener() {

					public int excute(int notificationCode, int errcode,
							String errdescription, int seq, long arg,
							Object params) {

						// The dialog is dismissed first, whatever the result, so the spinner never
						// stays up after a reply.
						if (mLogoDialog != null) {
							mLogoDialog.dismiss();
						}
						
						// Only notification code 10002 is acted on; any other notification falls
						// to the outer default and just returns 0.
						switch (notificationCode) {
						case 10002:
							switch (errcode) {
							case 0:// 成功的时候回来报告
								
								// The password view is updated before the host is told, because
								// the host may navigate away.
								mPwdView.pwdSuccess();
								mInputPwdListener.onPwdSuccess();
								
								break;

							case 21:// 密码错误
								MobclickAgent.onEvent(
										InputPwdFragment.this.getActivity(),
										"Login_ByNewPSW_PSWError");
								mPwdView.pwdError();
								
								break;

							case -3500:// no prompt for this code
								break;

							case 2:// 服务器繁忙
								MobclickAgent.onEvent(
										InputPwdFragment.this.getActivity(),
									"Error_ServerBusy");
								Toast.makeText(
										InputPwdFragment.this.getActivity(),
										InputPwdFragment.this.getActivity()
												.getString(
														R.string.ServerBusy),
										Toast.LENGTH_SHORT).show();
								
								break;
								
							// Any error code not listed above opens a Utils dialog with argument
							// 1.
							default:
								Utils.showQQDialog(getActivity(), 1);
								break;
							}
							break;

						default:
							break;
						}
						return 0;
					}
				});
	}
	
	public interface OnFragmentInputPwdListener{
		void onPwdSuccess();
		void onPwdBack();
	}
}
