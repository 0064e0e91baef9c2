/*
 * Collects the email for an account being added, checks it, and passes the resulting User to the
 * host activity. The title bar's right button strips whitespace and checks format and the
 * 30-character limit. It then finds or creates the user in UserManager, disables itself and
 * requests a name-validity check. excute handles that reply (10000) and a password-style reply
 * (10021). Error code 0 on 10000 offers registration. Error code 9 continues to onInputMailFinish:
 * directly for new-style passwords, otherwise after reqPwdStyle succeeds. Typed text survives
 * recreation under the "string" key.
 */
package com.ellenex.ggtalk.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.ui.register.RegisterActivity;
import com.ellenex.ggtalk.view.ErasableEditText;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.SimpleAlertDialog;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class AddAccountMailFragment extends BaseFragment implements INotificationListener {

    private SelectivelyTitleBarView mTitleBar;
    private ErasableEditText        mTextAccount;

    /**
     * User matching the submitted mail. It is set before reqUserValid and read again in excute.
     */
    private User                    mUser;

    /**
     * Text restored in onCreate and written back into the field in onCreateView. It stays null on
     * a first start, and only a restored state turns a missing value into an empty string.
     */
    private String                  mStrSave;

    private OnInputMailFinish       mListener;

    /**
     * Limit enforced both on submit and while typing, by MailTextWatcher.
     */
    public final int                MAX_MAIL        = 30;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnInputMailFinish, or attaching fails at once with a
            // ClassCastException.
            mListener = (OnInputMailFinish) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnInputMailFinish and OnInputMailBack");
        }
    }

    public static AddAccountMailFragment newInstance(boolean canBack) {
        AddAccountMailFragment fragment = new AddAccountMailFragment();
        Bundle b = new Bundle();
        b.putBoolean("canBack", canBack);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mStrSave = savedInstanceState.getString("string");
            if (mStrSave == null) {
                mStrSave = "";
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the fragment stops, e.g. when the password step replaces it.
        Utils.hideSoft(getActivity(), mTextAccount.getEdit());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_addaccountmail, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.root_bg));

        mTitleBar = (SelectivelyTitleBarView) view.findViewById(R.id.addaccountmail_titlebar);
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Activity activity = getActivity();
                // Back is routed through the host only when the host is AddAccountActivity.
                if (activity instanceof AddAccountActivity) {
                    ((AddAccountActivity) activity).onInputMailBack();
                }
            }
        });

        mTitleBar.getTitleBar().setTitleDrawable(R.drawable.ic_login_logo, 0, 0, 0);

        mTitleBar.getTitleBar().setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so a second check is not started.
                if (Utils.isFastRepeatClick()) {
                    return;
                }
                String strAccount = mTextAccount.getText().replaceAll("\\s", "");
                if (strAccount != null) {
                    if (TextUtil.isEmail(strAccount)) {
                        //判断邮箱长度是否超限
                        if (strAccount.length() > MAX_MAIL) {
                            mTextAccount.setError(getString(R.string.MailBoxExceed));
                        } else {

                            // A mail already stored locally maps to its existing user; otherwise
                            // addUser creates one.
                            User user = UserManager.shareInstance().findUserWithAccountName(strAccount);
                            if (user != null) {
                                mUser = user;
                            } else {
                                mUser = UserManager.shareInstance().addUser(strAccount);
                            }

                            Utils.hideSoft(getActivity(), mTextAccount.getEdit());
                            // The right button stays disabled until excute re-enables it, so only
                            // one check runs at a time.
                            mTitleBar.getTitleBar().getTextRight().setClickable(false);
                            reqUserValid();
                        }
                    } else {
                        mTextAccount.setError(getString(R.string.MailBoxError));
                        MobclickAgent.onEvent(getActivity(), "Login_Fail_MailFormatError");
                    }
                }
            }
        });

        mTextAccount = (ErasableEditText) view.findViewById(R.id.addaccountmail_account);
        mTextAccount.setText(mStrSave);
        Utils.showSoft(getActivity().getWindow());
        mTextAccount.getEdit().addTextChangedListener(new MailTextWatcher());

        mAutoFitProxy.autoFitHeight(mTitleBar, 150);
        mAutoFitProxy.autoFitMargin(mTextAccount, 0, 50, 0, 0);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current text under "string", which onCreate reads back.
        if (outState != null && mTextAccount != null) {
            outState.putString("string", mTextAccount.getText());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. excute checks it before every call, so replies arriving later do not
        // reach the host.
        mListener = null;
    }

    private void reqUserValid() {
        mTitleBar.getTitleBar().showLoading();
        if (mUser != null) {
            // The reply comes back through excute as notification 10000.
            mUser.getAccount().reqCheckNameValid(mUser.getAccount().getName(), this);
        }
    }

    private void reqPwdStyle() {
        if (mUser != null) {
            // The reply comes back through excute as notification 10021.
            mUser.getAccount().reqPwdStyle(mUser.getAccount().getName(), this);
            mUser.getAccount().getName();
        }
    }

    @Override
    public int excute(int notificationCode, int errcode, String errdescription, int seq, long argument, Object params) {
        // Every reply first stops the loading indicator and re-enables the right button, whatever
        // its code.
        mTitleBar.getTitleBar().finishLoading();
        mTitleBar.getTitleBar().getTextRight().setClickable(true);
        if (notificationCode == 10000) {
            if (errcode == 0) {
                // Error code 0 on the name check leads to the unregistered-mail dialog, which
                // offers registration.
                SimpleAlertDialog dialog = SimpleAlertDialog.build(getActivity(), getString(R.string.UnRegMail),
                        getString(R.string.RegNow), getString(R.string.Cancel),
                        new SimpleAlertDialog.SimpleAlertListener() {
 
                                    @Override
                                    public void onPositive() {
                                        // The typed mail goes to RegisterActivity under "string".
                                        // It is started from the activity with request code 1, so
                                        // the result goes to the host activity.
                                        Intent intent = new Intent(getActivity(), RegisterActivity.class);
                                        intent.putExtra("string", mTextAccount.getText());
                                        getActivity().startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                        
                                    }

                                    @Override
                                    public void onNegative() {
                                    }
                                });
                // Not cancellable, so the user must choose one of the two buttons.
                dialog.setCancelable(false);
                dialog.show();
                MobclickAgent.onEvent(getActivity(), "Login_Fail_MailUnExist");
            } else if (errcode == 9) {
                if (mUser != null) {
                    if (mUser.getAccount().isNewStylePwd()) {
                        if (mListener != null) {
                            mListener.onInputMailFinish(mUser);
                        }
                    } else {
                        reqPwdStyle();
                    }
                }
            }
        } else if (notificationCode == 10021) {
            // The password-style request succeeded, so the flow continues with mUser. Any other
            // error code shows a failure toast.
            if (errcode == 0) {
                if (mListener != null) {
                    mListener.onInputMailFinish(mUser);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.ModifyFailed), Toast.LENGTH_SHORT).show();
            }
        }
        return 0;
    }

    class MailTextWatcher implements TextWatcher {
        /**
         * Set to 1 while the watcher truncates the text. The setText below re-enters
         * afterTextChanged with the shortened text, and that nested call resets it to 0.
         */
        int flag = 0;

        @Override
        public void afterTextChanged(Editable s) {
            int size = s.length();
            if (size > MAX_MAIL && flag == 0) {
                flag = 1;
                char[] ch = s.toString().toCharArray();
                // Keeps the first 30 characters. Pasting 35 characters leaves 30, and the nested
                // call clears the error before the outer call continues.
                mTextAccount.getEdit().setText(String.valueOf(ch, 0, MAX_MAIL));
                CharSequence text = mTextAccount.getEdit().getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    // Moves the cursor to the end, after setText has replaced the content.
                    Selection.setSelection(spanText, text.length());
                }
                // Set after the nested call returns, so the exceed error survives that call's
                // clearing.
                mTextAccount.setError(getString(R.string.MailBoxExceed));
            } else {
                // Any text within the limit clears the error.
                mTextAccount.setError("");
                flag = 0;
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Implemented by the host to receive the checked user and move to the next step.
     */
    public interface OnInputMailFinish {
        public void onInputMailFinish(User user);
    }

}
