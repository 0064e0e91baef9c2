/*
 * Robolectric tests of the app's start and account flows. They cover the first-run intro,
 * registration with a pattern, mail and pattern login, the old text password with its forced
 * renewal, auto-login, the app lock after time away, the device lock after three wrong patterns,
 * the game hand-off, and leaving with back. Each test starts from Host.start() or a Jobs helper
 * and checks which activity is on top with Jobs.onScreen. Within a test, starts after the first go
 * through relaunch(), which waits out the banner in real time. leave() closes the app so that the
 * next start runs again on the same device.
 */
package com.ellenex.ggtalk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellenex.ggtalk.Host;
import com.ellenex.ggtalk.Jobs;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.stub.ChatServer;
import com.ellenex.ggtalk.stub.UserRecord;
import com.ellenex.ggtalk.ui.login.AuthorizeActivity;
import com.ellenex.ggtalk.ui.login.BannerActivity;
import com.ellenex.ggtalk.ui.login.LoginActivity;
import com.ellenex.ggtalk.ui.login.SplashActivity;
import com.ellenex.ggtalk.ui.main.DeviceLockActivity;
import com.ellenex.ggtalk.ui.main.LockActivity;
import com.ellenex.ggtalk.ui.main.MainActivity;
import com.ellenex.ggtalk.ui.personal.SettingsActivity;
import com.ellenex.ggtalk.ui.register.RegisterActivity;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * First run, register, log in, the locks, the game hand-off and leaving the app. The classes that
 * time the locks are instrumented so that their clock (System.currentTimeMillis) is the device's,
 * which the tests move on by minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ellenex.ggtalk.BaseActivity", "com.ellenex.ggtalk.ui.login.LoginActivity",
        "com.ellenex.ggtalk.ui.main.DeviceLockActivity", "com.ellenex.ggtalk.stub.ChatServer"})
public class StartJobsTest {
    // The tests use this pattern wherever it must be rejected.
    private static final String WRONG = "999999";

    // Expected texts are formatted from the app's own resources, so they match whatever the app
    // shows.
    private static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    // Only the latest toast is read, so each check comes right after the action that should show
    // it.
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app started again on the same device: the banner's 2 s (a real Timer) leads on. */
    private static Host relaunch() throws InterruptedException {
        // Polls every 100 ms, up to 300 times (about 30 s), stepping the Host so that the Timer's
        // result reaches the main looper, until BannerActivity has left the top; the caller then
        // checks where the app landed.
        Host host = Host.start();
        for (int i = 0; i < 300 && host.top() instanceof BannerActivity; i++) {
            Thread.sleep(100);
            host.step();
        }
        return host;
    }

