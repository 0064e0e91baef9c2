/*
 * Robolectric tests that drive the main screen through the Host and Jobs helpers, as a user would.
 * Each test starts a new user on the main screen and acts by tapping, flinging or pushing server
 * events through ChatServer. It then advances time with host.step or Jobs.later and checks what
 * the views show. The private helpers at the end open a game from the Fate list, read tab badges,
 * turn leaderboard rows into rank:score strings, read a pager child's page by reflection, and
 * synthesize fling gestures. The tests share no fields: any state they rely on is set up through
 * ChatServer, UserRecord and the Jobs users before or during the test.
 */
package com.ellenex.ggtalk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.Host;
import com.ellenex.ggtalk.Jobs;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Gtinder;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.stub.ChatServer;
import com.ellenex.ggtalk.stub.ShadowGtinder;
import com.ellenex.ggtalk.stub.UserRecord;
import com.ellenex.ggtalk.ui.fate.FateForwardActivity;
import com.ellenex.ggtalk.ui.fate.FateFragment;
import com.ellenex.ggtalk.ui.fate.GameDetailActivity;
import com.ellenex.ggtalk.ui.fate.TinderActivity;
import com.ellenex.ggtalk.ui.find.FindFragment;
import com.ellenex.ggtalk.ui.main.MainActivity;
import com.ellenex.ggtalk.ui.personal.DataListActivity;
import com.ellenex.ggtalk.ui.personal.GFreeGetActivity;
import com.ellenex.ggtalk.ui.personal.PersonalFragment;
import com.ellenex.ggtalk.ui.talk.TalkFragment;
import com.ellenex.ggtalk.ui.voice.VoiceFragment;
import com.ellenex.ggtalk.view.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Jobs of the main screen (tabs, title bars, badges) and of the Fate tab (games, G-Tinder). */
@RunWith(RobolectricTestRunner.class)
public class MainFateJobsTest {

    @Test
    public void switchTabsWithTheBottomBar() {
        // host.top() right after this is taken as the main activity and kept, because every tab
        // button, label and badge checked below lives on it.
        Host host = Jobs.newUserOnMain();
        Activity main = host.top();
        // The three arrays are parallel: index i pairs a tab button with its label and its
        // fragment singleton, so their orders must match.
        int[] tabs = {R.id.main_nav_voice, R.id.main_nav_meet, R.id.main_nav_con, R.id.main_nav_self, R.id.main_nav_find};
        int[] labels = {R.id.main_nav_text_voice, R.id.main_nav_text_meet, R.id.main_nav_text_con,
                R.id.main_nav_text_self, R.id.main_nav_text_find};
        Fragment[] frags = {VoiceFragment.getInstance(), FateFragment.getInstance(), TalkFragment.getInstance(),
                PersonalFragment.getInstance(), FindFragment.getInstance()};
        // Resolved once; a label counts as selected only when its current color equals this value
        // exactly.
        int select = main.getResources().getColor(R.color.nav_text_select);
        // For each tapped tab i, all five tabs are checked: only fragment i is visible and only
        // label i has the select color. For example, after tapping index 1 (meet), only
        // FateFragment is visible.
        for (int i = 0; i < tabs.length; i++) {
            Jobs.tap(host, tabs[i]);
            for (int j = 0; j < tabs.length; j++) {
                assertEquals("tab " + i + " shows " + j, i == j, frags[j].isVisible());
                assertEquals(i == j, ((TextView) main.findViewById(labels[j])).getCurrentTextColor() == select);
            }
        }
        // a fling up the games list hides the bar, a fling down brings it back
        Jobs.tap(host, R.id.main_nav_meet);
        View nav = main.findViewById(R.id.main_nav);
        // dir -1 moves the finger up from y 900. The bar is expected to become INVISIBLE, not
        // GONE.
        fling(host, main.findViewById(R.id.fate_list), -1);
        assertEquals(View.INVISIBLE, nav.getVisibility());
        fling(host, main.findViewById(R.id.fate_list), 1);
        assertEquals(View.VISIBLE, nav.getVisibility());
    }

