/*
 * Takes an email address, checks its format and length, looks up or creates a local user for it,
 * and asks the account whether that name is valid before handing the user to the host activity.
 * The Next click runs the local checks and calls reqUserValid. excute handles the replies: for
 * code 10000, errcode 0 removes the user and offers registration, and errcode 9 either finishes at
 * once for a new-style password or calls reqPwdStyle; for code 10021, errcode 0 also finishes.
 * Finishing calls OnInputMailFinish on the host with the user and the canBack flag. The typed text
 * survives recreation through onSaveInstanceState and onCreate, and MailTextWatcher keeps the
 * field at MAX_MAIL characters.
 */
package com.ellenex.ggtalk.ui.login;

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
import android.widget.TextView;

import com.ellenex.ggtalk.BaseFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.ui.register.RegisterActivity;
import com.ellenex.ggtalk.view.ErasableEditText;
import com.ellenex.ggtalk.view.MenuTitleBarLayout;
import com.ellenex.ggtalk.view.SimpleAlertDialog;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class InputMailFragment extends BaseFragment implements INotificationListener {
    public final static String TAG = "InputMailFragment";
    private MenuTitleBarLayout mTitleBar;
    private ErasableEditText mTextAccount;
    private TextView mTextRegister;
    private TextView mTextLogin;
    /**
     * Set by the Next click to the found or newly added user; every request and the hand-off to
     * the host use it.
     */
    private User mUser;
    private OnInputMailFinish mListener;
    /**
     * Text restored in onCreate; stays null on a first creation and becomes empty when a saved
     * state lacks the "string" key.
     */
    private String mStrSave;
    /**
     * Limit shared by the Next click and MailTextWatcher, so an address of 31 characters or more
     * is never sent.
     */
    public final int MAX_MAIL = 30;
    private boolean canBack = false;

    public interface OnInputMailFinish {
        public void onInputMailFinish(User user, boolean canBack);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Only OnInputMailFinish is cast here; the back button calls LoginActivity directly
            // from onCreateView.
            mListener = (OnInputMailFinish) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnInputMailFinish and OnInputMailBack");
        }
    }

    public static InputMailFragment newInstance(boolean canBack) {
        InputMailFragment fragment = new InputMailFragment();
        Bundle b = new Bundle();
        b.putBoolean("canBack", canBack);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the text saved under "string" by onSaveInstanceState.
        if (savedInstanceState != null) {
            mStrSave = savedInstanceState.getString("string");
            if (mStrSave == null)
                mStrSave = "";
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard opened in onCreateView once the fragment stops.
        Utils.hideSoft(getActivity(), mTextAccount.getEdit());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_inputaccount, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.root_bg));
        mTitleBar = (MenuTitleBarLayout) view.findViewById(R.id.inputaccount_titlebar);
        Bundle b = getArguments();
        if (b != null) {
            canBack = b.getBoolean("canBack");
        }
        if (canBack) {
            mTitleBar.updateLeftText(getString(R.string.Back));
            mTitleBar.setLeftDrawable(R.drawable.ic_back, 0, 0, 0);
            mTitleBar.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Activity activity = getActivity();
                    if (activity instanceof LoginActivity) {
                        ((LoginActivity) activity).onInputMailBack();
                    }
                }
            });
        }
        mTitleBar.setTitleDrawable(R.drawable.ic_login_logo, 0, 0, 0);
        mTitleBar.updateTitleText(getString(R.string.LoginAccount));
        // Disables clicks on the right-hand text of the title bar.
        mTitleBar.getTextRight().setClickable(false);
        mTextAccount = (ErasableEditText) view.findViewById(R.id.inputaccount_account);
        mTextAccount.setText(mStrSave);
        // The keyboard opens with the screen; onStop and a successful Next click hide it again.
        Utils.showSoft(getActivity().getWindow());
        mTextRegister = (TextView) view.findViewById(R.id.inputaccount_register);
        mTextLogin = (TextView) view.findViewById(R.id.inputaccount_login);
        mTextLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored so one address is not checked twice.
                if (!Utils.isFastRepeatClick()) {
                    MobclickAgent.onEvent(getActivity(), "Login_Email_Next");
                    String strAccount = mTextAccount.getText();
                    strAccount = TextUtil.clearBlank(strAccount);
                    // A null result from clearBlank ends the click with no message.
                    if (strAccount != null) {
                        // Format is checked before length, so a malformed long address gets the
                        // format error; a well-formed address of 31 characters gets the length
                        // error and no request.
                        if (TextUtil.isEmail(strAccount)) {
                            if (strAccount.length() > MAX_MAIL)
                                mTextAccount.setError(getString(R.string.MailBoxExceed));
                            else {
                                // An address already known locally reuses its stored user rather
                                // than adding a second one.
                                User user = UserManager.shareInstance().findUserWithAccountName(strAccount);
                                if (user != null) {
                                    mUser = user;
                                } else {
                                    mUser = UserManager.shareInstance().addUser(strAccount);
                                }
                                Utils.hideSoft(getActivity(), mTextAccount.getEdit());
                                reqUserValid();
                            }
                        } else {
                            mTextAccount.setError(getString(R.string.MailBoxError));
                            MobclickAgent.onEvent(getActivity(), "Login_Fail_MailFormatError");
                        }
                    }
                }
            }
        });
        mTextRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastRepeatClick()) {
                    MobclickAgent.onEvent(getActivity(), "Reg_Click");
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    // The current field text goes to the register screen under "string" with
                    // request code 1; since the activity starts it, the activity's own result
                    // handler receives the result.
                    intent.putExtra("string", mTextAccount.getText());
                    getActivity().startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_left_out);
                }
            }
        });

        // Installed after the saved text was set, so restoring that text does not run the watcher.
        mTextAccount.getEdit().addTextChangedListener(new MailTextWatcher());


        mAutoFitProxy.autoFitHeight(mTitleBar, 150);
        mAutoFitProxy.autoFitMargin(mTextAccount, 0, 50, 0, 0);
        mAutoFitProxy.autoFitMargin(mTextLogin, 40, 30, 40, 0);
        mAutoFitProxy.autoFitMargin(mTextRegister, 40, 30, 40, 0);
        mAutoFitProxy.autoFitTextSize(mTextRegister, 42.0f);
        mAutoFitProxy.autoFitTextSize(mTextLogin, 42.0f);
        mAutoFitProxy.autoFitHeight(mTextLogin, 130);
        mAutoFitProxy.autoFitHeight(mTextRegister, 130);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mTextAccount is null if state is saved before onCreateView has run.
        if (outState != null && mTextAccount != null) {
            outState.putString("string", mTextAccount.getText());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void reqUserValid() {
        // The loading indicator is cleared by excute on the reply, whatever its code.
        mTitleBar.showLoading();
        if (mUser != null) {
            MobclickAgent.onEvent(getActivity(), "Login_Check_Name_Valid");
            // This fragment is passed as listener, so the answer is handled in excute.
            mUser.getAccount().reqCheckNameValid(mUser.getAccount().getName(), this);
        }
    }


    private void reqPwdStyle() {
        if (mUser != null) {
            MobclickAgent.onEvent(getActivity(), "Login_Check_Pwd_Style");
            mUser.getAccount().reqPwdStyle(mUser.getAccount().getName(), this);
            mUser.getAccount().getName();
        }
    }


    class MailTextWatcher implements TextWatcher {

        // Set once the text has been truncated, so the follow-up change is not handled again
        int flag = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: pasting a 35-character address gives size 35 with flag 0, so the text is
            // cut to its first 30 characters.
            int size = s.length();
            if (size > MAX_MAIL && flag == 0) {
                flag = 1;
                char[] ch = s.toString().toCharArray();
                // setText runs afterTextChanged again with 30 characters; that nested call takes
                // the else branch, resetting flag to 0 and clearing the error, which is why the
                // error is set only after this call returns.
                mTextAccount.getEdit().setText(String.valueOf(ch, 0, MAX_MAIL));

                CharSequence text = mTextAccount.getEdit().getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    // Moves the cursor to the end of the shortened text so typing continues after
                    // it.
                    Selection.setSelection(spanText, text.length());
                }
                mTextAccount.setError(getString(R.string.MailBoxExceed));
            } else {
                // Any change within the limit clears the error, including the format or length
                // errors set by the Next click.
                mTextAccount.setError("");
                flag = 0;
            }
        }


    }


    @Override
    public int excute(int notificationCode, int errcode,
                      String errdescription, int seq, long arg, Object params) {
        // Runs for every notification, ending the loading started by reqUserValid.
        mTitleBar.finishLoading();
        // Only codes 10000 and 10021 are handled; other errcodes under them change nothing beyond
        // ending the loading.
        if (notificationCode == 10000) {
            if (errcode == 0) {
                if (mUser != null) {
                    // The user found or added by the Next click is removed before registration is
                    // offered.
                    UserManager.shareInstance().removeUser(mUser);
                }
                SimpleAlertDialog dialog = SimpleAlertDialog.build(getActivity(),
                        getString(R.string.UnRegMail),
                        getString(R.string.RegNow), getString(R.string.Cancel), new SimpleAlertDialog.SimpleAlertListener() {
                            @Override
                            public void onPositive() {
                                // Same hand-off to RegisterActivity as the register link, with the
                                // current field text.
                                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                                intent.putExtra("string", mTextAccount.getText());
                                getActivity().startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.push_right_in,
                                        R.anim.push_left_out);
                            }

                            @Override
                            public void onNegative() {
                                MobclickAgent.onEvent(getActivity(), "Login_Fail_MailUnExist_Cancel_Reg");
                            }
                        });
                // The dialog cannot be cancelled, so one of its two buttons must be chosen.
                dialog.setCancelable(false);
                dialog.show();
                MobclickAgent.onEvent(getActivity(), "Login_Fail_MailUnExist");
            } else if (errcode == 9) {
                if (mUser != null) {
                    // With a new-style password the user is passed on at once; otherwise
                    // reqPwdStyle is sent and the hand-off waits for code 10021 with errcode 0.
                    if (mUser.getAccount().isNewStylePwd()) {
                        if (mListener != null) {
                            mListener.onInputMailFinish(mUser, canBack);
                        }
                    } else {
                        reqPwdStyle();
                    }
                }
            }
        } else if (notificationCode == 10021) {
            if (errcode == 0) {
                if (mListener != null) {
                    mListener.onInputMailFinish(mUser, canBack);
                }
            }
        }
        return 0;
    }
}
