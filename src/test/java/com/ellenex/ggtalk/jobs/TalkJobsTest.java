package com.ellenex.ggtalk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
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
import com.ellenex.ggtalk.stub.PhotoRecord;
import com.ellenex.ggtalk.stub.UserRecord;
import com.ellenex.ggtalk.ui.talk.LocationActivity;
import com.ellenex.ggtalk.ui.talk.TalkFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The Talk tab and the chat, from the app's start, against another device's account on the core
 * stand-in's server. Real graphics: only then does Robolectric show windows, and a Chronometer
 * (the voice message's clock) ticks only while shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkJobsTest {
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
    public void swipeDeletesAChat() {
        start();
        ChatServer.pushMessage(her, me, "你好呀");
        Jobs.tap(host, R.id.main_nav_con);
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
        swipeAndTap(0);
        assertEquals("取消关注", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        assertEquals(0, me.relationBits(her.userid) & 8);
    }

    @Test
    public void chatShowsBothSidesAndNewMessages() {
        start();
        ChatServer.pushMessage(her, me, "你好呀");
        openChat();
        Jobs.type(host, R.id.chat_edt_text, "晚上好");
        Jobs.tap(host, R.id.chat_btn_send);
        assertEquals("", ((TextView) host.top().findViewById(R.id.chat_edt_text)).getText().toString());
        assertEquals("晚上好", last(her).txt);
        ChatServer.pushMessage(her, me, "吃了吗");
        host.step();
        List<String> texts = host.texts();
        assertTrue(texts.indexOf("你好呀") < texts.indexOf("晚上好"));
        assertTrue(texts.indexOf("晚上好") < texts.indexOf("吃了吗"));
    }




    @Test
    public void viewReceivedFlashPictureOnce() throws Exception {
        start();
        MessageRecord flash = ChatServer.pushFlashPicture(her, me, FileServer.store(jpeg()));
        openChat();
        View picture = host.top().findViewById(R.id.chat_leftflash_content);
        picture.performClick();
        host.step();
        Dialog look = ShadowDialog.getLatestDialog();
        assertTrue(look.isShowing());
        assertNotNull(look.findViewById(R.id.frag_flashlook_img));
        assertEquals("", flash.twin.photo.fileid);

        Thread.sleep(5300); // the viewer's timer
        host.step();
        assertFalse(look.isShowing());
        host.top().findViewById(R.id.chat_leftflash_content).performClick();
        host.step();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }




    @Test
    public void chatMenuSendsAFlowerAndFollows() {
        start();
        ChatServer.pushMessage(her, me, "你好呀");
        me.gcoins = 10;
        openChat();
        Jobs.tap(host, R.id.chat_btn_menu);
        Jobs.tap(host, R.id.chat_flower);
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        assertEquals("送花成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, her.flowers);
        assertTrue(host.texts().contains("你送给小红一朵鲜花"));

        Jobs.tap(host, R.id.chat_follow);
        assertEquals(8, me.relationBits(her.userid) & 8);
        assertTrue(host.texts().contains("已关注"));
        assertFalse(host.top().findViewById(R.id.chat_follow).isEnabled());
    }


    @Test
    public void answerExchangeRequestsAcceptOrRefuse() {
        start();
        me.privateAlbum.photos.add(photo());
        MessageRecord first = ChatServer.pushShareRequest(her, me);
        openChat();
        assertTrue(host.texts().contains("小红请求和你交换私照"));
        Jobs.tap(host, R.id.chat_private_refuse);
        assertEquals(0, first.shareStatus);
        assertEquals(0, me.relationBits(her.userid) & 16);
        assertTrue(host.texts().contains("你拒绝了小红的交换请求"));

        ChatServer.pushShareRequest(her, me);
        host.step();
        Jobs.tap(host, R.id.chat_private_accept);
        assertEquals(16, me.relationBits(her.userid) & 16);
        assertEquals(16, her.relationBits(me.userid) & 16);
        assertTrue(host.texts().contains("你和小红已互相分享私照"));
    }

    // --- steps

    /** From the main screen: the Talk tab, then her chat row. */
    private void openChat() {
        Jobs.tap(host, R.id.main_nav_con);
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

    private View talk() {
        return TalkFragment.getInstance().getView();
    }

    /** Picks an entry of the Talk tab's title menu; the names listed then. */
    private List<String> talkMenu(int entry) {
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
        float y = v.getTop() + v.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 20, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x / 2, y, 0));
        Jobs.later(host, 600);
        v.findViewById(R.id.item_talklist_deleteholder).performClick();
        host.step();
    }

    /** Scrolls the chat to its top and drags it down. */
    private void pull() {
        list().scrollToPosition(0);
        host.step();
        View swipe = host.top().findViewById(R.id.chat_swipe);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 20; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 100 + i * 40, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 340, MotionEvent.ACTION_UP, 100, 900, 0));
        Jobs.later(host, 1000);
    }

    private static void touch(View v, long down, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /** Picks an entry of the choose popup (0 camera, 1 gallery). */
    private void choose(int entry) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.popupchoose_list);
        items.performItemClick(items.getChildAt(entry), entry, entry);
        host.step();
    }

    private RecyclerView list() {
        return (RecyclerView) host.top().findViewById(R.id.chat_list);
    }

    /** The device's network fix and the address the geocoder gives for it. */
    private static void here(double lat, double lng, String province, String district, String road) {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Address a = new Address(Locale.CHINA);
        a.setAdminArea(province);
        a.setLocality(province);
        a.setSubLocality(district);
        a.setThoroughfare(road);
        ShadowGeocoder geocoder = Shadow.extract(new Geocoder(app));
        geocoder.setFromLocation(Arrays.asList(a));
    }

    /** The last message in her chat with me (her copy). */
    private MessageRecord last(UserRecord u) {
        List<MessageRecord> list = u.relation(u == her ? me : her).messages;
        return list.get(list.size() - 1);
    }

    private static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static PhotoRecord photo() {
        PhotoRecord p = new PhotoRecord();
        p.fileid = FileServer.store(jpeg());
        return p;
    }
}
