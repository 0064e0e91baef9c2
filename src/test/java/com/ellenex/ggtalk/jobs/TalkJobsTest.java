/*
 * Robolectric tests of the Talk tab and the one-to-one chat, checked both on screen and in
 * ChatServer's records. Before every test, FileServer runs and her, a second account named 小红,
 * exists; start() or the test itself then logs a fresh account in as me. The chat tests reach her
 * chat through openChat(). They read results from Host.texts(), the chat's RecyclerView, and the
 * MessageRecord and UserRecord fields that last() and relationBits expose. Gestures are built from
 * MotionEvents by swipeAndTap, pull, touch and hold. hold() pauses Robolectric's frames, and only
 * an ACTION_UP passed to touch() resumes them, so every hold must end with one.
 */
package com.ellenex.ggtalk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.Host;
import com.ellenex.ggtalk.Jobs;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.stub.ChatServer;
import com.ellenex.ggtalk.stub.FileServer;
import com.ellenex.ggtalk.stub.MessageRecord;
import com.ellenex.ggtalk.stub.UserRecord;
import com.ellenex.ggtalk.ui.talk.LocationActivity;
import com.ellenex.ggtalk.ui.talk.TalkFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The Talk tab and the chat, from the app's start, against another device's account on the core
 * stand-in's server. Real graphics: only then does Robolectric show windows, and a Chronometer
 * (the voice message's clock) ticks only while shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VoiceJobsTest.DeviceGeocoder.class)
public class TalkJobsTest {
    /**
     * Set by start() or by the test itself, and valid only after that.
     */
    private Host host;
    private UserRecord me;
    private UserRecord her;

    @Before
    public void her() throws Exception {
        FileServer.start();
        her = Jobs.otherUser();
        her.profile.nickname = "小红";
    }

    /** A new account on this device, on the main screen. */
    private void start() {
        host = Jobs.newUserOnMain();
        me = Jobs.meOnServer();
    }

    @Test
    public void talkListShowsChatsRefreshesAndShowsFollowsFansVisitors() {
        start();
        // My follow of her, her message, and a fan's follow and visit are all on ChatServer before
        // the tab opens.
        ChatServer.pushFollow(me, her, true);
        ChatServer.pushMessage(her, me, "你好呀");
        UserRecord fan = Jobs.otherUser();
        fan.profile.nickname = "小蓝";
        ChatServer.pushFollow(fan, me, true);
        ChatServer.pushVisitor(fan, me);
        Jobs.tap(host, R.id.main_nav_con);
        assertTrue(host.texts().containsAll(Arrays.asList("小红", "你好呀", "小蓝", "小蓝关注了你")));

        // A new message from her replaces the preview on her row rather than adding a row.
        ChatServer.pushMessage(her, me, "在吗");
        host.step();
        assertTrue(host.texts().contains("在吗"));
        assertFalse(host.texts().contains("你好呀"));

        assertEquals(Arrays.asList("小红"), talkMenu(1));
        assertEquals(Arrays.asList("小蓝"), talkMenu(2));
        assertEquals(Arrays.asList("小蓝"), talkMenu(3));
        assertEquals(Arrays.asList("小红", "小蓝"), talkMenu(0));
    }

    @Test
    public void emptyFansListRefillsWhenTheAppComesBack() {
        start();
        ChatServer.pushMessage(her, me, "你好呀");
        Jobs.tap(host, R.id.main_nav_con);
        // The fans list is empty when it is picked, and the tab stays on it.
        assertTrue(talkMenu(2).isEmpty());
        UserRecord fan = Jobs.otherUser();
        fan.profile.nickname = "小蓝";
        ChatServer.pushFollow(fan, me, true);
        host.home();
        host.reopen();
        // A follow pushed while the app was away is listed on return, still on the fans list.
        assertEquals(Arrays.asList("小蓝"), rows());
    }

    @Test
    public void swipeDeletesAChat() {
        start();
        ChatServer.pushMessage(her, me, "你好呀");
        Jobs.tap(host, R.id.main_nav_con);
        // On the chat list, the swiped row's action asks for confirmation, then removes her row
        // and empties my conversation with her on ChatServer.
        swipeAndTap(0);
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(host.texts().contains("小红"));
        assertTrue(me.relation(her).messages.isEmpty());
    }

    @Test
    public void swipeUnfollowsOnTheFollowsList() {
        start();
        ChatServer.pushFollow(me, her, true);
        Jobs.tap(host, R.id.main_nav_con);
        talkMenu(1);
        // On the follows list, the same swipe unfollows without a dialog and clears bit 8 of my
        // relation bits for her.
        swipeAndTap(0);
        assertEquals("取消关注", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        assertEquals(0, me.relationBits(her.userid) & 8);
    }

    /** The Talk tab never lists the blocked or sharing users: its rows for them are Settings' lists. */

    @Test
    public void chatShowsBothSidesAndNewMessages() {
        start();
        ChatServer.pushMessage(her, me, "你好呀");
        openChat();
        Jobs.type(host, R.id.chat_edt_text, "晚上好");
        Jobs.tap(host, R.id.chat_btn_send);
        // Sending clears the input and puts the text at the end of her copy of the conversation.
        assertEquals("", ((TextView) host.top().findViewById(R.id.chat_edt_text)).getText().toString());
        assertEquals("晚上好", last(her).txt);
        ChatServer.pushMessage(her, me, "吃了吗");
        host.step();
        List<String> texts = host.texts();
        // The list keeps time order: her first message, then mine, then her reply.
        assertTrue(texts.indexOf("你好呀") < texts.indexOf("晚上好"));
        assertTrue(texts.indexOf("晚上好") < texts.indexOf("吃了吗"));
    }

    @Test
    public void chatShowsOlderMessagesOnPullingDown() {
        String mail = Jobs.newMail();
        // The account and 25 messages from her exist before the app's first run, so the chat opens
        // on history.
        me = ChatServer.register(mail, Jobs.PWD);
        for (int i = 1; i <= 25; i++) {
            ChatServer.pushMessage(her, me, "第" + i + "句");
        }
        host = Jobs.firstRunToLogin();
        Jobs.enterMail(host, mail);
        Jobs.pattern(host, R.id.hasaccount_pwdview, Jobs.PWD);
        openChat();
        // The chat opens on the latest messages: 第25句 shows, and 第5句 does not.
        assertTrue(host.texts().contains("第25句"));
        assertFalse(host.texts().contains("第5句"));
        pull();
        // One pull loads older messages, after which the adapter holds 26 items and 第5句 is on
        // screen.
        assertEquals(26, list().getAdapter().getItemCount());
        assertTrue(host.texts().contains("第5句"));
        // A second pull finds nothing older and toasts.
        pull();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void holdToSendVoiceAndSlideOutToCancel() {
        start();
        ChatServer.pushMessage(her, me, "你好呀");
        openChat();
        // This switches to voice input; a 3.2 s press followed by a release sends her a type 102
        // message with at least 3 s of audio, shown as its length in seconds, for example "3s".
        Jobs.tap(host, R.id.chat_btn_switch);
        View voice = host.top().findViewById(R.id.chat_btn_voice);
        long down = SystemClock.uptimeMillis();
        touch(voice, down, MotionEvent.ACTION_DOWN, 10);
        hold(3200);
        touch(voice, down, MotionEvent.ACTION_UP, 10);
        host.step();
        MessageRecord sent = last(her);
        assertEquals(102, sent.type);
        assertTrue(sent.audio.duration >= 3);
        assertTrue(host.texts().contains(sent.audio.duration + "s"));

        down = SystemClock.uptimeMillis();
        touch(voice, down, MotionEvent.ACTION_DOWN, 10);
        // A press of 0.5 s toasts 录音时间太短, and her newest message is still the earlier voice.
        hold(500); // recording starts as the press shows; the finger lets go within the second
        touch(voice, down, MotionEvent.ACTION_UP, 10);
        host.step();
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, last(her));

        // The toast count is noted before the press, so the check below proves that no toast at
        // all follows.
        int toasts = ShadowToast.shownToastCount();
        down = SystemClock.uptimeMillis();
        touch(voice, down, MotionEvent.ACTION_DOWN, 10);
        hold(2200);
        // Sliding 300 px above the button before release cancels the recording: nothing is sent.
        touch(voice, down, MotionEvent.ACTION_MOVE, -300);
        touch(voice, down, MotionEvent.ACTION_UP, -300);
        host.step();
        assertEquals(sent, last(her));
        assertEquals(ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void sendFlashPicturesFromCameraAndGallery() {
        start();
        ChatServer.pushMessage(her, me, "你好呀");
        openChat();
        // Pass 0 uses the camera and pass 1 the gallery; each time the host answers the picker and
        // then the crop, and the preview's send makes a type 7 message whose file FileServer
        // holds.
        for (int choice = 0; choice < 2; choice++) {
            Jobs.tap(host, R.id.chat_btn_flash);
            choose(choice);
            host.answerPhoto(); // camera or gallery
            host.answerPhoto(); // crop
            Dialog preview = ShadowDialog.getLatestDialog();
            assertTrue(preview.isShowing());
            preview.findViewById(R.id.frag_flashpic_send).performClick();
            host.step();
            MessageRecord sent = last(her);
            assertEquals(7, sent.type);
            assertNotNull(FileServer.file(sent.photo.fileid));
        }
        assertEquals(2, list().getAdapter().getItemCount() - 2);
    }

    @Test
    public void viewReceivedFlashPictureOnce() throws Exception {
        start();
        // Her flash picture is stored on FileServer and pushed to me before the chat opens.
        MessageRecord flash = ChatServer.pushFlashPicture(her, me, FileServer.store(Jobs.jpeg()));
        openChat();
        View picture = host.top().findViewById(R.id.chat_leftflash_content);
        picture.performClick();
        host.step();
        Dialog look = ShadowDialog.getLatestDialog();
        assertTrue(look.isShowing());
        ImageView img = (ImageView) look.findViewById(R.id.frag_flashlook_img);
        // The image is loaded on the loader's threads, so the test polls every 100 ms, up to 300
        // times, until the bitmap is 30 px wide.
        for (int i = 0; i < 300 && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() != 30; i++) {
            Thread.sleep(100); // the image loader's threads
            host.step();
        }
        assertEquals(30, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        // Once the picture is viewed, flash.twin's photo file id is empty.
        assertEquals("", flash.twin.photo.fileid);

        // The viewer closes on its own timer, polled in real time.
        for (int i = 0; i < 300 && look.isShowing(); i++) {
            Thread.sleep(100); // the viewer's 5 s timer
            host.step();
        }
        assertFalse(look.isShowing());
        // Tapping the picture again opens no dialog.
        host.top().findViewById(R.id.chat_leftflash_content).performClick();
        host.step();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sendLocationFromTheMap() {
        start();
        ChatServer.pushMessage(her, me, "你好呀");
        // The fix and the geocoder's address are set before the chat opens.
        here(31.2304, 121.4737, "上海市", "黄浦区", "南京东路");
        openChat();
        Jobs.tap(host, R.id.chat_btn_menu);
        Jobs.tap(host, R.id.chat_place);
        Jobs.onScreen(host, LocationActivity.class);
        // Send on LocationActivity returns to the chat with a type 4 message carrying the fix's
        // coordinates to within 1e-6.
        Jobs.tap(host, host.top().getString(R.string.Send));
        Jobs.onScreen(host, OtherActivity.class);
        MessageRecord sent = last(her);
        assertEquals(4, sent.type);
        assertEquals(31.2304, sent.latitude, 1e-6);
        assertEquals(121.4737, sent.longitude, 1e-6);
        // The row shows province, district and road joined without separators.
        assertTrue(host.texts().contains("上海市黄浦区南京东路"));
    }

    @Test
    public void openReceivedLocation() {
        start();
        here(39.9087, 116.3975, "北京市", "东城区", "长安街");
        ChatServer.pushLocation(her, me, 39.9087, 116.3975);
        openChat();
        // A received location shows the same joined address, and its map opens LocationActivity
        // without the Send action.
        assertTrue(host.texts().contains("北京市东城区长安街"));
        Jobs.tap(host, R.id.chat_leftmap_maproot);
        Jobs.onScreen(host, LocationActivity.class);
        assertFalse(host.texts().contains(host.top().getString(R.string.Send)));
    }

    @Test
    public void playReceivedVoice() throws Exception {
        start();
        // Her voice message's file is six bytes, and its local path is the twin's.
        MessageRecord voice = ChatServer.pushVoice(her, me, FileServer.store(new byte[] {'#', '!', 'A', 'M', 'R', '\n'}), 2);
        String path = voice.twin.audio.localPath;
        // ShadowMediaPlayer is told that this path plays for 2000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        openChat();
        File file = new File(path);
        // The download runs on the chat's executor, so the test polls every 50 ms, up to 600
        // times, until the file is non-empty, then waits one more 100 ms step before checking all
        // 6 bytes.
        for (int i = 0; i < 600 && file.length() == 0; i++) {
            Thread.sleep(50); // the download runs on the chat's executor
            host.step();
        }
        Thread.sleep(100);
        host.step();
        assertEquals(6, file.length());
        View row = host.top().findViewById(R.id.chat_leftvoice_content);
        ViewFlipper sound = (ViewFlipper) host.top().findViewById(R.id.chat_leftvoice_sound);
        ((View) row.getParent()).performClick();
        host.step();
        assertTrue(sound.isFlipping());
        // 2.5 s of device time passes the 2 s track, so the flipper has stopped.
        Jobs.later(host, 2500);
        assertFalse(sound.isFlipping());
    }

    @Test
    public void chatMenuSendsAFlowerAndFollows() {
        start();
        ChatServer.pushMessage(her, me, "你好呀");
        // The 10 G coins are set before the chat opens; the confirmed flower toasts, gives her one
        // flower and adds a line to the chat.
        me.gcoins = 10;
        openChat();
        Jobs.tap(host, R.id.chat_btn_menu);
        Jobs.tap(host, R.id.chat_flower);
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        assertEquals("送花成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, her.flowers);
        assertTrue(host.texts().contains("你送给小红一朵鲜花"));

        // Follow sets bit 8 of my relation bits for her, shows 已关注 and disables the button.
        Jobs.tap(host, R.id.chat_follow);
        assertEquals(8, me.relationBits(her.userid) & 8);
        assertTrue(host.texts().contains("已关注"));
        assertFalse(host.top().findViewById(R.id.chat_follow).isEnabled());
    }

    @Test
    public void askToExchangePrivateAlbumsAndSeeHers() {
        start();
        ChatServer.pushMessage(her, me, "你好呀");
        // Both albums hold a photo before the chat opens, and the menu then offers 交换私照; tapping
        // it sends her a type 5 request.
        her.privateAlbum.photos.add(Jobs.picture());
        me.privateAlbum.photos.add(Jobs.picture());
        openChat();
        Jobs.tap(host, R.id.chat_btn_menu);
        assertTrue(host.texts().contains("交换私照"));
        Jobs.tap(host, R.id.chat_share);
        assertEquals("交换私照请求已发送", ShadowToast.getTextOfLatestToast());
        MessageRecord request = last(her);
        assertEquals(5, request.type);

        // Her acceptance, pushed by ChatServer, shows the shared notice in the chat.
        ChatServer.pushShareAnswer(her, me, request, true);
        host.step();
        assertTrue(host.texts().contains("你和小红已互相分享私照"));
        // A photo added after the acceptance is counted in the viewer as 1/2.
        her.privateAlbum.photos.add(Jobs.picture());
        tapShown(R.id.chat_private_seeit);
        assertEquals("1/2", albumShown());
        // Once shared, the same share entry opens her album instead of sending a request.
        Jobs.tap(host, R.id.chat_share);
        assertEquals("1/2", albumShown());
    }

    /** The private album viewer's "photo/count" label; closes the viewer. */
    private String albumShown() {
        // The viewer is found by its fragment tag; its index_total text is read, then it is
        // dismissed, with a step so the dismissal takes effect before returning.
        DialogFragment album = (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("PhotoManagerFragment");
        String shown = ((TextView) album.getView().findViewById(R.id.index_total)).getText().toString();
        album.dismiss();
        host.step();
        return shown;
    }

    @Test
    public void answerExchangeRequestsAcceptOrRefuse() {
        start();
        me.privateAlbum.photos.add(Jobs.picture());
        // The first request, refused: its shareStatus stays 0, bit 16 stays clear, and the chat
        // notes the refusal.
        MessageRecord first = ChatServer.pushShareRequest(her, me);
        openChat();
        assertTrue(host.texts().contains("小红请求和你交换私照"));
        tapShown(R.id.chat_private_refuse);
        assertEquals(0, first.shareStatus);
        assertEquals(0, me.relationBits(her.userid) & 16);
        assertTrue(host.texts().contains("你拒绝了小红的交换请求"));

        // The second request, accepted: its status becomes 1 while the first stays 0, and bit 16
        // is set on both sides.
        MessageRecord second = ChatServer.pushShareRequest(her, me);
        host.step();
        tapShown(R.id.chat_private_accept);
        assertEquals(1, second.shareStatus);
        assertEquals(0, first.shareStatus);
        assertEquals(16, me.relationBits(her.userid) & 16);
        assertEquals(16, her.relationBits(me.userid) & 16);
        assertTrue(host.texts().contains("你和小红已互相分享私照"));
    }

    // --- steps

    /** From the main screen: the Talk tab, then her chat row. */
    private void openChat() {
        Jobs.tap(host, R.id.main_nav_con);
        // Only rows laid out as children are searched, so her row must be on screen; if no match
        // opens OtherActivity, onScreen fails.
        ListView list = (ListView) talk().findViewById(R.id.talk_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.view_talklist_name)).getText().equals("小红")) {
                Jobs.later(host, 600);
                list.performItemClick(list.getChildAt(i), i, i);
                host.step();
            }
        }
        Jobs.onScreen(host, OtherActivity.class);
    }

    /** Taps the shown one of the chat's views with the id (rows repeat ids). */
    private void tapShown(int id) {
        // Rows reuse view ids, so the first view with this id among the list's children for which
        // isShown() is true gets the click.
        Jobs.later(host, 600);
        for (int i = 0; i < list().getChildCount(); i++) {
            View v = list().getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) {
                v.performClick();
                host.step();
                return;
            }
        }
        // If none is shown, the error lists the screen's texts.
        throw new AssertionError("no " + id + " shown: " + host.texts());
    }

    private View talk() {
        // The tab's view holds both the list and the title bar's dropdown.
        return TalkFragment.getInstance().getView();
    }

    /** Picks an entry of the Talk tab's title menu; the names listed then. */
    private List<String> talkMenu(int entry) {
        // The stick view opens the dropdown; the entry is then clicked by position.
        Jobs.later(host, 600);
        talk().findViewById(R.id.titlebar_selectively_stick).performClick();
        host.step();
        ListView menu = (ListView) talk().findViewById(R.id.titlebar_selectively_list);
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
        host.step();
        return rows();
    }

    private List<String> rows() {
        ListView list = (ListView) talk().findViewById(R.id.talk_list);
        java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        // Only the rows laid out as children are read; sorting makes the checks independent of
        // list order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.view_talklist_name)).getText().toString());
        }
        java.util.Collections.sort(names);
        return names;
    }

    /** Slides a Talk row to the left with a finger, then taps what it shows. */
    private void swipeAndTap(int row) {
        ListView list = (ListView) talk().findViewById(R.id.talk_list);
        View v = list.getChildAt(row);
        // The press starts at the row's vertical middle, 10 px inside the list's right edge.
        float y = v.getTop() + v.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each x/20 further left, reach x/2 on the last one; the lift is
        // there at 110 ms. For a 480 px list, x is 470 and the finger ends at 235.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 20, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x / 2, y, 0));
        Jobs.later(host, 600);
        // After 600 ms, the row must be scrolled by exactly the delete holder's width, fully open,
        // before the holder is clicked.
        assertEquals(v.findViewById(R.id.item_talklist_deleteholder).getWidth(), v.getScrollX());
        v.findViewById(R.id.item_talklist_deleteholder).performClick();
        host.step();
    }

    /**
     * Scrolls the chat to its top and drags it down. SwipeRefreshLayout tells its listener in its
     * spinner's View.onAnimationEnd, which Robolectric's animations never call: that last step is
     * the test's.
     */
    private void pull() {
        // Scrolling to the top first makes the drag pull the refresh instead of scrolling the
        // list.
        list().scrollToPosition(0);
        host.step();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) host.top().findViewById(R.id.chat_swipe);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Twenty moves of 40 px, 16 ms apart, drag 800 px down, and the lift comes at y 900 after
        // 340 ms.
        for (int i = 1; i <= 20; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 100 + i * 40, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 340, MotionEvent.ACTION_UP, 100, 900, 0));
        // The drag must leave the spinner refreshing before the fragment's listener is called by
        // hand.
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.other_container)).onRefresh();
        // The fragment's load ends the spinner within one step.
        host.step();
        assertFalse(swipe.isRefreshing());
    }

    /**
     * Keeps the finger down for a while. In steps: a long idle can jump the clock past the
     * gesture's own timers while a layout is pending. Frames wait for the clock meanwhile:
     * Robolectric's own frames move it, and the endless recording spinner's would race it on.
     */
    private static void hold(long ms) {
        // Frames stay paused until touch() gets ACTION_UP.
        ShadowChoreographer.setPaused(true);
        // The looper idles in 100 ms steps, so hold(3200) runs 32 steps and hold(500) runs 5.
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** A finger's event on the view; once it is lifted, frames run on their own again. */
    private static void touch(View v, long down, int action, float y) {
        // Every event uses the press's down time, the current uptime and x 10.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, y, 0));
        if (action == MotionEvent.ACTION_UP) {
            // The release resumes frames and idles one frame delay, so a pending frame runs.
            ShadowChoreographer.setPaused(false);
            ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis(), TimeUnit.MILLISECONDS);
        }
    }

    /** Picks an entry of the choose popup (0 camera, 1 gallery). */
    private void choose(int entry) {
        // The popup is the latest PopupWindow seen by the application's shadow, and its list is
        // clicked by position.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.popupchoose_list);
        items.performItemClick(items.getChildAt(entry), entry, entry);
        host.step();
    }

    private RecyclerView list() {
        // Valid only while the chat's activity is on top.
        return (RecyclerView) host.top().findViewById(R.id.chat_list);
    }

    /** The device's network fix and the address the geocoder gives for it. */
    private static void here(double lat, double lng, String province, String district, String road) {
        Context app = RuntimeEnvironment.getApplication();
        // A network fix with the current time is simulated on the enabled network provider.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        Address a = new Address(Locale.CHINA);
        // The province is set as both admin area and locality.
        a.setAdminArea(province);
        a.setLocality(province);
        a.setSubLocality(district);
        a.setThoroughfare(road);
        a.setLatitude(lat);
        a.setLongitude(lng);
        // The address goes into a static field of the geocoder shadow that @Config registers, so
        // it stays set after this method returns.
        VoiceJobsTest.DeviceGeocoder.sAddress = a;
    }

    /** The last message in her chat with me (her copy). */
    private MessageRecord last(UserRecord u) {
        // Reads u's conversation with the other side (for her, her copy with me) and returns its
        // newest message; an empty conversation throws.
        List<MessageRecord> list = u.relation(u == her ? me : her).messages;
        return list.get(list.size() - 1);
    }
}
