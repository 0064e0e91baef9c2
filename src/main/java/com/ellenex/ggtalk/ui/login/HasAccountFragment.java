/*
 * Lists the locally stored users as pages of a HeadPhotoView, takes a password for the selected
 * page through a PwdView and sends a login request for that user. Paging calls onHeadUpdate, which
 * resets the password pad and shows or hides it. Finishing the pad copies the password onto the
 * chosen user's account and calls reqLogin. The reply comes back through excute, which updates the
 * pad, dismisses the progress dialog and, on success, tells the host activity and saves the user
 * id. The host must implement both nested listener interfaces, which onAttach enforces, and the
 * back button depends on the arguments set by newInstance.
 */
package com.ellenex.ggtalk.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellenex.ggtalk.BaseFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.HeadPhotoView;
import com.ellenex.ggtalk.view.MenuTitleBarLayout;
import com.ellenex.ggtalk.view.PwdView;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.StringUtil;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class HasAccountFragment extends BaseFragment implements INotificationListener, HeadPhotoView.HeadPhotoUpdateListener {
    public final static String TAG = "HasAccountFragment";
    private User mUser;
    private HeadPhotoView mHeadPhoto;
    private PwdView mPwdView;
    private SharedPreferencesUtil mPreUtil;
    private OnLoginSuccessListener mOnLoginSuccess;
    private OnNewLoginListener mOnNewLogin;
    private MenuTitleBarLayout mTitleBar;
    /**
     * Read from the arguments in onCreateView; when true the title bar gets a back button that
     * forwards lastCanBack to LoginActivity.onHasAccountBack.
     */
    private boolean canBack = false;
    private boolean lastCanBack = false;

    /**
     * Only the two flags go into the arguments Bundle; the user is passed straight to the
     * constructor.
     */
    public static HasAccountFragment newInstance(User user, boolean canBack, boolean lastCanBack) {
        HasAccountFragment fragment = new HasAccountFragment(user);
        Bundle b = new Bundle();
        b.putBoolean("canBack", canBack);
        b.putBoolean("lastCanBack", lastCanBack);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The user lives only in this field, not in the arguments, so when the framework recreates the
     * fragment through the no-argument constructor mUser starts null and onCreateView shows the
     * plain stored list.
     */
    public HasAccountFragment(User user) {
        mUser = user;
    }

    public HasAccountFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login preferences are kept here so excute can record the id of the user who logged in.
        mPreUtil = SharedPreferencesUtil.newLoginPreInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_hasaccount, null, false);
        view.setBackgroundColor(getResources().getColor(R.color.root_bg));
        // Fetched once per view creation and captured by the password listener, so the page index
        // always refers to this same list.
        final ArrayList<User> listUser = UserManager.shareInstance().allLocalUsers();
        mTitleBar = (MenuTitleBarLayout) view.findViewById(R.id.hasaccount_titlebar);
        Bundle b = getArguments();
        if (b != null) {
            canBack = b.getBoolean("canBack");
            lastCanBack = b.getBoolean("lastCanBack");
        }
        if (canBack) {
            mTitleBar.updateLeftText(getString(R.string.Back));
            mTitleBar.setLeftDrawable(R.drawable.ic_back, 0, 0, 0);
            mTitleBar.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Activity activity = getActivity();
                    // The back click does nothing when another activity hosts the fragment.
                    if (activity instanceof LoginActivity) {
                        ((LoginActivity) activity).onHasAccountBack(lastCanBack);
                    }
                }
            });

        }
        mTitleBar.updateTitleText(getString(R.string.LoginAccount));
        mTitleBar.setTitleDrawable(R.drawable.ic_login_logo, 0, 0, 0);
        mHeadPhoto = (HeadPhotoView) view.findViewById(R.id.hasaccount_headphoto);
        mHeadPhoto.setHeadPhotoUpdateListener(this);
        mHeadPhoto.setGesture(true);
        mHeadPhoto.setNewAccountLoginListener(new HeadPhotoView.NewAccountLoginListener() {
            @Override
            public void onNewAccountLogin() {
                MobclickAgent.onEvent(getActivity(), "Login_AccountADD");
                // mOnNewLogin is the host activity, cast in onAttach.
                mOnNewLogin.onNewLogin();

            }
        });
        mPwdView = (PwdView) view.findViewById(R.id.hasaccount_pwdview);
        mPwdView.setOnPwdFinishListener(new PwdView.OnPwdFinishListener() {
            @Override
            public void onFinish(String pwd) {
                // Pages are 1-based, the user list is 0-based
                mUser = listUser.get(mHeadPhoto.getNowPage() - 1);
                // The password is stored on the account so reqLogin can read name and password
                // back from it.
                mUser.getAccount().setPwd(pwd);
                reqLogin();
            }
        });

        mPwdView.setStrTitle(getString(R.string.PSWEnter01));
        // Without a constructor user the stored list is shown as is; with one, the list goes in
        // through setListUserOnly and that user is then added to the view.
        if (mUser == null) {
            mHeadPhoto.setListUser(listUser);
        } else {
            mHeadPhoto.setListUserOnly(listUser);
            mHeadPhoto.addUser(mUser);
        }
        Utils.hideSoft(getActivity().getWindow());
        return view;
    }

    private void reqLogin() {
        // Shown before the request; excute dismisses it when any notification arrives.
        mProgressDialog.show();
        if (mUser != null)
            mUser.getAccount().reqLogin(
                    mUser.getAccount().getName(),
                    mUser.getAccount().getPwd(),
                    StringUtil.getFilterFactor(getActivity()), this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts must succeed; a host missing either interface fails here with a message
        // naming both, instead of failing later at a callback.
        try {
            mOnLoginSuccess = (OnLoginSuccessListener) activity;
            mOnNewLogin = (OnNewLoginListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLoginSuccessListener and OnNewLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a reply arriving after detach skips the success path in excute.
        mOnLoginSuccess = null;
        mOnNewLogin = null;
    }

    @Override
    public int excute(int notificationCode, int errcode,
                      String errdescription, int seq, long arg, Object params) {
        // Only code 10002 is inspected; every other code just reaches the dismissal below. Errcode
        // 0 succeeds, 21 marks the pad as wrong and logs an event, -3500 and 2 only clear the pad,
        // and any other value clears it and opens Utils.showQQDialog with argument 1.
        if (notificationCode == 10002) {
            if (errcode == 0) {
                // The success path runs only while a host is attached.
                if (mOnLoginSuccess != null) {
                    mPwdView.pwdSuccess();
                    mOnLoginSuccess.onLoginSuccess();
                    mPreUtil.setLoginId(mUser.getAccount().getUserid());
                }
            } else if (errcode == 21) {
                MobclickAgent.onEvent(getActivity(), "Login_ByNewPSW_PSWError");
                if (mPwdView != null)
                    mPwdView.pwdError();
            } else if (errcode == -3500) {
                if (mPwdView != null)
                    mPwdView.clear();
            } else if (errcode == 2) {
                if (mPwdView != null)
                    mPwdView.clear();
            } else {
                if (mPwdView != null)
                    mPwdView.clear();
                Utils.showQQDialog(getActivity(), 1);
            }
        }
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        return 0;
    }

    @Override
    public void onHeadUpdate(User user) {
        // Cleared on every page change so digits entered for one user never carry over to the
        // next.
        mPwdView.clear();
        // A null user hides the pad but keeps its space in the layout, as INVISIBLE does.
        if (user == null) {
            mPwdView.setVisibility(View.INVISIBLE);
        } else {
            mPwdView.setVisibility(View.VISIBLE);
            // The numeric user id is turned into a String for the pad.
            mPwdView.newUserSharedUtil(user.getAccount().getUserid() + "");
        }
    }

    public interface OnLoginSuccessListener {
        public void onLoginSuccess();
    }

    public interface OnNewLoginListener {
        public void onNewLogin();
    }

}
