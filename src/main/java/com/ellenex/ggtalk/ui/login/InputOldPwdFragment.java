/*
 * Takes a password for a user received as a Parcelable argument and logs that user in. The title
 * bar's right-hand button copies the typed text onto the account and calls reqLogin, which
 * configures the FilterFactor object and sends the request with this fragment as listener. excute
 * then dismisses the progress dialog and, on success, calls OnOldPwdListener on the host, which
 * onAttach requires. A link on the screen calls Utils.startFindPwdActivity.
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
import com.ellenex.ggtalk.model.FilterFactor;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.view.ErasableEditText;
import com.ellenex.ggtalk.view.MenuTitleBarLayout;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class InputOldPwdFragment extends BaseFragment implements INotificationListener {
    public final static String TAG = "InputOldPwdFragment";
    private OnOldPwdListener mOnOldPwdListener;
    private ErasableEditText mTextPwd;
    private TextView mTextForgetOld;
    private User mUser;
    private boolean canBack = false;
    /**
     * Passed back through LoginActivity.onOldPwdBack when the back button is tapped.
     */
    private boolean lastCanBack = false;

    public static InputOldPwdFragment newInstance(User user, boolean canBack, boolean lastCanBack) {
        InputOldPwdFragment fragment = new InputOldPwdFragment();
        Bundle b = new Bundle();
        b.putParcelable("User", user);
        b.putBoolean("canBack", canBack);
        b.putBoolean("lastCanBack", lastCanBack);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.view_oldpwd, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.root_bg));
        final MenuTitleBarLayout titlebar = (MenuTitleBarLayout) view
                .findViewById(R.id.oldpwd_titlebar);
        Bundle b = getArguments();
        if (b != null) {
            canBack = b.getBoolean("canBack");
            lastCanBack = b.getBoolean("lastCanBack");
            // The user is read only when arguments exist; without them mUser stays null and the
            // login button does nothing.
            mUser = getArguments().getParcelable("User");
        }
        if (canBack) {
            titlebar.updateLeftText(getString(R.string.Back));
            titlebar.setLeftDrawable(R.drawable.ic_back, 0, 0, 0);
            titlebar.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The back icon and listener are installed only when canBack is true.
                    if (!Utils.isFastRepeatClick()) {
                        ((LoginActivity) getActivity()).onOldPwdBack(lastCanBack);
                    }
                }
            });
        }
        titlebar.updateTitleText(getString(R.string.PSWEnter01));
        // The left text is set to Back unconditionally, after the canBack block; only the icon and
        // click listener depend on canBack.
        titlebar.updateLeftText(getString(R.string.Back));
        titlebar.updateRightText(getString(R.string.LoginNow));
        titlebar.setTitleDrawable(R.drawable.ic_login_logo, 0, 0, 0);
        titlebar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Utils.isFastRepeatClick()) {
                    // Without a user the tap is ignored and no request is sent.
                    if (mUser != null) {
                        mUser.getAccount().setPwd(mTextPwd.getText());
                        reqLogin();
                    }
                }
            }
        });
        mTextPwd = (ErasableEditText) view.findViewById(R.id.oldpwd_editpwd);
        // Switches the ErasableEditText into its password mode.
        mTextPwd.setPasswordType();
        mTextForgetOld = (TextView) view.findViewById(R.id.oldpwd_forget);
        mTextForgetOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastRepeatClick()) {
                    Utils.startFindPwdActivity(getActivity());
                }
            }
        });
        // Focus and keyboard go to the password field as soon as the view is built.
        mTextPwd.getEdit().requestFocus();
        Utils.showSoft(getActivity().getWindow());

        mAutoFitProxy.autoFitHeight(titlebar, 150);
        mAutoFitProxy.autoFitMargin(mTextPwd, 0, 50, 0, 0);
        mAutoFitProxy.autoFitMargin(mTextForgetOld, 0, 55, 0, 0);
        return view;
    }

    public interface OnOldPwdListener {
        public void onOldPwdSuccess();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnOldPwdListener = (OnOldPwdListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnOldPwdListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a reply arriving after detach does not call back into the old host.
        mOnOldPwdListener = null;
    }

    private void reqLogin() {
        // Shown before the user check; excute dismisses it on any reply.
        mProgressDialog.show();
        if (mUser != null) {
            FilterFactor factor = FilterFactor.shareInstance();
            // The FilterFactor object is changed in place before it is passed with the login
            // request: online-only off, sort feature 1 and role 0.
            factor.setOnlineOnly(false);
            factor.setSortFeature(1);
            factor.setRole(0);
            mUser.getAccount().reqLogin(
                    mUser.getAccount().getName(),
                    mUser.getAccount().getPwd(), factor, this);
        }

    }

    @Override
    public int excute(int notificationCode, int errcode,
                      String errdescription, int seq, long arg, Object params) {
        // Dismissed first so every notification, of any code, closes the dialog.
        mProgressDialog.dismiss();
        // Only code 10002 is inspected: errcode 0 reports success to the host if attached, 21 logs
        // an event and shows a short PSWError toast, and any other errcode opens
        // Utils.showQQDialog with argument 1.
        if (notificationCode == 10002) {
            if (errcode == 0) {
                if (mOnOldPwdListener != null) {
                    mOnOldPwdListener.onOldPwdSuccess();
                }

            } else if (errcode == 21) {
                MobclickAgent.onEvent(getActivity(), "Login_ByOldPSW_PSWError");
                Toast.makeText(getActivity(), getString(R.string.PSWError),
                        Toast.LENGTH_SHORT).show();
            } else {
                Utils.showQQDialog(getActivity(), 1);
            }
        }
        return 0;
    }
}