    @Test
    public void browseTheGamesAndOpenOne() {
        Host host = Jobs.newUserOnMain();
        Jobs.tap(host, R.id.main_nav_meet);
        ListView list = (ListView) host.top().findViewById(R.id.fate_list);
        List<String> names = new ArrayList<String>();
        // Starts at 1 because row 0 is the dot-strip header (see the tap on position 0 below), so
        // names holds only game rows.
        for (int i = 1; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so names come from the
            // adapter even for rows not laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.item_fate_gamelist_name)).getText().toString());
        }
        assertEquals("[缘分配对, 飞机大战, 熊出没快跑]", names.toString());
        // the carousel: the two recommended games, with a dot each
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.view_pager);
        ViewGroup dots = (ViewGroup) host.top().findViewById(R.id.viewGroup);
        // Two dots against four pages: the pager has more pages than dots, and the loop below
        // visits only pages 1 and 2.
        assertEquals(2, dots.getChildCount());
        assertEquals(4, pager.getAdapter().getCount());
        // the lit dot names the game the page shows: tapping the page opens that game
        for (int page = 1; page <= 2; page++) {
            // false skips the smooth scroll, so the page changes at once without an animation that
            // would need clock time.
            pager.setCurrentItem(page, false);
            int lit = -1;
            for (int i = 0; i < dots.getChildCount(); i++) {
                // A dot is lit when its background was created from bg_fate_rolling1. If several
                // match, lit keeps the last one.
                if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.bg_fate_rolling1) {
                    lit = i;
                }
            }
            // Pager children are not in page order, so each child's page is read from its
            // LayoutParams, and only the child showing the current page is clicked.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pagePosition(pager.getChildAt(i)) == page) {
                    pager.getChildAt(i).performClick();
                }
            }
            host.step();
            // Checked before the screen check, so a missing lit dot fails here plainly rather than
            // as a wrong screen.
            assertTrue(lit >= 0);
            // Dot 0 must lead to the G-Tinder screen and any other dot to a game detail.
            Jobs.onScreen(host, lit == 0 ? TinderActivity.class : GameDetailActivity.class);
            host.back();
        }
        // a tap on the dot strip, the list's header row, opens nothing
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.step();
        Jobs.onScreen(host, MainActivity.class);
        // tap the plane game's row: its detail
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        host.step();
        Jobs.onScreen(host, GameDetailActivity.class);
        assertTrue(host.texts().toString(), host.texts().contains("飞机大战"));
    }

    @Test
    public void gameDetailShowsTheLeaderboardsAroundMeAndOfMyIdols() {
        Host host = Jobs.newUserOnMain();
        // Both users exist on the server before the detail opens, so the boards are built with
        // their scores.
        UserRecord idol = Jobs.otherUser(), stranger = Jobs.otherUser();
        // Only idol is followed by me, so only idol may appear on the idols board.
        ChatServer.pushFollow(Jobs.meOnServer(), idol, true);
        ChatServer.pushGameScore(idol, 2, 300);
        // The stranger's score stays below Integer.MAX_VALUE and beats 300, so it must rank first.
        ChatServer.pushGameScore(stranger, 2, 2000000000);
        Activity detail = openGame(host, 2);
        assertTrue(host.texts().contains("飞机大战"));
        // around me: who played, best first; I have not played
        List<String> around = board(detail, R.id.gamedetail_listsurround);
        // Rank 1 goes to the highest score.
        assertEquals("1:2000000000", around.get(0));
        for (int i = 0; i < around.size(); i++) {
            // Ranks start at 1 and rise by one per row, with no gaps.
            assertTrue(around.toString(), around.get(i).startsWith((i + 1) + ":"));
        }
        assertTrue(around.toString(), around.toString().contains(":300"));
        assertFalse(around.toString(), around.toString().contains("*") || around.toString().contains("未参与"));
        // my idols: the one I follow, and me, not played
        Jobs.tap(host, R.id.gamedetail_type_idols);
        // The idols board holds the followed user ranked 1 with 300, then my unplayed row with an
        // empty rank and no star.
        assertEquals("[1:300, :未参与]", board(detail, R.id.gamedetail_listidols).toString());
        // a row opens that user
        ListView idols = (ListView) detail.findViewById(R.id.gamedetail_listidols);
        // Row 0 is the followed user, so the click opens that user's profile.
        idols.performItemClick(idols.getAdapter().getView(0, null, idols), 0, 0);
        host.step();
        Jobs.onScreen(host, OtherActivity.class);
    }

    @Test
    public void playAWebGameAndReportTheScore() {
        Host host = Jobs.newUserOnMain();
        Activity detail = openGame(host, 2);
        // The start button opens the web game screen; the URL it loads is the plane game's page.
        Jobs.tap(host, R.id.gamedetail_start);
        Jobs.onScreen(host, FateForwardActivity.class);
        WebView web = (WebView) host.top().findViewById(R.id.fateforward_webview);
        assertEquals("http://file.app-host.example:8080/game/Plane/index.html", shadowOf(web).getLastLoadedUrl());
        // the page reports through its link; another game's score is not this game's
        WebViewClient page = shadowOf(web).getWebViewClient();
        // The client takes over both report links (returns true). The gameid 3 score of 900 must
        // not reach game 2's boards, which is checked below through :800*.
        assertTrue(page.shouldOverrideUrlLoading(web, "ggtalk://game/report?gameid=3&score=900"));
        assertTrue(page.shouldOverrideUrlLoading(web, "ggtalk://game/report?gameid=2&score=800"));
        // leaving while the score uploads asks first
        host.top().findViewById(R.id.titlebar_leftitem).performClick();
        host.step();
        assertTrue(host.texts().toString(), host.texts().contains(detail.getString(R.string.ScoreUploading)));
        // Choosing to wait keeps the web screen; the second back press afterwards reaches the
        // detail.
        Jobs.tap(host, detail.getString(R.string.WaitForUpload));
        Jobs.onScreen(host, FateForwardActivity.class);
        Jobs.tap(host, R.id.titlebar_leftitem);
        Jobs.onScreen(host, GameDetailActivity.class);
        // the score is on both boards, my row marked
        List<String> around = board(detail, R.id.gamedetail_listsurround);
        // The * comes from board's background check, so my row must carry the highlight color.
        assertTrue(around.toString(), around.toString().contains(":800*"));
        Jobs.tap(host, R.id.gamedetail_type_idols);
        // No one is followed in this test, so the idols board holds only me, ranked 1 with 800.
        assertEquals("[1:800*]", board(detail, R.id.gamedetail_listidols).toString());
    }

    @Test
    public void titleBarMenusAndQueuedNoticesDropDown() {
        Host host = Jobs.newUserOnMain();
        // The Find fragment's own title bar is used even though Find is not the selected tab, so
        // its view must already exist.
        View bar = FindFragment.getInstance().getView().findViewById(R.id.find_titlebarview);
        ListView menu = (ListView) bar.findViewById(R.id.titlebar_selectively_list);
        TextView title = (TextView) bar.findViewById(R.id.titlebar_title);
        // the title opens its menu; a tap on the dimmed screen closes it
        Jobs.later(host, 600);
        title.performClick();
        Jobs.later(host, 600);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The title menu offers exactly two choices.
        assertEquals(2, menu.getCount());
        bar.findViewById(R.id.titlebar_selectively_bg).performClick();
        Jobs.later(host, 600);
        assertEquals(View.GONE, menu.getVisibility());
        // a choice shows on the bar and closes the menu
        title.performClick();
        Jobs.later(host, 600);
        // Item 1 is the popularity sort, and its label is expected to replace the title.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        Jobs.later(host, 600);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(host.top().getString(R.string.ByPop), title.getText().toString());
        // system notices drop down one after the other
        ChatServer.pushSystemNotice(Jobs.meOnServer(), 10003, "有3个人赞了你的照片");
        ChatServer.pushSystemNotice(Jobs.meOnServer(), 20005, "小明");
        host.step();
        View banner = bar.findViewById(R.id.titlebar_selectively_notify);
        TextView note = (TextView) bar.findViewById(R.id.notify_title);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("有3个人赞了你的照片", note.getText().toString());
        // Each banner stays for about three seconds: 3100 ms passes the first notice, a second
        // 3100 ms passes the second. Then the banner goes INVISIBLE and the server's notice queue
        // is empty.
        Jobs.later(host, 3100);
        assertEquals("小明送了你一朵鲜花", note.getText().toString());
        Jobs.later(host, 3100);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(0, Jobs.meOnServer().sysNotices.size());
    }

    @Test
    public void badgesCountMessagesVisitorsCardsAndViews() {
        Jobs.otherUser();
        Host host = Jobs.newUserOnMain();
        Activity main = host.top();
        // today's G-Tinder cards wait on the Fate tab
        int cards = Jobs.me().getUserGtinder().getConcubineList().size() - 1;
        assertTrue(cards > 0);
        assertEquals("" + cards, badge(main, R.id.main_nav_img_meet));
        // null means the badge is hidden; see badge.
        assertEquals(null, badge(main, R.id.main_nav_img_self));
        // the radar on (as it starts), then a visitor and a fresh user while Find is hidden
        assertTrue(((GGTalkApplication) main.getApplication()).isOpenRadar());
        // Switching to Fate hides Find, so new visitors and fresh users add to its badge instead
        // of being seen.
        Jobs.tap(host, R.id.main_nav_meet);
        UserRecord other = Jobs.otherUser();
        ChatServer.pushVisitor(other, Jobs.meOnServer());
        host.step();
        assertEquals("1", badge(main, R.id.main_nav_img_find));
        ChatServer.pushFreshBeautyMan(Jobs.otherUser());
        host.step();
        assertEquals("2", badge(main, R.id.main_nav_img_find));
        // a message
        ChatServer.pushMessage(other, Jobs.meOnServer(), "你好");
        host.step();
        assertEquals("1", badge(main, R.id.main_nav_img_con));
        // the view counts when the main screen comes back
        openGame(host, 2);
        host.back();
        assertEquals("1", badge(main, R.id.main_nav_img_self));
    }

    @Test
    public void gTinderLikeOrPassByButtonAndSwipe() {
        // Four other users make at least four cards. Like, pass and swipe use three of them.
        for (int i = 0; i < 4; i++) {
            Jobs.otherUser();
        }
        Host host = Jobs.newUserOnMain();
        Activity tinder = openGame(host, 1);
        Gtinder gtinder = Jobs.me().getUserGtinder();
        List<User> cards = gtinder.getConcubineList();
        TextView left = (TextView) tinder.findViewById(R.id.tinder_time);
        int n = cards.size() - 1;
        assertTrue(n >= 4);
        assertEquals("" + n, left.getText().toString());
        // the first card's user liked me: liking back is a match, their chat opens
        ShadowGtinder.like(cards.get(0), Jobs.me());
        Jobs.tap(host, R.id.tinder_like);
        Jobs.later(host, 600);
        Jobs.onScreen(host, OtherActivity.class);
        // The profile opened after a match carries type 3 in its intent.
        assertEquals(3, host.top().getIntent().getIntExtra("type", 0));
        host.back();
        assertEquals("" + (n - 1), left.getText().toString());
        // no feeling by button, then a like by a swipe to the right
        Jobs.tap(host, R.id.tinder_nofeeling);
        Jobs.later(host, 600);
        assertEquals("" + (n - 2), left.getText().toString());
        ViewGroup stack = (ViewGroup) tinder.findViewById(R.id.tinder_stackview);
        // The top card is the stack's last child.
        View card = stack.getChildAt(stack.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        // A right swipe: down at x 50, then five moves of width/4 each, ending 1.25 widths right
        // of the start after 120 ms. For example, a width of 400 lifts at x 550.
        for (int i = 1; i <= 5; i++) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50 + i * card.getWidth() / 4, 100, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50 + 5 * card.getWidth() / 4, 100, 0));
        Jobs.later(host, 600);
        Jobs.onScreen(host, TinderActivity.class);
        assertEquals("" + (n - 3), left.getText().toString());
        // the liked list: the match
        Jobs.tap(host, R.id.titlebar_rightitem_txt);
        Jobs.onScreen(host, DataListActivity.class);
        assertEquals(1, ((ListView) host.top().findViewById(R.id.datalist_list)).getAdapter().getCount());
    }

    @Test
    public void gTinderOutOfCardsOffersCoinsThenFreeCoins() {
        Jobs.otherUser();
        Host host = Jobs.newUserOnMain();
        Activity tinder = openGame(host, 1);
        // i runs from size-1 down to 1, so the number of taps equals the card count and every card
        // is passed.
        for (int i = Jobs.me().getUserGtinder().getConcubineList().size() - 1; i > 0; i--) {
            Jobs.tap(host, R.id.tinder_nofeeling);
        }
        Jobs.later(host, 600);
        // past the last card: today's free cards are used, more cost G-coins
        Jobs.tap(host, R.id.tinder_like);
        assertTrue(host.texts().toString(), host.texts().contains(
                tinder.getString(R.string.GTExceed, tinder.getString(R.string.G_Tinder), 10)));
        // Accepting the paid option with too few G-coins leads to the balance dialog, whose
        // positive button opens the free-coins screen.
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        // too few G-coins: the way to free ones
        assertTrue(host.texts().toString(), host.texts().contains(tinder.getString(R.string.BalanceExceed, 10)));
        Jobs.dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        Jobs.onScreen(host, GFreeGetActivity.class);
    }

    /** The badge on a tab's icon, or null when hidden. */
    private static String badge(Activity main, int imgId) {
        // The BadgeView is the second child of the icon's parent. isShown is false when it or any
        // ancestor is hidden.
        BadgeView b = (BadgeView) ((ViewGroup) main.findViewById(imgId).getParent()).getChildAt(1);
        return b.isShown() ? b.getText().toString() : null;
    }

    /** From the main screen: the Fate tab, then the game on that row of the list (1 is the first). */
    private static Activity openGame(Host host, int row) {
        Jobs.tap(host, R.id.main_nav_meet);
        ListView list = (ListView) host.top().findViewById(R.id.fate_list);
        // Position and id are both row; a freshly built row serves as the clicked view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        host.step();
        // Row 1 is the G-Tinder entry and every other row a game detail. onScreen's result is the
        // Host, whose top is the opened screen.
        return Jobs.onScreen(host, row == 1 ? TinderActivity.class : GameDetailActivity.class).top();
    }

    /** A leaderboard's rows as rank:score, * marking my own row. */
    private static List<String> board(Activity detail, int listId) {
        ListView list = (ListView) detail.findViewById(listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The row container's background must be a ColorDrawable or the cast fails. The exact
            // color 0xfffdf9ef is what marks my row.
            int bg = ((ColorDrawable) row.findViewById(R.id.item_ranklist_container).getBackground()).getColor();
            // The format is rank text, a colon, the points, then * when marked. An unranked row
            // therefore starts with a bare colon.
            rows.add(((TextView) row.findViewById(R.id.item_ranklist_rank)).getText() + ":"
                    + ((TextView) row.findViewById(R.id.item_ranklist_point)).getText() + (bg == 0xfffdf9ef ? "*" : ""));
        }
        return rows;
    }

    /** The page of the pager a child shows (ViewPager keeps it in the child's LayoutParams). */
    private static int pagePosition(View child) {
        try {
            // position is a non-public field of ViewPager.LayoutParams, so it is read by
            // reflection.
            Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
            f.setAccessible(true);
            return f.getInt(child.getLayoutParams());
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access fails the test rather than returning a wrong page.
            throw new AssertionError(e);
        }
    }

    /** A fling over a list: up (-1) or down (1), then time for the bar's animation. */
    private static void fling(Host host, View v, int dir) {
        long t = SystemClock.uptimeMillis();
        // An up-fling starts low and a down-fling starts high, so both stay on the list. For dir
        // -1, the moves go 900→750→600→450→300 and the finger lifts at 300.
        float y = dir < 0 ? 900 : 100;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, y + dir * i * 150, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, y + dir * 600, 0));
        // One second of clock time lets the bar's show or hide animation finish.
        Jobs.later(host, 1000);
    }
}
