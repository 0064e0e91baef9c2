/*
 * Lists the locally stored accounts, marks the one currently logged in, and lets the user switch
 * to, delete or add an account and toggle auto-login. refreshData rebuilds the shared row list
 * from UserManager. Tapping a different account notifies the current account, then logs in the
 * chosen one. Success stores its id, rebuilds the rows and sends a local refresh broadcast.
 * Failure logs the previous account back in and shows a toast. Adding an account runs
 * AddAccountActivity for a result and refreshes the same way when it returns RESULT_OK.
 */
package com.ellenex.ggtalk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.ggtalk.ui.talk.AccountsMgnAdapter;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.SlideView;
import com.ellenex.ggtalk.view.SwipeDismissListView;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.StringUtil;

import java.util.ArrayList;

public class AccountMgnActivity extends BaseActivity implements SlideView.OnSlideListener,
        AdapterView.OnItemClickListener, AccountsMgnAdapter.OnOpreateListener {

    /**
     * One row of the account list. isChoose marks the current login, and user links the row back
     * to its model for switching and deleting.
     */
    public class MessageItem {
        public String   strHead;
        public String   strName;
        public String   strEmail;
        public boolean  isChoose;
        public SlideView slideView;
        public User     user;
    }

    /**
     * Request code for AddAccountActivity. onActivityResult refreshes only for this code together
     * with RESULT_OK.
     */
    private final static int        REQUEST_CODE        = 1;

    // 切换账号列表
    private SwipeDismissListView    mListView;
    /**
     * The same list instance is held by the adapter. refreshData clears and refills it instead of
     * replacing it, so notifyDataSetChanged shows the new rows.
     */
    private ArrayList<MessageItem>  mListData;
    private AccountsMgnAdapter      mAccountsMgnAdapter;

    // 其它
    private CheckBox                mCheckAutoLogin;
    private SharedPreferencesUtil   mPreUtil;
    private TextView                mTextAddAccount;

    /**
     * Row most recently swiped open. onSlide shrinks it when a different row reports a slide, so
     * at most one row stays open.
     */
    private SlideView               mLastSlideViewWithStatusOn;

    private LogoProgressDialog      mLogoDialog;

    // 记录当前登录的账号
    private User                    mCurrentUser;
    /**
     * Account id of the current login, cached by refreshData. onItemClick compares against it to
     * skip re-logging in the same account.
     */
    private long                    mCurrentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountmanage);
        // Order matters: initData uses the views found here, and setListener attaches the checkbox
        // listener only after its initial state is set.
        findView();
        initData();
        setListener();
    }

    private void findView() {
        mLogoDialog = LogoProgressDialog.createDialog(this);
        mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.accountmanager_titlebar);
        mListView = (SwipeDismissListView) findViewById(R.id.accountmanager_list);
        mAutoFitProxy.autoFitMargin(mListView, 0, 150, 0, 0);
        mCheckAutoLogin = (CheckBox) findViewById(R.id.accountmanager_text_autologin);
        mTextAddAccount = (TextView) findViewById(R.id.accountmanager_text_addaccount);


        mAutoFitProxy.autoFitTextSize(mCheckAutoLogin, 40.0f);
        mAutoFitProxy.autoFitTextSize(mTextAddAccount, 40.0f);

        mAutoFitProxy.autoFitMargin(mCheckAutoLogin, 0, 36, 66, 0);
        mAutoFitProxy.autoFitMargin(mTextAddAccount, 66, 36, 0, 0);
    }

    private void initData() {
        mPreUtil = SharedPreferencesUtil.newLoginPreInstance(this);
        // The initial state comes from the stored preference. It is set before setListener
        // attaches the change listener, so this call does not write the value back.
        mCheckAutoLogin.setChecked(mPreUtil.isAutoLogin());

        mListData = new ArrayList<MessageItem>();
        mAccountsMgnAdapter = new AccountsMgnAdapter(this, mListData, this);
        // Delete requests from the adapter arrive at onDelete.
        mAccountsMgnAdapter.setOnOpreateListener(this);
        mListView.setAdapter(mAccountsMgnAdapter);
        refreshData();
    }

    private void refreshData() {

        ArrayList<User> listUsers = UserManager.shareInstance().allLocalUsers();
        mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
        // Needs a logged-in user, since its account id is read without a check.
        mCurrentId = mCurrentUser.getAccount().getUserid();
        mListData.clear();
        if (listUsers != null) {
            int size = listUsers.size();
            for (int i = 0; i < size; i++) {
                MessageItem item = new MessageItem();
                User user = listUsers.get(i);

                UserProfile profile = user.getUserProfile();

                Photo photo = profile.getMainHeadPhoto();
                photo.setWidth(150);
                photo.setHeight(150);

                item.strHead = photo.getImgurl();
                item.strName = profile.getNickname();
                item.strEmail = user.getAccount().getName();
                // Marks the row whose user id equals the current login id. onDelete refuses to
                // remove rows marked this way.
                item.isChoose = (mCurrentId == user.getAccount().getUserid() ? true : false);
                item.user = user;
                mListData.add(item);
            }
        }
        mAccountsMgnAdapter.notifyDataSetChanged();
    }

    private void setListener() {
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finishAnim();
            }
        });
        mCheckAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Every toggle writes the auto-login preference immediately.
                mPreUtil.setAutoLogin(isChecked);
            }
        });

        mTextAddAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AccountMgnActivity.this, AddAccountActivity.class);
                startActivityForResultAnim(intent, REQUEST_CODE);
            }
        });

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final User user = mListData.get(position).user;
        // Tapping the already logged-in account does nothing: no dialog and no request.
        if (user.getAccount().getUserid() != mCurrentId) {//不是同一个用户重新请求登录。
            mLogoDialog.show();

            if (mCurrentUser != null) {
                // The current account is told it is being switched away from before the chosen
                // account's login is requested.
                mCurrentUser.getAccount().AccountChange();
            }

            // The progress dialog stays up until a notification 10002 arrives in this callback.
            user.getAccount().reqLogin(user.getAccount().getName(), user.getAccount().getPwd(),
                    StringUtil.getFilterFactor(this), new INotificationListener() {
                        @Override
                        public int excute(int notificationCode, int errcode, String errdescription, int seq,
                                long argument, Object params) {
                            // Only notification 10002 is handled. Any other code returns 0 and
                            // leaves the dialog showing.
                            if (notificationCode == 10002) {
                                if (errcode == 0) {
                                    if (mPreUtil != null) {
                                        // The new account's id is stored before refreshData
                                        // rereads the current login from UserManager and re-marks
                                        // isChoose.
                                        mPreUtil.setLoginId(user.getAccount().getUserid());
                                    }
                                    AccountMgnActivity.this.refreshData();

                                    // Same action as in onActivityResult, so local receivers for
                                    // it reload their account data after a switch.
                                    Intent intent = new Intent(
                                            "com.ellenex.ggtalk.MainActivity.refreshdata");
                                    LocalBroadcastManager.getInstance(AccountMgnActivity.this).sendBroadcast(
                                            intent);

                                    if (mLogoDialog != null) {
                                        mLogoDialog.cancel();
                                    }
                                } else if (errcode == 21) {

                                    if (mLogoDialog != null) {
                                        mLogoDialog.cancel();
                                    }

                                    if (mCurrentUser != null) {
                                        mCurrentUser.getAccount().reqLogin(mCurrentUser.getAccount().getName(),
                                                mCurrentUser.getAccount().getPwd(), StringUtil.getFilterFactor(AccountMgnActivity.this),
                                                null);
                                    }

                                    Toast.makeText(AccountMgnActivity.this, getString(R.string.PSWError), Toast.LENGTH_SHORT).show();
                                } else {

                                    if (mLogoDialog != null) {
                                        mLogoDialog.cancel();
                                    }

                                    if (mCurrentUser != null) {
                                        mCurrentUser.getAccount().reqLogin(mCurrentUser.getAccount().getName(),
                                                mCurrentUser.getAccount().getPwd(), StringUtil.getFilterFactor(AccountMgnActivity.this),
                                                null);
                                    }
                                    // Any other error code gets the same rollback login with a
                                    // generic login-failed toast.
                                    Toast.makeText(AccountMgnActivity.this, getString(R.string.umeng_socialize_tip_loginfailed),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            return 0;
                        }
                    });

        }
    }


    @Override
    public void onSlide(View view, int status) {
        // Shrinks the previously opened row only when a different row slides. The same row sliding
        // again leaves it alone.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2 表示滑动展开状态
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            refreshData();
            // 刷新主页账号切换处数据
            Intent intent = new Intent("com.ellenex.ggtalk.MainActivity.refreshdata");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public void onDelete(int position) {
        // Ignores positions outside the list, e.g. position 3 in a three-row list.
        if(position < 0 || position >= mListData.size())
            return;

        MessageItem item = mListData.get(position);
        // The current login cannot be removed. A toast explains this and nothing changes.
        if(item.isChoose) {
            Toast.makeText(this, "当前登录账号不能删除", Toast.LENGTH_SHORT).show();
            return;
        }

        User user = mListData.get(position).user;
        // The user is removed from UserManager and the row from mListData at the same index, so
        // rows and data stay aligned.
        UserManager.shareInstance().removeUser(user);

        mListData.remove(position);

        mAccountsMgnAdapter.notifyDataSetChanged();
    }

}