    @Test
    public void firstRunShowsTheIntroThenTheLogin() throws Exception {
        Host host = Host.start();
        Jobs.onScreen(host, SplashActivity.class);
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.splash_viewpager);
        // The intro has five pages, and Skip shows at its start.
        assertEquals(5, pager.getAdapter().getCount());
        Jobs.shown(host, str(R.string.Skip));
        // Jumps straight to the last page, index 4, without animation.
        pager.setCurrentItem(4, false);
        host.step();
        View centre = null;
        // The pager keeps neighbour pages as children too; the page shown is the one whose left
        // edge equals the pager's scroll position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RelativeLayout page = (RelativeLayout) pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                assertEquals(1, page.getChildCount()); // the last page: the centre button, no Skip
                centre = (ImageView) page.getChildAt(0);
            }
        }
        Jobs.later(host, 600);
        centre.performClick();
        host.step();
        // The centre button ends the intro on the login, at its account page.
        Jobs.onScreen(host, LoginActivity.class);
        Jobs.shown(host, str(R.string.LoginAccount));

        // later runs skip the intro: the banner, then the login
        host = relaunch();
        Jobs.onScreen(host, LoginActivity.class);
    }

    @Test
    public void registerANewAccountFromTheLogin() {
        Host host = Jobs.firstRunToLogin();
        // An empty mail and a text without a mail's shape both show MailBoxError.
        Jobs.enterMail(host, "");
        Jobs.shown(host, str(R.string.MailBoxError));
        Jobs.enterMail(host, "not-a-mail");
        Jobs.shown(host, str(R.string.MailBoxError));

        // A fresh mail that ChatServer does not know leads to the UnRegMail dialog, and its
        // positive button opens RegisterActivity with the mail filled in.
        String mail = Jobs.newMail();
        Jobs.enterMail(host, mail);
        Jobs.shown(host, str(R.string.UnRegMail));
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        Jobs.onScreen(host, RegisterActivity.class);
        Jobs.shown(host, mail);
        // Next asks for the pattern twice, first under PSWSet and then under PSWConfirm.
        Jobs.tap(host, R.id.register_next);
        Jobs.shown(host, str(R.string.PSWSet));
        Jobs.pattern(host, R.id.register_pwdview, Jobs.PWD);
        Jobs.shown(host, str(R.string.PSWConfirm));
        // A confirmation that does not match toasts PSWUnMatch and starts over at PSWSet.
        Jobs.pattern(host, R.id.register_pwdview, WRONG);
        assertEquals(str(R.string.PSWUnMatch), toast());
        Jobs.shown(host, str(R.string.PSWSet));
        Jobs.pattern(host, R.id.register_pwdview, Jobs.PWD);
        Jobs.pattern(host, R.id.register_pwdview, Jobs.PWD);

        // Registering returns to the login, and ChatServer now holds the account under the mail
        // with the pattern as its pwd.
        Jobs.onScreen(host, LoginActivity.class);
        UserRecord account = UserRecord.byName(mail);
        assertEquals(Jobs.PWD, account.pwd);
        Jobs.shown(host, mail); // the new account's page, its pattern pad open
        // Logging in with the new pattern reaches Main as that same account.
        Jobs.pattern(host, R.id.hasaccount_pwdview, Jobs.PWD);
        Jobs.onScreen(host, MainActivity.class);
        assertEquals(account, Jobs.meOnServer());
    }

    @Test
    public void logInWithMailAndPassword() {
        // The account exists on ChatServer before the app first runs.
        UserRecord account = ChatServer.register(Jobs.newMail(), "246810");
        Host host = Jobs.firstRunToLogin();
        Jobs.enterMail(host, account.name);
        Jobs.pattern(host, R.id.hasaccount_pwdview, WRONG);
        // A wrong pattern toasts the count 2; in deviceLockAfterThreeWrongPatterns the count drops
        // to 1, and a third wrong pattern locks the device.
        assertEquals(str(R.string.PSWErrorTimes, 2), toast());
        Jobs.onScreen(host, LoginActivity.class);
        Jobs.later(host, 1000); // the pad shakes, then takes digits again
        Jobs.pattern(host, R.id.hasaccount_pwdview, "246810");
        Jobs.onScreen(host, MainActivity.class);
        assertEquals(account, Jobs.meOnServer());
    }

    @Test
    public void patternLoginOnASavedAccountAndAddAnother() throws Exception {
        String mail = Jobs.newMail();
        // The first run registers and logs in; leave() then closes the app, so the next start
        // finds the saved account.
        Host host = Jobs.newUserOnMain(mail, Jobs.PWD);
        leave(host);
        // other is a second account on ChatServer, logged in later from the add-account page with
        // Jobs.PWD.
        UserRecord other = Jobs.otherUser();

        host = relaunch();
        Jobs.onScreen(host, LoginActivity.class);
        Jobs.shown(host, mail); // the saved account is offered
        Jobs.pattern(host, R.id.hasaccount_pwdview, Jobs.PWD);
        Jobs.onScreen(host, MainActivity.class);
        leave(host);

        host = relaunch();
        Jobs.tap(host, R.id.headphoto_btn_left); // to the "add account" page
        Jobs.shown(host, str(R.string.AccountAdd));
        Jobs.tap(host, R.id.headphoto_photos);
        Jobs.shown(host, str(R.string.Back));
        // Entering other's mail and Jobs.PWD logs this device in as other.
        Jobs.enterMail(host, other.name);
        Jobs.pattern(host, R.id.hasaccount_pwdview, Jobs.PWD);
        Jobs.onScreen(host, MainActivity.class);
        assertEquals(other, Jobs.meOnServer());
    }

    @Test
    public void oldTextPasswordThenTheForcedPatternRenewal() {
        // A text password with newStylePwd off, so the login asks for text instead of a pattern.
        UserRecord old = ChatServer.register(Jobs.newMail(), "oldtext1");
        old.newStylePwd = false;
        Host host = Jobs.firstRunToLogin();
        Jobs.enterMail(host, old.name);
        // The login shows the LoginNow button for a text entry.
        Jobs.shown(host, str(R.string.LoginNow));
        // A wrong text toasts PSWError and stays on the login.
        Jobs.type(host, R.id.oldpwd_editpwd, "wrongtext");
        Jobs.tap(host, str(R.string.LoginNow));
        assertEquals(str(R.string.PSWError), toast());
        Jobs.onScreen(host, LoginActivity.class);
        Jobs.type(host, R.id.oldpwd_editpwd, "oldtext1");
        Jobs.tap(host, str(R.string.LoginNow));

        // After a text login, Main asks for renewal with PSWRenew, and accepting opens the pattern
        // pad.
        Jobs.onScreen(host, MainActivity.class);
        Jobs.shown(host, str(R.string.PSWRenew));
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        Jobs.shown(host, str(R.string.PSWSet));
        // The pattern entered twice replaces the text password on ChatServer and turns newStylePwd
        // on.
        Jobs.pattern(host, R.id.hasaccount_pwdview, "135790");
        Jobs.pattern(host, R.id.hasaccount_pwdview, "135790");
        assertEquals(str(R.string.PSWChangedToast), toast());
        assertEquals("135790", old.pwd);
        assertTrue(old.newStylePwd);
    }

    @Test
    public void autoLoginAtStartGoesStraightToMain() throws Exception {
        Host host = Jobs.newUserOnMain();
        UserRecord me = Jobs.meOnServer();
        Jobs.tap(host, R.id.main_nav_self);
        // After 600 ms on the self tab, the title bar's right text opens Settings.
        Jobs.later(host, 600);
        ((SelectivelyTitleBarView) host.top().findViewById(R.id.personal_titlebar)).getTitleBar().getTextRight().performClick();
        host.step();
        Jobs.onScreen(host, SettingsActivity.class);
        // Turning auto-login on asks for confirmation, which the positive button gives.
        Jobs.tap(host, R.id.settings_autologin_switch);
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        // Back to Main, then out of the app.
        host.back();
        leave(host);

        // With auto-login on, no login is needed: 2 s of device time later, Main is on top as the
        // same user.
        host = Host.start();
        Jobs.later(host, 2000);
        Jobs.onScreen(host, MainActivity.class);
        assertEquals(me, Jobs.meOnServer());

        // the remembered account is no longer on this device: the login, not an endless wait
        SharedPreferencesUtil.newLoginPreInstance(RuntimeEnvironment.getApplication()).setLoginId(0);
        // relaunch() waits out the banner, so a start that stays stuck ends its loop after about
        // 30 s and this check fails.
        Jobs.onScreen(relaunch(), LoginActivity.class);
    }

    @Test
    public void appLockAfterTwoMinutesAway() {
        Host host = Jobs.newUserOnMain();
        host.home();
        // 60 s away is under the two minutes, so no lock appears.
        Jobs.later(host, 60 * 1000);
        host.reopen();
        Jobs.onScreen(host, MainActivity.class); // back within two minutes: no lock

        host.home();
        // 121 s away is past two minutes, so reopening shows LockActivity.
        Jobs.later(host, 121 * 1000);
        host.reopen();
        Jobs.onScreen(host, LockActivity.class);
        // The lock pad counts wrong patterns like the login does; after its 1 s shake it takes the
        // right pattern and returns to Main.
        Jobs.pattern(host, R.id.lock_pwdview, WRONG);
        assertEquals(str(R.string.PSWErrorTimes, 2), toast());
        Jobs.onScreen(host, LockActivity.class);
        Jobs.later(host, 1000);
        Jobs.pattern(host, R.id.lock_pwdview, Jobs.PWD);
        Jobs.onScreen(host, MainActivity.class);
    }

    @Test
    public void deviceLockAfterThreeWrongPatterns() throws Exception {
        Host host = Jobs.firstRunToLogin();
        // The helper leaves the new account on the login's pattern pad.
        Jobs.register(host, Jobs.newMail(), Jobs.PWD);
        // Three wrong patterns, 1 s apart: the toasts count 2 and then 1, and the third opens
        // DeviceLockActivity with its counter at 30.
        Jobs.pattern(host, R.id.hasaccount_pwdview, WRONG);
        assertEquals(str(R.string.PSWErrorTimes, 2), toast());
        Jobs.later(host, 1000);
        Jobs.pattern(host, R.id.hasaccount_pwdview, WRONG);
        assertEquals(str(R.string.PSWErrorTimes, 1), toast());
        Jobs.later(host, 1000);
        Jobs.pattern(host, R.id.hasaccount_pwdview, WRONG);
        Jobs.onScreen(host, DeviceLockActivity.class);
        Jobs.shown(host, str(R.string.DeviceUnlockCounter, 30));
        // A full down and up of the back key is swallowed, and the lock stays on top.
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.step();
        Jobs.onScreen(host, DeviceLockActivity.class);

        host = relaunch(); // at start too while it runs
        Jobs.onScreen(host, DeviceLockActivity.class);
        // 10 min 30 s of device time pass: 19 min 30 s of the lock's 30 minutes remain, and the
        // counter must show 20, so the remaining minutes round up.
        Jobs.later(host, 10 * 60 * 1000 + 30 * 1000);
        // The counter changes only on its Timer's tick, so the test polls in real time for up to
        // about 30 s.
        for (int i = 0; i < 300 && !host.texts().contains(str(R.string.DeviceUnlockCounter, 20)); i++) {
            Thread.sleep(100); // a tick of its 1 s Timer
            host.step();
        }
        Jobs.shown(host, str(R.string.DeviceUnlockCounter, 20));
        // Another 20 minutes, 30 min 30 s in all, passes the lock's end; the next tick ends the
        // lock, and the login shows.
        Jobs.later(host, 20 * 60 * 1000);
        for (int i = 0; i < 300 && host.top() instanceof DeviceLockActivity; i++) {
            Thread.sleep(100);
            host.step();
        }
        Jobs.onScreen(host, LoginActivity.class);
    }

    @Test
    public void gameHandOffForTheLoggedInUser() throws Exception {
        Host host = Jobs.newUserOnMain();
        UserRecord me = Jobs.meOnServer();
        me.profile.nickname = "小明";
        String game = "com.casino.texaspoker.gyou";
        ComponentName gameMain = new ComponentName(game, game + ".Main");
        // A launchable activity in the game's package, with a MAIN/LAUNCHER filter, is registered
        // with the shadowed PackageManager so the app can find a launch intent for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gameMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gameMain, launcher);

        // Starting BannerActivity with the appkey extra "poker" leads to AuthorizeActivity for the
        // logged-in user, showing their nickname.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                BannerActivity.class).putExtra("appkey", "poker").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        Jobs.onScreen(host, AuthorizeActivity.class);
        Jobs.shown(host, me.profile.nickname);
        Jobs.tap(host, R.id.authorize_btn_ok);
        Intent launch = host.outside.get(host.outside.size() - 1);
        // The game package may be set on the intent itself or only on its component, so both are
        // checked.
        assertEquals(game, launch.getPackage() != null ? launch.getPackage() : launch.getComponent().getPackageName());
        // The mail and Jobs.PWD are passed as StringUtil.encryptToHexString results under the
        // extras name and pwd.
        assertEquals(StringUtil.encryptToHexString(me.name), launch.getStringExtra("name"));
        assertEquals(StringUtil.encryptToHexString(Jobs.PWD), launch.getStringExtra("pwd"));
        // After the hand-off, the app itself stays on Main.
        Jobs.onScreen(host, MainActivity.class);
    }

    @Test
    public void backTwiceOnMainLeavesTheApp() {
        Host host = Jobs.newUserOnMain();
        host.back();
        // The first back only toasts, and Main stays on top.
        assertEquals("再按一次退出", toast());
        Jobs.onScreen(host, MainActivity.class);
        Jobs.later(host, 1000);
        // A second back one second later closes the last activity, so top() is null.
        host.back();
        assertNull(host.top());
    }

    /** Back twice on the main screen: the app closes. */
    private static void leave(Host host) {
        // Checking Main first makes a leave from any other screen fail at once; the 1 s pause
        // between backs matches backTwiceOnMainLeavesTheApp.
        Jobs.onScreen(host, MainActivity.class);
        host.back();
        Jobs.later(host, 1000);
        host.back();
        assertNull(host.top());
    }
}
