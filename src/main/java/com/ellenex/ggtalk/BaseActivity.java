/*
 * Base for the app's activities. In onCreate it sets up screen scale factors, the theme manager,
 * the progress dialog and the auto-fit proxy. Each resume then runs checks in this order: a
 * device-wide unlock deadline, then a logged-in user, then, for accounts whose isNewStylePwd() is
 * true, either the lock screen or a pending pushed event dialog. Lock state is shared with
 * GGTalkApplication: when the app leaves the foreground, onStop records the exit time and sets the
 * lock flag, and the next onResume reads both. A local broadcast receiver is registered in
 * onResume and removed in onPause.
 */
package com.ellenex.ggtalk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.receiver.EventReceiver;
import com.ellenex.ggtalk.ui.login.LoginActivity;
import com.ellenex.ggtalk.ui.main.DeviceLockActivity;
import com.ellenex.ggtalk.ui.main.LockActivity;
import com.ellenex.ggtalk.ui.main.MainActivity;
import com.ellenex.ggtalk.view.EventDialog;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.ThemeManager;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
    public LogoProgressDialog mProgressDialog;
    /**
     * Width and height scale factors from ScreenUtil, filled in onCreate for subclasses to size
     * views with.
     */
    public float mScaleW, mScaleH;
    public ThemeManager mThemeManager;
    /**
     * Left null here; if a subclass assigns it before onResume, it is stored in GGTalkApplication,
     * where getTitleBar returns it.
     */
    public  SelectivelyTitleBarView mTitleBar;
    public AutoFitProxy mAutoFitProxy;
    private EventReceiver mEventReceiver;
    /**
     * Keeps the last pushed-event dialog so that onPause can dismiss it.
     */
    private EventDialog mEventDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScaleH = ScreenUtil.getHeightScale(getWindowManager());
        mScaleW = ScreenUtil.getWidthScale(getWindowManager());
        mThemeManager = new ThemeManager(this);
        mProgressDialog = LogoProgressDialog.createDialog(this);
        mAutoFitProxy = new AutoFitProxy(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(getApplicationContext());
        final SharedPreferencesUtil mUtil = SharedPreferencesUtil.newLoginPreInstance(this);
        // The stored unlock time is compared in seconds, since the current milliseconds are
        // divided by 1000; if it is 30 seconds ahead, 30 > 0 and DeviceLockActivity opens instead
        // of every other check below.
        long uiLockTime = mUtil.getUnlockTime();
        long nowTime = System.currentTimeMillis() / 1000;
        if (uiLockTime - nowTime > 0) {
            Intent intent = new Intent(this, DeviceLockActivity.class);
            startActivity(intent);
        } else {
            final GGTalkApplication app = (GGTalkApplication) getApplicationContext();
            User user = UserManager.shareInstance().getCurrentLoginUser();
            // With no logged-in user, LoginActivity is started with FLAG_ACTIVITY_CLEAR_TOP, so if
            // it is already in the task the activities above it are cleared.
            if (user == null) {
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else  {
                if (user.getAccount().isNewStylePwd()) {
                    long now = System.currentTimeMillis();
                    // outTime is true while less than LOCK_OUTTIME (120000 ms) has passed since
                    // the app went to the background. Returning 90000 ms later gives true and
                    // skips the lock; returning 150000 ms later gives false. While mExitTime is
                    // still 0 the difference is the whole clock value, so it is false.
                    boolean outTime = now - GGTalkApplication.mExitTime < GGTalkApplication.LOCK_OUTTIME;
                    // LockActivity opens only when locking is not switched off, onStop has set the
                    // lock flag, locking is armed and the timeout has passed.
                    if (!app.isCloseLock() && app.isLock() && app.isNeedLock() && !outTime) {
                        Intent intent = new Intent(this, LockActivity.class);
                        startActivity(intent);
                    } else {
                        //处理推送消息
                        final SharedPreferencesUtil utilEvent = SharedPreferencesUtil.newEventPreInstance(this);
                        boolean receivePush = utilEvent.getEventFlag();
                        //如果存在聊天页面这么推送消息不进行处理
                        if (receivePush && !EventReceiver.isChatPage(this)) {
                            String description = utilEvent.getEventDescription();
                            String vercdoe = utilEvent.getEventVercode();
                            String btnMsg = utilEvent.getEventActiveBtnMsg();
                            String activeTitle = utilEvent.getEventActiveTitle();
                            String activeText = utilEvent.getEventActiveText();
                            // The flag and every stored field are cleared before the dialog is
                            // shown, so each event is shown once; when a chat page is present
                            // nothing is cleared and the event stays pending for a later resume.
                            utilEvent.setEventFlag(false);
                            utilEvent.setEventVercode("");
                            utilEvent.setEventDescription("");
                            utilEvent.setEventActiveBtnMsg("");
                            utilEvent.setEventActiveText("");
                            utilEvent.setEventActiveTitle("");
                            mEventDialog = Utils.showEventDialog(this, description, activeTitle, activeText, btnMsg, vercdoe);
                        }
                    }
                }
            }

            ((GGTalkApplication) getApplicationContext()).setLock(false);
            // Together with setLock(false) just above, this runs on every resume that passes the
            // device-lock check, even one that has just started LockActivity. The lock flag set in
            // onStop is therefore consumed once and locking is re-armed.
            app.setNeedLock(true);
            if (mTitleBar != null) {
                ((GGTalkApplication) getApplicationContext()).setTitleBar(mTitleBar);
            }
        }
        // A new receiver is registered on every resume, including ones that started another
        // activity; onPause unregisters it.
        mEventReceiver = new EventReceiver(this);
        IntentFilter filter = new IntentFilter("com.ellenex.ggtalk.receiver.EventReceiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(mEventReceiver, filter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mEventReceiver);
        if (mEventDialog != null)
            mEventDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        canceProgressDialog();
        // onStop runs on every switch between activities, so the exit time is recorded only when
        // no process of this package is at foreground importance, meaning the app as a whole went
        // to the background.
        if (!isAppOnForeground()) {
            GGTalkApplication.mExitTime = System.currentTimeMillis();
            ((GGTalkApplication) getApplicationContext()).setLock(true);
        }
    }

    public void canceProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProgressDialog.release();
        mProgressDialog = null;
    }

    @Override
    public void onBackPressed() {
        // MainActivity ignores the back key: neither super.onBackPressed nor the animation runs
        // for it.
        if (!(this instanceof MainActivity)) {
            super.onBackPressed();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    /**
     * Each finishAnim variant calls overridePendingTransition right after finish, which is when
     * Android applies it; the variants differ only in their enter and exit animations.
     */
    public void finishAnim() {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    public void finishAnim1() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
    }

    public void finishAnim2() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void finishAnimUpAndDown() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
    }

    /**
     * Looks for a running process whose name equals the package name and whose importance is
     * IMPORTANCE_FOREGROUND. A null process list or no match gives false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void startActivityAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }


    public void startActivityForResultAnim(Intent intent, int requeste) {
        startActivityForResult(intent, requeste);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

    }

    /**
     * The enter animation slides in from the top; exit animation 0 gives the outgoing activity
     * none.
     */
    public void startActivityForResutAnim1(Intent intent, int requeste) {
        startActivityForResult(intent, requeste);
        overridePendingTransition(R.anim.slide_in_from_top, 0);

    }
}
