/*
 * Hosts a two-step add-account flow in one container. The mail fragment comes first; the password
 * fragment replaces it when the mail step reports an account with a new-style password. A
 * successful password step sets RESULT_OK for the caller. The back handlers pop the fragment
 * stack, and every one of them except onPwdBack also closes the activity.
 */
package com.ellenex.ggtalk.ui.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.ui.login.InputPwdFragment;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;

public class AddAccountActivity extends BaseActivity implements AddAccountMailFragment.OnInputMailFinish,
        InputPwdFragment.OnFragmentInputPwdListener {

    private FragmentManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addaccount);

        mManager = getSupportFragmentManager();
        // The first fragment is added only on a fresh start. After recreation the FragmentManager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction tran = mManager.beginTransaction();
            tran.addToBackStack(null);
            tran.add(R.id.addaccount_container, AddAccountMailFragment.newInstance(true)).commitAllowingStateLoss();
        }

        mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.addaccount_titlebar);
        mTitleBar.getTitleBar().updateTitleText(getResources().getString(R.string.AddChara));
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finishAnim();
            }
        });
    }

    @Override
    public void onInputMailFinish(User user) {
        FragmentTransaction tran = mManager.beginTransaction();
        // Push animations apply when moving forward; the pop pair applies when this step is
        // popped.
        tran.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,R.anim.push_left_in, R.anim.push_right_out);
        tran.addToBackStack(null);
        // Only accounts with new-style passwords move on to the password step.
        if (user.getAccount().isNewStylePwd()) {
            tran.replace(R.id.addaccount_container, InputPwdFragment.newInstance(user)).commitAllowingStateLoss();
        }
    }

    @Override
    public void onPwdSuccess() {
        // RESULT_OK lets AccountMgnActivity refresh its list and notify the main screen.
        setResult(RESULT_OK);
        finishAnim();
    }

    public void onInputMailBack() {
        mManager.popBackStack();
        finishAnim();
    }

    @Override
    public void onPwdBack() {
        // Returns to the mail step without closing the activity.
        mManager.popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Pops immediately, then closes, so back from either step leaves the whole flow.
        mManager.popBackStackImmediate();
        finishAnim();
    }
}
