package com.ellenex.ggtalk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ellenex.ggtalk.Host;
import com.ellenex.ggtalk.Jobs;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.stub.ChatServer;
import com.ellenex.ggtalk.stub.UserRecord;
import com.ellenex.ggtalk.ui.common.DataAlreadyHaveListActivity;
import com.ellenex.ggtalk.ui.find.FilterActivity;
import com.ellenex.ggtalk.ui.find.FindFragment;
import com.ellenex.ggtalk.ui.main.MainActivity;
import com.ellenex.ggtalk.view.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs of the Find tab: the user grid, its filters, a user's profile, the visitor and radar cards. */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest {
    /**
     * Counts place() calls across all tests: the first call puts the device at latitude -60, the
     * second at -50, and so on.
     */
    private static int sPlace;
    /**
     * Latitude set by the last place() call on this test instance; near() offsets users from it.
     */
    private double mLat;

    @Test
    public void browseTheUserGridNearestFirstPagedAndPulledToRefresh() {
        place();
        // Each 0.001 degree of latitude is about 111.2 m, so user i sits about i × 111 m away: i =
        // 6 gives 667 m and i = 9 gives 1000.8 m, shown as "1.0km".
        for (int i = 1; i <= 25; i++) {
            near(i * 0.001);
        }
        Host host = Jobs.newUserOnMain();
        // the grid asks for the next page as its end nears, until the server has no more
        for (int i = 0; i < 50 && !string(R.string.DataExceed).equals(ShadowToast.getTextOfLatestToast()); i++) {
            grid().setSelection(grid().getAdapter().getCount() - 1);
            Jobs.later(host, 100);
        }
        // located() drops the "0m" entries, so these are the 25 users, nearest first, over all the
        // pages loaded.
        assertEquals(Arrays.asList("111m", "222m", "333m", "444m", "555m", "667m", "778m", "889m", "1.0km",
                "1.1km", "1.2km", "1.3km", "1.4km", "1.6km", "1.7km", "1.8km", "1.9km", "2.0km", "2.1km", "2.2km",
                "2.3km", "2.4km", "2.6km", "2.7km", "2.8km"), located().subList(0, 25));

        // 0.0005 degree is about 55 m; this user is added after the grid has loaded, so only the
        // pull-to-refresh can bring it in, and it lands first.
        near(0.0005);
        pull(host);
        assertEquals(Arrays.asList("55m", "111m", "222m"), located().subList(0, 3));
    }

    @Test
    public void openAUserFromTheGrid() {
        place();
        near(0.001).profile.nickname = "近邻小林";
        Host host = Jobs.newUserOnMain();
        // shown() counts adapter items, while grid positions run four ahead of them. getChildAt
        // also needs the index relative to the first visible position.
        int i = shown().indexOf("111m");
        View tile = grid().getChildAt(4 + i - grid().getFirstVisiblePosition());
        // Waiting 600 ms keeps this click out of the repeat-click window that Jobs.tap also waits
        // out.
        Jobs.later(host, 600);
        grid().performItemClick(tile, 4 + i, 0);
        host.step();
        Jobs.onScreen(host, OtherActivity.class);
        assertTrue(host.texts().toString(), host.texts().contains("近邻小林"));
    }

    @Test
    public void quickFiltersRoleSortAndOnlineChangeTheGrid() {
        place();
        // The three users differ in role, in flowers (so the popularity order can be checked), and
        // only the second has status 1.
        UserRecord top = near(0.001), bottom = near(0.002), versatile = near(0.003);
        top.profile.role = 1;
        bottom.profile.role = 2;
        versatile.profile.role = 3;
        top.flowers = 1000001;
        bottom.flowers = 1000002;
        versatile.flowers = 1000003;
        bottom.status = 1;
        Host host = Jobs.newUserOnMain();

        // Item 1 of the role menu is labelled Top; of the three, it keeps only the role 1 user at
        // 111 m.
        choose(host, R.id.titlebar_leftitem, 1);
        assertEquals(string(R.string.Top), label(R.id.titlebar_leftitem));
        assertTrue(located().contains("111m"));
        assertFalse(located().contains("222m") || located().contains("333m"));

        // Item 0 resets the role first, so that the sort runs over all three users.
        choose(host, R.id.titlebar_leftitem, 0);
        choose(host, R.id.titlebar_title, 1);
        assertEquals(string(R.string.ByPop), label(R.id.titlebar_title));
        // Sorting by popularity orders the users by flowers, highest first.
        assertEquals(Arrays.asList("1000003", "1000002", "1000001"), shown().subList(0, 3));

        Jobs.later(host, 600);
        // The online toggle sits in the fragment's own title bar; after it, only the status 1 user
        // with 1000002 flowers is left.
        FindFragment.getInstance().getView().findViewById(R.id.titlebar_rightitem_txt).performClick();
        host.step();
        assertTrue(shown().contains("1000002"));
        assertFalse(shown().contains("1000003") || shown().contains("1000001"));
    }

    @Test
    public void customFilterPicksTraitsRoleAndAgeAndCancelRestoresTheRole() {
        place();
        // Each of the other three users differs from fits in exactly one way (trait 0, role 2 or
        // age 35), so each is dropped by a different filter.
        UserRecord fits = near(0.001), noTrait = near(0.002), otherRole = near(0.003), older = near(0.004);
        for (UserRecord u : Arrays.asList(fits, noTrait, otherRole, older)) {
            u.profile.role = 1;
            u.profile.age = 25;
            u.profile.characteristic = 1;
        }
        noTrait.profile.characteristic = 0;
        otherRole.profile.role = 2;
        older.profile.age = 35;
        Host host = Jobs.newUserOnMain();
        List<String> before = located();

        // Item 4 of the role menu opens FilterActivity. Leaving it by the left title item must
        // bring back the All label and the same grid.
        choose(host, R.id.titlebar_leftitem, 4);
        Jobs.onScreen(host, FilterActivity.class);
        Jobs.tap(host, R.id.titlebar_leftitem);
        Jobs.onScreen(host, MainActivity.class);
        assertEquals(string(R.string.All), label(R.id.titlebar_leftitem));
        assertEquals(before, located());

        choose(host, R.id.titlebar_leftitem, 4);
        Jobs.tap(host, R.id.filter_content_0);
        Jobs.tap(host, R.id.filter_content_0_5);
        Jobs.tap(host, R.id.filter_character);
        // The trait picker is a fragment tagged "CharacterFragment"; its grid's item 0 is picked
        // and its title bar's right item confirms the choice.
        View traits = ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("CharacterFragment").getView();
        GridView grid = (GridView) traits.findViewById(R.id.character_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Jobs.later(host, 600);
        traits.findViewById(R.id.titlebar_rightitem_txt).performClick();
        host.step();
        Jobs.tap(host, R.id.filter_age);
        // The age choice opens in a popup window; value 2 of its number picker is shown as
        // "23-26岁" once confirmed.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) picker.findViewById(R.id.picker_numberpicker)).setValue(2);
        picker.findViewById(R.id.picker_rightitem).performClick();
        host.step();
        // The filter screen must show the chosen age range and trait before OK is tapped.
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("23-26岁", "阳光")));
        Jobs.tap(host, R.id.filter_btn_ok);
        Jobs.onScreen(host, MainActivity.class);
        assertEquals(string(R.string.CustomFilter), label(R.id.titlebar_leftitem));
        assertTrue(located().contains("111m"));
        assertFalse(located().contains("222m") || located().contains("333m") || located().contains("444m"));
    }

    @Test
    public void aVipTakesFourTilesWithTheMarksInTheirCorners() {
        place();
        UserRecord vip = near(0.001);
        near(0.002);
        near(0.003);
        vip.profile.role = 1;
        vip.status = 1;
        // This user is made a VIP by a paid order pushed to the server, not by a profile field.
        ChatServer.pushPaidOrder(vip, "VIP会员30天");
        Jobs.newUserOnMain();
        // me; the VIP's 2 x 2 block in the 4 columns (VIP mark top right, distance bottom left,
        // status bottom right); the next users beside it
        List<String> tiles = tiles();
        // Math.min lets a grid with fewer than seven tiles fail on this comparison instead of in
        // subList.
        assertEquals(Arrays.asList("[0m] status", "", "vip", "[222m] status", "[333m] status", "[111m]",
                "[] status"), tiles.subList(0, Math.min(7, tiles.size())));
    }

    @Test
    public void visitorAndFreshRadarCardsOpenTheirUsers() {
        // No place() here: the two users reach the tab through pushed visitor and radar events,
        // not by distance.
        UserRecord visitor = Jobs.otherUser(), fresh = Jobs.otherUser();
        visitor.profile.nickname = "来访的阿杰";
        fresh.profile.nickname = "新来的小雨";
        Host host = Jobs.newUserOnMain();

        ChatServer.pushVisitor(visitor, Jobs.meOnServer());
        // step() lets the app take in the pushed visitor before the card is checked.
        host.step();
        openCard(host, R.id.find_vistor, "来访的阿杰");
        // Going back returns to MainActivity, so that the second card is looked up on the Find tab
        // again.
        host.back();

        ChatServer.pushFreshBeautyMan(fresh);
        host.step();
        openCard(host, R.id.find_freshradar, "新来的小雨");
    }

    /** The Find tab's card with the id shows the user's name and opens their profile. */
    private static void openCard(Host host, int id, String name) {
        // The card must be visible and show the name before the click, and the profile it opens
        // must show the name too.
        View card = FindFragment.getInstance().getView().findViewById(id);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(host.texts().toString(), host.texts().toString().contains(name));
        Jobs.later(host, 600);
        card.performClick();
        host.step();
        Jobs.onScreen(host, OtherActivity.class);
        assertTrue(host.texts().toString(), host.texts().contains(name));
    }

    @Test
    public void listTheUsersWhoSentATopicFlowersAndOpenOne() {
        UserRecord poster = Jobs.otherUser(), rose = Jobs.otherUser(), lily = Jobs.otherUser();
        rose.profile.nickname = "送花的玫瑰";
        lily.profile.nickname = "送花的百合";
        rose.gcoins = 5;
        lily.gcoins = 5;
        // The tag gets a number from the clock, so the search finds this test's topic rather than
        // topics other tests pushed to the same server.
        String tag = "晚霞" + System.nanoTime() % 100000;
        ChatServer.pushTopic(poster, tag, "今天的晚霞真好看", 0, 0);
        ChatServer.pushTopicFlower(rose, tag);
        ChatServer.pushTopicFlower(lily, tag);
        Host host = Jobs.newUserOnMain();
        Jobs.tap(host, R.id.main_nav_voice);
        Jobs.later(host, 600);
        ((RecyclerView) host.top().findViewById(R.id.voice_listhot)).findViewHolderForAdapterPosition(0).itemView.performClick();
        host.step();
        Jobs.type(host, R.id.searchvoice_edt, tag);
        Jobs.tap(host, R.id.searchvoice_search);
        ListView results = (ListView) host.top().findViewById(R.id.searchvoice_data_list);
        Jobs.later(host, 600);
        results.getChildAt(0).performClick();
        host.step();
        Jobs.tap(host, R.id.voice_detail_sender);
        Jobs.onScreen(host, DataAlreadyHaveListActivity.class);
        List<String> texts = host.texts();
        // The sender who came later, the lily, must be listed above the rose.
        assertTrue(texts.toString(), texts.indexOf("送花的百合") >= 0 && texts.indexOf("送花的百合") < texts.indexOf("送花的玫瑰"));
        ListView senders = (ListView) host.top().findViewById(R.id.datalist_list);
        Jobs.later(host, 600);
        // Row 1 is therefore the rose, whose profile must open.
        senders.performItemClick(senders.getChildAt(1), 1, 1);
        host.step();
        Jobs.onScreen(host, OtherActivity.class);
        assertTrue(host.texts().toString(), host.texts().contains("送花的玫瑰"));
    }

    /** Puts the device at a place of its own, far from the other tests' users. */
    private void place() {
        // Each call moves 10 degrees north; longitude stays 100 for every user.
        mLat = -60 + 10 * (sPlace++);
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(mLat);
        loc.setLongitude(100);
        loc.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // the app asked for the network's fix as it started: it comes now
        shadowOf(lm).simulateLocation(loc);
    }

    /** Another device's account a distance north of the place. */
    private UserRecord near(double north) {
        UserRecord u = Jobs.otherUser();
        // Same longitude as the device, so a user's distance comes from the north offset alone.
        u.profile.latitude = mLat + north;
        u.profile.longitude = 100;
        return u;
    }

    /** Opens a menu of the Find title bar (role, sort) and picks an item. */
    private static void choose(Host host, int slot, int position) {
        View bar = FindFragment.getInstance().getView();
        Jobs.later(host, 600);
        // Clicking the slot shows the title bar's drop-down list; each step waits 600 ms, so no
        // click is dropped as a repeat.
        bar.findViewById(slot).performClick();
        Jobs.later(host, 600);
        ListView list = (ListView) bar.findViewById(R.id.titlebar_selectively_list);
        // The list item is clicked by its position in the drop-down.
        list.performItemClick(list.getChildAt(position), position, position);
        Jobs.later(host, 600);
    }

    private static String label(int slot) {
        return ((TextView) FindFragment.getInstance().getView().findViewById(slot)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Scrolls the grid back to the top and pulls it down as a finger does. */
    private static void pull(Host host) {
        // Back at the top, the SwipeRefreshLayout lets the downward drag start a refresh.
        grid().setSelection(0);
        host.step();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) FindFragment.getInstance().getView().findViewById(R.id.frag_find_swipe);
        long t = SystemClock.uptimeMillis();
        // A finger lands at y 300 and moves down in 20 px steps to 1100, each event time matching
        // its y, then lifts there.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        for (int y = 320; y <= 1100; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 200, 1100, 0));
        // Robolectric runs the spinner's animations but never tells their end to the spinner, so it
        // is told as drawing would: once settled the refresh starts; once the reply has come and it
        // has shrunk, it stops turning (else the looper would run its frames for ever)
        endAnimations(swipe);
        // Runs main-looper tasks one at a time, 100 at most, until the reply ends the refresh.
        for (int i = 0; i < 100 && swipe.isRefreshing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        endAnimations(swipe);
        // After the second settling, one more second lets the refreshed grid show.
        Jobs.later(host, 1000);
    }

    private static void endAnimations(ViewGroup swipe) {
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View v = swipe.getChildAt(i);
            if (v.getAnimation() != null) {
                try {
                    // onAnimationEnd is not public, so it is reached by reflection; any failure
                    // there becomes an AssertionError.
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(v);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** What the grid's tiles show (distance or flowers), in order, as its adapter makes them. */
    private static List<String> shown() {
        GridViewWithHeaderAndFooter grid = grid();
        // The original adapter leaves out the grid's header cells, so index i is user i.
        ListAdapter adapter = grid.getOriginalAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new tile for every item, including
            // those not on screen.
            View tile = adapter.getView(i, null, grid);
            texts.add(((TextView) tile.findViewById(R.id.find_griditem_info)).getText().toString());
        }
        return texts;
    }

    /** What each tile shows of the VIP mark, [its info] and the status, as its adapter makes it. */
    private static List<String> tiles() {
        GridViewWithHeaderAndFooter grid = grid();
        List<String> tiles = new ArrayList<String>();
        for (int i = 0; i < grid.getOriginalAdapter().getCount(); i++) {
            View tile = grid.getOriginalAdapter().getView(i, null, grid);
            TextView info = (TextView) tile.findViewById(R.id.find_griditem_info);
            // Each tile becomes "vip", "[info]" and "status" for the parts that are visible,
            // trimmed; a tile with none of them gives "".
            tiles.add(((tile.findViewById(R.id.find_griditem_vip).getVisibility() == View.VISIBLE ? "vip " : "")
                    + (info.getVisibility() == View.VISIBLE ? "[" + info.getText() + "] " : "")
                    + (tile.findViewById(R.id.find_griditem_status).getVisibility() == View.VISIBLE ? "status" : ""))
                    .trim());
        }
        return tiles;
    }

    /** The distances shown but those of users at 0 m (this user, and users whose place is unknown). */
    private static List<String> located() {
        List<String> texts = shown();
        // removeAll drops every "0m" entry, not just the first.
        texts.removeAll(Arrays.asList("0m"));
        return texts;
    }

    private static GridViewWithHeaderAndFooter grid() {
        return (GridViewWithHeaderAndFooter) FindFragment.getInstance().getView().findViewById(R.id.frag_find_userlist);
    }
}
