/*
 * Robolectric tests that start a user on the main screen and check what the services and receivers
 * do with outside events. ChatServer pushes become bottom-bar badges and title-bar banners. The
 * core's error answers become toasts or a report to FileServer. A system notice opens an
 * EventDialog. A push-service broadcast becomes the user's device token, an offered update becomes
 * a download and an installer intent, and a WeChat response becomes a toast. Each test builds its
 * own Host, moves it on with step() or Jobs.later, and reads the result through Host, the shadows
 * or the server records.
 */
package com.ellenex.ggtalk.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.Host;
import com.ellenex.ggtalk.Jobs;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.stub.ChatServer;
import com.ellenex.ggtalk.stub.FileServer;
import com.ellenex.ggtalk.stub.Server;
import com.ellenex.ggtalk.stub.UserRecord;
import com.ellenex.ggtalk.view.BadgeView;
import com.ellenex.ggtalk.view.EventDialog;
import com.ellenex.ggtalk.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Jobs of the services and receivers: pushes and errors (NotifyService), the event, push token, update, WeChat share. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * banner() casts this to GGTalkApplication, so the test application must be that class.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void pushesFromOtherUsersReachTheMainScreen() {
        Host host = Jobs.newUserOnMain();
        // me receives the pushes and other sends them; other's nickname is what the flower banner
        // must show.
        UserRecord me = Jobs.meOnServer(), other = Jobs.otherUser();
        other.profile.nickname = "送花的小林";
        Jobs.tap(host, R.id.main_nav_con); // the Find tab is hidden: its news shows as a badge
        ChatServer.pushMessage(other, me, "你好");
        host.step();
        // One unread message from other gives "1" on the Talk tab's image.
        assertEquals("1", badge(host, R.id.main_nav_img_con));
        ChatServer.pushVisitor(other, me);
        host.step();
        // The visitor push and then the fresh-person push both count on the Find badge, so it goes
        // from 1 to 2.
        assertEquals("1", badge(host, R.id.main_nav_img_find));
        ChatServer.pushFreshBeautyMan(other);
        host.step();
        assertEquals("2", badge(host, R.id.main_nav_img_find));
        other.gcoins = 5;
        ChatServer.pushFlower(other, me);
        // Two notices arrive before one step, but the banner shows them one at a time, the flower
        // first.
        ChatServer.pushSystemNotice(me, 10003, "系统赠送了你一份礼物");
        host.step();
        // The flower banner formats other's nickname into R.string.FlowerGetNote.
        assertEquals(mApp.getString(R.string.FlowerGetNote, "送花的小林"), banner());
        Jobs.later(host, 3100); // the banner leaves after 2 s, then the next notice drops down
        assertEquals("系统赠送了你一份礼物", banner());
    }

    @Test
    public void networkErrorsShowTheirToastsAndReportToTheServer() throws Exception {
        FileServer.start();
        // A connected WiFi network is made the active one, so the app sees WiFi when it builds the
        // report that the test later waits for with net=2.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // Robolectric's network has no type name
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        Host host = Jobs.newUserOnMain();
        Server.answer(50000, 2, 0, 0); // the core's network errors
        host.step();
        // Code 2 maps to the ServerBusy toast, -3500 to TimeOutTips, and 3 to a report sent to
        // FileServer.
        assertEquals(mApp.getString(R.string.ServerBusy), ShadowToast.getTextOfLatestToast());
        Server.answer(50000, -3500, 0, 0);
        host.step();
        assertEquals(mApp.getString(R.string.TimeOutTips), ShadowToast.getTextOfLatestToast());
        Server.answer(50000, 3, 0, 0);
        host.step();
        // The expected report: the logged-in user's id, asp=0, net=2 and errcode=3 as query
        // parameters.
        String report = "uid=" + Jobs.meOnServer().userid + "&asp=0&net=2&errcode=3";
        // The report is sent off the main thread, so the test polls every 100 ms up to 300 times
        // (about 30 s); the failure message lists the reports seen.
        for (int i = 0; i < 300 && !FileServer.reports().contains(report); i++) {
            Thread.sleep(100);
        }
        assertTrue(FileServer.reports().toString(), FileServer.reports().contains(report));
    }

    @Test
    public void fiveStarEventShowsItsDialogOnce() {
        Host host = Jobs.newUserOnMain();
        UserRecord me = Jobs.meOnServer();
        ChatServer.pushSystemNotice(me, 40001, "好评有礼", "五星好评送G币", "给我们五星好评", "GG8888", "去好评");
        host.step();
        Dialog event = ShadowDialog.getLatestDialog();
        assertTrue(event instanceof EventDialog && event.isShowing());
        List<String> texts = host.texts();
        // The dialog joins the third and fourth notice fields with a newline into one text.
        assertTrue(texts.toString(), texts.contains("五星好评送G币") && texts.contains("给我们五星好评\nGG8888"));
        Jobs.tap(host, "去好评");
        assertFalse(event.isShowing());
        assertEquals("market://details?id=com.ellenex.ggtalk", host.outside.get(host.outside.size() - 1).getDataString());
        ClipboardManager clip = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GG8888", clip.getPrimaryClip().getItemAt(0).getText().toString());
        host.home();
        host.reopen();
        // Leaving and coming back opens no new dialog: the latest one is still the dismissed
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // one that comes while the app is away shows on return, and only then
        host.home();
        // A second notice, with an empty fourth field, arrives while the app is in the background.
        ChatServer.pushSystemNotice(me, 40001, "好评有礼", "五星好评再送G币", "再给我们五星好评", "", "去好评");
        host.step();
        // Nothing shows while the app is away; the dialog appears only on reopen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        host.reopen();
        assertTrue(host.texts().contains("五星好评再送G币"));
        // Closing with the delete view instead of the button also keeps the dialog from coming
        // back on the next return.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_eventdetail_delete).performClick();
        host.home();
        host.reopen();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushTokenIsSentToTheServerOnceLoggedIn() {
        Host host = Jobs.newUserOnMain();
        Intent result = new Intent("com.ixintui.action.RESULT"); // the push service's answer to the registration
        result.putExtra("com.ixintui.COMMAND", "register");
        result.putExtra("com.ixintui.CODE", 0);
        result.putExtra("com.ixintui.ADDITION", "token-" + Jobs.meOnServer().userid);
        mApp.sendBroadcast(result);
        host.step();
        // One step is enough for the app to pass the broadcast's ADDITION extra to ChatServer as
        // this account's deviceToken.
        assertEquals("token-" + Jobs.meOnServer().userid, Jobs.meOnServer().deviceToken);
    }

    @Test
    public void anOfferedUpdateIsDownloadedAndOpensTheInstaller() throws Exception {
        FileServer.start();
        // The APK is only these bytes; the test checks that they reach the installer unchanged.
        byte[] apk = "GGTalk 3.2.5".getBytes("UTF-8");
        UpdateResponse offer = new UpdateResponse();
        offer.version = "3.2.5";
        offer.updateLog = "修复了一些问题";
        // The download URL names the stored file by the id FileServer.store returns.
        offer.path = "http://file.example:8080/file/download4?fid=" + FileServer.store(apk);
        // The offer stays set until the finally block resets it with null, whether or not the
        // assertions pass.
        UmengUpdateAgent.offer(offer);
        try {
            Host host = Jobs.newUserOnMain();
            assertTrue(host.texts().toString(), host.texts().contains(mApp.getString(R.string.UpdateTips)));
            Jobs.dialogButton(host, AlertDialog.BUTTON_NEGATIVE); // 立即更新
            // The download must be complete before the installer intent is read from host.outside.
            host.finishDownloads();
            Intent install = host.outside.get(host.outside.size() - 1);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The intent's data is a file path whose bytes must equal apk.
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            UmengUpdateAgent.offer(null);
        }
    }

    @Test
    public void weChatShareResultShowsItsToast() {
        Host host = Host.start();
        // The activity is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        mApp.startActivity(new Intent(mApp, WXEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        ((WXEntryActivity) host.top()).onResp(resp(-2)); // cancelled: nothing to say
        host.step();
        // errCode -2 shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        mApp.startActivity(new Intent(mApp, WXEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        ((WXEntryActivity) host.top()).onResp(resp(0));
        host.step();
        // errCode 0 shows shareEdit_post_finish and finishes the activity, so it is no longer on
        // top.
        assertEquals(mApp.getString(R.string.shareEdit_post_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(host.top() instanceof WXEntryActivity);
    }

    /**
     * An empty anonymous subclass of BaseResp that carries only the errCode passed to onResp.
     */
    private static BaseResp resp(int errCode) {
        BaseResp resp = new BaseResp() {
        };
        resp.errCode = errCode;
        return resp;
    }

    /** The text of the badge on a bottom-bar image, or null when it is hidden. */
    private static String badge(Host host, int navImage) {
        // The bottom-bar image and its badge share a parent frame, and the badge is the frame's
        // child at index 1.
        ViewGroup frame = (ViewGroup) host.top().findViewById(navImage).getParent();
        TextView badge = (BadgeView) frame.getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /** The banner of the title bar in front, or null when it is not down. */
    private String banner() {
        // The banner is read from the title bar that GGTalkApplication holds, so the caller need
        // not know which activity is on top.
        View bar = ((GGTalkApplication) mApp).getTitleBar();
        View notify = bar.findViewById(R.id.titlebar_selectively_notify);
        // The visibility of the notify view decides whether the banner is down; the title text is
        // read from the same bar.
        return notify.getVisibility() == View.VISIBLE
                ? ((TextView) bar.findViewById(R.id.notify_title)).getText().toString() : null;
    }
}
