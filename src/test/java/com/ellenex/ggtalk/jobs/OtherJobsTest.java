/*
 * Robolectric tests of another user's profile screen, checked against both the views and the
 * server records. other() builds an online user with photos. profile() signs in a new user, pins
 * this device's location to LAT/LNG, has that user visit, and opens them from the Talk tab's
 * visitor list. Each test then taps the profile's function buttons or picks from its title-bar
 * menu, and checks the screen together with the server-side UserRecord state: relation bits,
 * messages, G-coins and flowers. Small helpers pick menu items by their text, read view texts and
 * resolve string resources, and the @Config qualifiers fix the screen size and density for every
 * test.
 */
package com.ellenex.ggtalk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.ellenex.ggtalk.Host;
import com.ellenex.ggtalk.Jobs;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.other.OtherFragment;
import com.ellenex.ggtalk.stub.ChatServer;
import com.ellenex.ggtalk.stub.FileServer;
import com.ellenex.ggtalk.stub.MessageRecord;
import com.ellenex.ggtalk.stub.RelationRecord;
import com.ellenex.ggtalk.stub.ShadowInviteReg;
import com.ellenex.ggtalk.stub.UserRecord;
import com.ellenex.ggtalk.ui.personal.GFreeGetActivity;
import com.ellenex.ggtalk.ui.personal.PhotoManagerFragment;
import com.ellenex.ggtalk.ui.talk.ChatActivity;
import com.ellenex.ggtalk.ui.talk.LocationActivity;
import com.ellenex.ggtalk.ui.talk.TalkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs on another user's profile (OtherActivity with OtherFragment), opened from one's visitor list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OtherJobsTest {
    /**
     * The fix profile() simulates and other() gives each user; the distance and location checks
     * are relative to it.
     */
    private static final double LAT = 31.23, LNG = 121.47;

    @Test
    public void viewAnotherUsersProfile() throws Exception {
        UserRecord other = other("小红");
        // These fields are set before profile() opens the page, so they are what it shows.
        other.profile.role = 1;
        other.profile.age = 25;
        other.profile.latitude = LAT + 0.01;
        other.accountType = 2;
        other.flowers = 3;
        // A third user follows them, which gives the "1" fans count checked below.
        ChatServer.pushFollow(Jobs.otherUser(), other, true);
        Host host = profile(other);

        // 1.1km follows from the latitude offset of 0.01° (about 111 km per degree). Each album
        // shows (1/10) because other() adds one photo to each.
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("小红", "G" + other.userid,
                "3", "1.1km", str(R.string.Online), "1  25" + str(R.string.AgeUnit), str(R.string.PublicAlbum)
                + "(1/10)", str(R.string.PrivateAlbum) + "(1/10)", "1\n" + str(R.string.Fans),
                "0\n" + str(R.string.Follow))));
        TextView title = (TextView) host.top().findViewById(R.id.titlebar_title);
        // Index 2 is the right-hand compound drawable, expected because accountType was set.
        assertNotNull("VIP mark", title.getCompoundDrawables()[2]);
        ImageView head = (ImageView) host.top().findViewById(R.id.other_head_photo);
        // The image loader runs on its own threads, so each round both sleeps in real time and
        // advances the main looper, for at most 300 rounds (about 30 s).
        for (int i = 0; i < 300 && head.getDrawable() == null; i++) {
            Thread.sleep(100); // the image loader's threads
            Jobs.later(host, 100);
        }
        assertNotNull("head photo", head.getDrawable());
        // the visit is told to the server: one joins their visitors
        assertTrue((other.relationBits(Jobs.meOnServer().userid) & 2) != 0);
    }

    @Test
    public void chatWithThemSeeTheirLocationAndBack() throws Exception {
        UserRecord other = other("小蓝");
        Host host = profile(other);
        UserRecord me = Jobs.meOnServer();

        // The chat is expected to replace the profile inside the same container (see shown).
        Jobs.tap(host, R.id.other_function_conv);
        assertTrue(shown(host) instanceof ChatActivity);
        Jobs.type(host, R.id.chat_edt_text, "你好");
        Jobs.tap(host, R.id.chat_btn_send);
        // The sent text must be the last message in the server's relation between us.
        assertEquals("你好", last(other.relation(me)).txt);
        ChatServer.pushMessage(other, me, "在呢");
        host.step();
        assertTrue(host.texts().toString(), host.texts().contains("在呢"));

        // their location, sent to the chat: the map shows their point, not this device's
        ChatServer.pushLocation(other, me, LAT + 0.05, LNG + 0.05);
        host.step();
        Jobs.tap(host, R.id.chat_leftmap_maproot);
        Jobs.onScreen(host, LocationActivity.class);
        // Six seconds of clock time let the map settle on the sent point.
        Jobs.later(host, 6000);
        LatLng seen = ((MapView) host.top().findViewById(R.id.map)).getMap().getCameraPosition().target;
        assertEquals(LAT + 0.05, seen.latitude, 1e-5); // the map keeps floats
        assertEquals(LNG + 0.05, seen.longitude, 1e-5);
        host.back();

        Jobs.tap(host, R.id.chat_btn_menu);
        Jobs.tap(host, R.id.chat_personal);
        // The chat's menu leads back to the profile fragment in the same container.
        assertTrue(shown(host) instanceof OtherFragment);
        assertEquals("小蓝", text(((Fragment) shown(host)).getView(), R.id.titlebar_title));
    }

    @Test
    public void sendFlowersUntilTheGCoinsRunOutThenSeeTheFreeOnes() throws Exception {
        UserRecord other = other("小黄");
        other.flowers = 3;
        Host host = profile(other);
        UserRecord me = Jobs.meOnServer();
        // The starting balance of 5 equals the flower's price shown in the dialog, so one flower
        // takes it to 0.
        assertEquals(5, me.gcoins); // the first day's login gift

        Jobs.tap(host, R.id.other_function_flower);
        assertTrue(host.texts().contains(str(R.string.FlowerNote, "小黄", 5)));
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        assertEquals(str(R.string.FlowerSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("4", text(host, R.id.other_text_flower));
        assertEquals(4, other.flowers);
        assertEquals(0, me.gcoins);

        Jobs.tap(host, R.id.other_function_flower);
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        // The second send is refused with the balance dialog, and their flower count stays at 4.
        assertTrue(host.texts().contains(str(R.string.BalanceExceed, 5)));
        // The 11 clicks are registered before the dialog's button is pressed, so the free-coins
        // page opens with them counted.
        for (int i = 0; i < 11; i++) {
            ShadowInviteReg.click(Jobs.me()); // someone opened one's invite link
        }
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        Jobs.onScreen(host, GFreeGetActivity.class);
        assertEquals(4, other.flowers);
        // the free G-coins the server offers: a gift a day for seven days in a row, ten for every ten clicks
        String url = "http://file.app-host.example:8080/invite?uid=" + me.userid;
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList(str(R.string.ByDay, 1), "+5",
                str(R.string.ByDay, 7), "+30", url, "11/11", "10", str(R.string.gfreeget_getsoon, 9))));
        // Only the first day of the daily run is selected for a user on their first day.
        assertTrue(host.top().findViewById(R.id.gfreeget_root_day1).isSelected());
        assertFalse(host.top().findViewById(R.id.gfreeget_root_day2).isSelected());
        // Copying must put exactly the invite URL on the system clipboard.
        Jobs.tap(host, R.id.gfreeget_copyurl_copy);
        assertEquals(url, ((ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void followAndUnfollow() throws Exception {
        UserRecord other = other("小绿");
        Host host = profile(other);
        UserRecord me = Jobs.meOnServer();

        // Following sets bit 8 in my bits toward them and bit 4 in theirs toward me; the menu's
        // cancel clears both.
        Jobs.tap(host, R.id.other_function_follow);
        assertEquals(str(R.string.FollowToast), text(host, R.id.other_function_text_follow));
        assertTrue((me.relationBits(other.userid) & 8) != 0);
        assertTrue((other.relationBits(me.userid) & 4) != 0);

        menu(host, str(R.string.FollowedCancel));
        assertEquals(str(R.string.Follow), text(host, R.id.other_function_text_follow));
        assertEquals(0, me.relationBits(other.userid) & 8);
        assertEquals(0, other.relationBits(me.userid) & 4);
    }

    @Test
    public void askToSeeThePrivateAlbumAndSeeItOnceShared() throws Exception {
        UserRecord other = other("小紫");
        Host host = profile(other);
        UserRecord me = Jobs.meOnServer();
        me.privateAlbum.photos.add(Jobs.picture()); // uploaded before

        Jobs.tap(host, R.id.other_function_share);
        assertEquals(str(R.string.PrivateSendToast), ShadowToast.getTextOfLatestToast());
        MessageRecord request = last(other.relation(me));
        // The request reaches them as a type 5 message.
        assertEquals(5, request.type);
        // not theirs to see until they agree
        assertEquals(str(R.string.PrivateShare), text(host, R.id.other_function_text_share));

        // Their agreement switches the button from share to view; before it, the button still
        // offers sharing.
        ChatServer.pushShareAnswer(other, me, request, true);
        host.step();
        assertEquals(str(R.string.PrivateView), text(host, R.id.other_function_text_share));
        Jobs.tap(host, R.id.other_function_share);
        // The photo viewer is looked up by its fragment tag.
        PhotoManagerFragment viewer = (PhotoManagerFragment) ((FragmentActivity) host.top())
                .getSupportFragmentManager().findFragmentByTag("PhotoManagerFragment");
        assertTrue(viewer.isVisible());
        assertTrue(host.texts().containsAll(Arrays.asList(str(R.string.Private), "1/1")));
    }

    @Test
    public void sendOnesLocationFromTheirProfile() throws Exception {
        UserRecord other = other("小橙");
        Host host = profile(other);
        UserRecord me = Jobs.meOnServer();

        Jobs.tap(host, R.id.other_function_loc);
        Jobs.onScreen(host, LocationActivity.class);
        Jobs.tap(host, str(R.string.Send));
        Jobs.onScreen(host, OtherActivity.class);
        MessageRecord m = last(other.relation(me));
        // The sent location arrives as a type 4 message carrying this device's pinned fix.
        assertEquals(4, m.type);
        assertEquals(LAT, m.latitude, 1e-6);
        assertEquals(LNG, m.longitude, 1e-6);
    }

    @Test
    public void titleMenuReportsBansUnbansAndCancelsTheShare() throws Exception {
        UserRecord other = other("小青");
        Host host = profile(other);
        UserRecord me = Jobs.meOnServer();

        menu(host, str(R.string.Report));
        assertTrue(host.texts().contains(str(R.string.ReportNote, "小青")));
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        assertEquals(str(R.string.Reported), ShadowToast.getTextOfLatestToast());

        menu(host, str(R.string.BAN));
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        assertEquals(str(R.string.BANedNote, "小青"), ShadowToast.getTextOfLatestToast());
        assertTrue((me.relationBits(other.userid) & 32) != 0);
        // A follow tap while banned must leave bit 8 clear.
        Jobs.tap(host, R.id.other_function_follow); // off while banned
        assertEquals(0, me.relationBits(other.userid) & 8);
        menu(host, str(R.string.BANCancel));
        assertEquals(str(R.string.BANCancelNote, "小青"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, me.relationBits(other.userid) & 32);

        // followed and shared: cancel the share, the fourth item
        Jobs.tap(host, R.id.other_function_follow);
        me.privateAlbum.photos.add(Jobs.picture());
        Jobs.tap(host, R.id.other_function_share);
        ChatServer.pushShareAnswer(other, me, last(other.relation(me)), true);
        host.step();
        menu(host, str(R.string.SharedCancel));
        assertEquals(str(R.string.PrivateCancelNote, "小青"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, me.relationBits(other.userid) & 16);
        assertEquals(0, other.relationBits(me.userid) & 16);
        assertEquals(str(R.string.PrivateShare), text(host, R.id.other_function_text_share));
    }

    /** Another device's user: online, with a head photo, a public and a private photo. */
    private static UserRecord other(String nick) throws Exception {
        // FileServer is started before the photos are created, so the profile's images can load.
        FileServer.start();
        UserRecord u = Jobs.otherUser();
        u.profile.nickname = nick;
        u.profile.latitude = LAT;
        u.profile.longitude = LNG;
        // status 1 is expected to show as online (see the Online text in the first test).
        u.status = 1;
        u.profile.mainHeadPhoto = Jobs.picture();
        u.publicAlbum.photos.add(Jobs.picture());
        u.privateAlbum.photos.add(Jobs.picture());
        return u;
    }

    /** A new user of this device (a fix puts it at LAT, LNG) whom other visited; opens other from the visitor list. */
    private static Host profile(UserRecord other) {
        Host host = Jobs.newUserOnMain();
        // Both providers get the same fix, so whichever one the app reads yields LAT, LNG.
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(LAT);
            here.setLongitude(LNG);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .simulateLocation(here);
        }
        // The visit puts them on my visitor list; as the only visitor they are row 0.
        ChatServer.pushVisitor(other, Jobs.meOnServer());
        Jobs.tap(host, R.id.main_nav_con);
        View talk = TalkFragment.getInstance().getView();
        talk.findViewById(R.id.titlebar_title).performClick();
        // The visitor list is chosen from the Talk tab's title menu.
        item(host, (ListView) talk.findViewById(R.id.titlebar_selectively_list), str(R.string.VisitorList));
        ListView visitors = (ListView) talk.findViewById(R.id.talk_list);
        // Lets the list fill and the menu close before row 0 is clicked.
        Jobs.later(host, 600);
        visitors.performItemClick(visitors.getAdapter().getView(0, null, visitors), 0, 0);
        host.step();
        return Jobs.onScreen(host, OtherActivity.class);
    }

    /** Opens the title bar's menu (on its right) and taps an item. */
    private static void menu(Host host, String choice) {
        // The More text is what opens the title bar's menu.
        Jobs.tap(host, str(R.string.More));
        item(host, (ListView) host.top().findViewById(R.id.titlebar_selectively_list), choice);
    }

    private static void item(Host host, ListView list, String choice) {
        // Waits for the menu to drop before searching. Items are matched by String.valueOf of the
        // adapter item, so items must render as their shown text; no match fails the test.
        Jobs.later(host, 600);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (choice.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                host.step();
                return;
            }
        }
        throw new AssertionError("no \"" + choice + "\" in the menu");
    }

    private static Object shown(Host host) {
        // The fragment currently in other_container; callers test or cast its type.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.other_container);
    }

    private static MessageRecord last(RelationRecord r) {
        // The relation's last message; an empty list throws.
        return r.messages.get(r.messages.size() - 1);
    }

    private static String text(Host host, int id) {
        // Searches from the decor view, so any view in the top activity's window can be found.
        return text(host.top().getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String str(int id, Object... args) {
        // args are passed as format arguments to the resource string.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
