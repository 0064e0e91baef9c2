/*
 * Robolectric tests that drive the Personal tab and the screens reached from it, the way a user
 * would, and then check both the text on screen and the records the test server keeps (UserRecord,
 * PhotoRecord, FileServer files). Every test starts a fresh user through Jobs.newUserOnMain. Most
 * tests seed server data through ChatServer or FileServer, then act through the private helpers,
 * and finally assert on the views and on the records. Each helper that clicks calls
 * Jobs.later(host, 600) first and host.step() after. Views are always looked up on host.top(), the
 * dialog still showing, or the latest popup, so every helper acts on whatever is in front at that
 * moment.
 */
package com.ellenex.ggtalk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.Host;
import com.ellenex.ggtalk.Jobs;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.stub.ChatServer;
import com.ellenex.ggtalk.stub.FileServer;
import com.ellenex.ggtalk.stub.PhotoRecord;
import com.ellenex.ggtalk.stub.UserRecord;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.ui.login.LoginActivity;
import com.ellenex.ggtalk.ui.main.MainActivity;
import com.ellenex.ggtalk.ui.personal.AboutActivity;
import com.ellenex.ggtalk.ui.personal.AccountMgnActivity;
import com.ellenex.ggtalk.ui.personal.DataListActivity;
import com.ellenex.ggtalk.ui.personal.DataVoiceListActivity;
import com.ellenex.ggtalk.ui.personal.FeedbackActivity;
import com.ellenex.ggtalk.ui.personal.GChargeActivity;
import com.ellenex.ggtalk.ui.personal.MailChangeActivity;
import com.ellenex.ggtalk.ui.personal.SettingsActivity;
import com.ellenex.ggtalk.view.AlbumBaseView;
import com.ellenex.ggtalk.view.ErasableEditText;

import com.ellenex.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * The tests share static state: the test server's records, UserRecord.current(), and the
 * Robolectric lists of shown dialogs, popups and toasts. Each assertion on a toast reads only the
 * latest one, so a toast must be checked right after the action that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    /** A new user on the Personal tab. */
    private static Host onPersonal() {
        // Switches the bottom navigation to the self tab, the Personal tab.
        Host host = Jobs.newUserOnMain();
        Jobs.tap(host, R.id.main_nav_self);
        return host;
    }

    private static String str(int id, Object... args) {
        // Formats with the app's own resources, so the tests compare against the same text the
        // screens show in the active locale.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static String text(Host host, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // top screen has no view with this id.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** A view of the dialog on top (a DialogFragment's too; a closed progress dialog is passed over). */
    private static View dialogView(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the end of the list, the dialog shown last, and takes the first one still
        // showing. A dismissed dialog therefore never hides the one beneath it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i).findViewById(id);
            }
        }
        // Fails the test at once if every dialog shown so far has been closed.
        throw new AssertionError("no dialog shown");
    }

    /** Types into an ErasableEditText of the dialog on top and closes it with its title bar's back. */
    private static void editInDialog(Host host, int id, String value) {
        ((ErasableEditText) dialogView(id)).getEdit().setText(value);
        // Closing the dialog is what stores the value; editNicknameHeightWeightAgeRole finds the
        // nickname saved on the server only after this back click.
        Jobs.later(host, 600);
        dialogView(R.id.titlebar_leftitem).performClick();
        host.step();
    }

    /** Taps a choice of the popup shown: an item of its list, or a view with that text. */
    private static void popup(Host host, String text) {
        Jobs.later(host, 600);
        // Searches depth first through the latest popup's views and clicks the first match.
        if (!click(latestPopup().getContentView(), text)) {
            throw new AssertionError("no \"" + text + "\" in the popup");
        }
        host.step();
    }

    private static PopupWindow latestPopup() {
        // Only the popup shown most recently is searched, even if an earlier one is still open.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Turns the picker of the popup shown to an item and confirms it. */
    private static void pick(Host host, String item) {
        View root = latestPopup().getContentView();
        NumberPicker picker = (NumberPicker) root.findViewById(R.id.picker_numberpicker);
        // The item must equal one displayed value exactly. Its index is passed as the picker
        // value, so it lands on that item only when the picker's minimum value is 0. For example,
        // "180" at index 140 of a list starting at 40 gives value 140.
        picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(item));
        Jobs.later(host, 600);
        // The right item of the picker's bar confirms the choice, and the confirmation is what
        // applies it.
        root.findViewById(R.id.picker_rightitem).performClick();
        host.step();
    }

    private static boolean click(View v, String text) {
        // AdapterView is tested before ViewGroup because its rows are matched by
        // String.valueOf(getItem(i)) rather than by their child views, so text that shows only
        // inside a row's layout is not found here.
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    // getView(i, null, list) builds a new row that is not attached; i doubles as
                    // the position and the id.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return true;
                }
            }
        } else if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            v.performClick();
            return true;
        } else if (v instanceof ViewGroup) {
            // Children are tried in order, and the first child that holds a match ends the search.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps a cell of an album row on the Personal tab. */
    private static void albumCell(Host host, int album, int position) {
        Jobs.later(host, 600);
        // mRecyclerView is read directly from the AlbumBaseView.
        RecyclerView list = ((AlbumBaseView) host.top().findViewById(album)).mRecyclerView;
        // The RecyclerView binds view holders only after a measure and layout. Without them
        // findViewHolderForAdapterPosition gives null and the click below throws. A cell outside
        // the 1080 by 300 area also gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.step();
    }

    /** Waits for the image loader to show in v a bitmap (not its loading or failure image) other than not. */
    private static Bitmap loaded(Host host, ImageView v, Bitmap not) throws InterruptedException {
        // At most 300 rounds of 100 ms real sleep plus 100 ms of Jobs.later, so about 30 s of wall
        // time. The loop stops once v holds a bitmap that is not the same object as not. Passing
        // null accepts any bitmap.
        for (int i = 0; i < 300 && (bitmap(v) == null || bitmap(v) == not); i++) {
            Thread.sleep(100); // the image loader's threads
            Jobs.later(host, 100);
        }
        // Fails if the wait ran out before a different bitmap appeared.
        assertTrue(bitmap(v) != null && bitmap(v) != not);
        return bitmap(v);
    }

    private static Bitmap bitmap(ImageView v) {
        Drawable d = v.getDrawable();
        // A drawable created from a resource id, such as a loading or failure placeholder, counts
        // as no bitmap. Only a bitmap that was decoded or set directly is returned.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1 ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Taps a row of a list on the top screen, or (button not 0) the button it shows when slid open. */
    private static void row(Host host, int list, int position, int button) {
        Jobs.later(host, 600);
        ListView v = (ListView) host.top().findViewById(list);
        // The row is a newly built view, so a button can be clicked here without sliding the row
        // open on screen.
        View row = v.getAdapter().getView(position, null, v);
        if (button == 0) {
            v.performItemClick(row, position, position);
        } else {
            row.findViewById(button).performClick();
        }
        host.step();
    }

    /** The photo manager's buttons act on a touch. */
    private static void touch(Host host, int id) {
        Jobs.later(host, 600);
        // Sends only an ACTION_DOWN at (0, 0) with times 0; no ACTION_UP follows.
        dialogView(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        host.step();
    }

    private static int rows(Host host, int list) {
        // Counts the adapter's items, including rows that are not laid out on screen.
        return ((ListView) host.top().findViewById(list)).getAdapter().getCount();
    }

    /** The texts of a row of a list on the top screen, as "|one|two|". */
    private static String rowTexts(Host host, int list, int position) {
        ListView v = (ListView) host.top().findViewById(list);
        // For a row with the texts "偶像" and "hi" this gives "|偶像|hi|". Bars at both ends let
        // position() match a whole text as "|text|" and not part of a longer one.
        StringBuilder texts = new StringBuilder("|");
        collect(v.getAdapter().getView(position, null, v), texts);
        return texts.toString();
    }

    private static void collect(View v, StringBuilder texts) {
        if (v instanceof TextView) {
            // A TextView is a leaf here, and an EditText's content counts because EditText is a
            // TextView.
            texts.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** From the Personal tab to Settings (its title bar's right item). */
    private static void toSettings(Host host) {
        Jobs.later(host, 600);
        // titlebar_rightitem_txt is also used in other title bars, such as
        // addaccountmail_titlebar, so the search starts from personal_titlebar.
        host.top().findViewById(R.id.personal_titlebar).findViewById(R.id.titlebar_rightitem_txt).performClick();
        host.step();
        // Asserts that the click actually opened SettingsActivity.
        Jobs.onScreen(host, SettingsActivity.class);
    }

    /** The position of the row of a list on the top screen that shows this text; -1 if none. */
    /** How many chat broadcasts one message from another user to me gives. */
    private static int chatBroadcasts(Host host) {
        // A one-element array, because the anonymous receiver can only capture effectively final
        // locals.
        final int[] count = {0};
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // The receiver is registered only around a single pushed message. host.step() must run
        // between the push and the unregister, otherwise nothing delivered is counted. The tests
        // expect exactly 1 after logging in again or switching accounts.
        broadcasts.registerReceiver(counter, new IntentFilter("com.ellenex.ggtalk.ui.talk.ChatActivity"));
        ChatServer.pushMessage(Jobs.otherUser(), Jobs.meOnServer(), "你好");
        host.step();
        broadcasts.unregisterReceiver(counter);
        return count[0];
    }

    private static int position(Host host, int list, String text) {
        // rows() and rowTexts() rebuild the list's views on every pass, so each check sees the
        // adapter's current data.
        for (int i = 0; i < rows(host, list); i++) {
            if (rowTexts(host, list, i).contains("|" + text + "|")) {
                return i;
            }
        }
        // -1 when no row holds a TextView with exactly this text.
        return -1;
    }

    @Test
    public void ownProfileShowsAccountCountsAndVisitors() {
        Host host = onPersonal();
        UserRecord me = Jobs.meOnServer();
        UserRecord fan = Jobs.otherUser();
        // The follow and the visit arrive after the tab has been built, so switching to Find and
        // back is what makes the tab show them.
        ChatServer.pushFollow(fan, me, true);
        ChatServer.pushVisitor(fan, me);
        Jobs.tap(host, R.id.main_nav_find);
        Jobs.tap(host, R.id.main_nav_self);
        // The account is shown as "G" followed by its user id.
        Jobs.shown(host, "G" + me.userid);
        assertEquals("1\n" + str(R.string.Fans), text(host, R.id.personal_head_datafans));
        AlbumBaseView visitors = (AlbumBaseView) host.top().findViewById(R.id.personal_vistors);
        assertEquals(1, visitors.mRecyclerView.getAdapter().getItemCount());
        // The visitors album shows the count in album_text_msgnum as well as the one cell.
        assertEquals("1", ((TextView) visitors.findViewById(R.id.album_text_msgnum)).getText().toString());
    }

    @Test
    public void headPhotoAndAlbumPhotosShowAfterUpload() throws Exception {
        // The file server must be running before the tab loads head photos or the app uploads any.
        FileServer.start();
        Host host = onPersonal();
        UserRecord me = Jobs.meOnServer();
        ImageView head = (ImageView) host.top().findViewById(R.id.personal_head_photo);
        // This first wait accepts any bitmap. The default head it returns is kept, so the wait
        // after the upload can require a different one.
        Bitmap none = loaded(host, head, null); // the default head
        Jobs.tap(host, R.id.personal_head_photoroot);
        // The string resource is named Carera; its text is what the popup lists.
        popup(host, str(R.string.Carera));
        host.answerPhoto(); // the camera
        host.answerPhoto(); // the crop, then the upload
        assertNotNull(FileServer.file(me.profile.mainHeadPhoto.fileid));
        loaded(host, head, none); // the upload, from the file server
        // Adds a public album photo from the gallery, then a private one from the camera,
        // answering each request twice like the head photo.
        albumCell(host, R.id.personal_public_album, 1);
        popup(host, str(R.string.FromAlbum));
        host.answerPhoto(); // the gallery
        host.answerPhoto();
        albumCell(host, R.id.personal_private_album, 0);
        popup(host, str(R.string.Carera));
        host.answerPhoto();
        host.answerPhoto();
        // the head photo goes to the public album too
        assertEquals(2, me.publicAlbum.photos.size());
        assertSame(me.profile.mainHeadPhoto, me.publicAlbum.photos.get(0));
        assertEquals(1, me.privateAlbum.photos.size());
        for (PhotoRecord p : new PhotoRecord[] {me.publicAlbum.photos.get(1), me.privateAlbum.photos.get(0)}) {
            assertNotNull(FileServer.file(p.fileid));
        }
        // Each album title shows its photo count over 10.
        Jobs.shown(host, str(R.string.PublicAlbum) + "(2/10)");
        Jobs.shown(host, str(R.string.PrivateAlbum) + "(1/10)");
    }

    @Test
    public void managePhotosSetHeadAndDelete() throws Exception {
        FileServer.start();
        // No onPersonal here, so the photos below are on the server before the Personal tab is
        // first built.
        Host host = Jobs.newUserOnMain();
        UserRecord me = Jobs.meOnServer();
        for (int i = 0; i < 2; i++) {
            PhotoRecord p = new PhotoRecord();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // An 8 by 8 JPEG, enough for the image loader to decode.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
            p.fileid = FileServer.store(jpeg.toByteArray());
            me.publicAlbum.photos.add(p);
        }
        PhotoRecord second = me.publicAlbum.photos.get(1);
        Jobs.tap(host, R.id.main_nav_self);
        albumCell(host, R.id.personal_public_album, 1);
        // The manager opens on the tapped cell, the second of two photos, so its index reads
        // "2/2".
        assertEquals("2/2", ((TextView) dialogView(R.id.index_total)).getText().toString());
        touch(host, R.id.ll_sethead);
        assertSame(second, me.profile.mainHeadPhoto);
        assertEquals(str(R.string.updateHeadPhotoSuccess), ShadowToast.getTextOfLatestToast());
        // After setting the head, the same button shows the PortraitSetted text.
        assertEquals(str(R.string.PortraitSetted), ((TextView) dialogView(R.id.tv_sethead)).getText().toString());
        touch(host, R.id.ll_del);
        assertEquals(str(R.string.DelSucToast), ShadowToast.getTextOfLatestToast());
        assertEquals(1, me.publicAlbum.photos.size());
        assertFalse(me.publicAlbum.photos.contains(second));
        // The manager is closed with its title bar back, and only then does the tab show the
        // album's new count, 1/10.
        Jobs.later(host, 600);
        dialogView(R.id.titlebar_leftitem).performClick();
        host.step();
        Jobs.shown(host, str(R.string.PublicAlbum) + "(1/10)");
    }

    @Test
    public void editNicknameHeightWeightAgeRole() {
        Host host = onPersonal();
        Jobs.tap(host, R.id.personal_head_edit);
        Jobs.tap(host, R.id.infomodify_ll_name);
        editInDialog(host, R.id.singletext_content, "小明");
        Jobs.tap(host, R.id.infomodify_heightlayout);
        // Each picker row is opened by tapping its layout, then turned with pick(), which also
        // confirms.
        pick(host, "180");
        Jobs.tap(host, R.id.infomodify_ll_weight);
        pick(host, "65.5");
        Jobs.tap(host, R.id.infomodify_ll_age);
        pick(host, "25");
        Jobs.tap(host, R.id.infomodify_ll_role);
        pick(host, "0.5");
        assertEquals("小明", text(host, R.id.infomodify_tv_fname));
        assertEquals("180cm", text(host, R.id.infomodify_fheight));
        UserRecord me = Jobs.meOnServer();
        assertEquals("小明", me.profile.nickname);
        assertEquals(180, me.profile.height);
        // The picker shows "65.5", and the server stores 655, tenths of a kilogram.
        assertEquals(655, me.profile.weight);
        assertEquals(25, me.profile.age);
        // The role picker's "0.5" is stored as 3.
        assertEquals(3, me.profile.role);
        host.back();
        // Back on the Personal tab, the head info joins the role, the age with its unit, the
        // height and the weight, and ends with "65.5kg".
        String info = text(host, R.id.personal_head_info);
        assertTrue(info, info.startsWith("0.5") && info.contains("25" + str(R.string.AgeUnit))
                && info.contains("180cm") && info.endsWith("65.5kg"));
    }

    @Test
    public void editSignatureContactsJobAndPickers() {
        Host host = onPersonal();
        Jobs.tap(host, R.id.personalinfo_sign);
        // a paste past the 255 counted (a Chinese character counts 2) keeps the part that fits
        String sign = "今天天气不错" + new String(new char[243]).replace('\0', 'a');
        ((com.ellenex.ggtalk.view.MutlipleLimitEditText) dialogView(R.id.mutliplelimittext_content))
                .getEditText().setText(sign + "bbbbbbb");
        // The 6 Chinese characters count 12 and the 243 letters make 255, so all 7 trailing b are
        // dropped and the saved signature equals sign.
        Jobs.later(host, 600);
        // The signature dialog also saves on its title bar back, but its edit is a
        // MutlipleLimitEditText, so editInDialog does not fit it.
        dialogView(R.id.titlebar_leftitem).performClick();
        host.step();
        Jobs.tap(host, R.id.personalinfo_wechat);
        editInDialog(host, R.id.singletext_content, "wx_mine");
        Jobs.tap(host, R.id.personalinfo_weibo);
        editInDialog(host, R.id.singletext_content, "wb_mine");
        Jobs.tap(host, R.id.personalinfo_job);
        editInDialog(host, R.id.singletext_content, "教师");
        String[] cons = host.top().getResources().getStringArray(R.array.Constellations);
        Jobs.tap(host, R.id.personalinfo_constellation);
        // The fifth name, index 4, is stored as 5 in the profile.
        pick(host, cons[4]);
        Jobs.tap(host, R.id.personalinfo_single);
        pick(host, str(R.string.Single));
        Jobs.tap(host, R.id.personalinfo_marital);
        pick(host, str(R.string.Married));
        UserRecord me = Jobs.meOnServer();
        assertEquals(sign, me.profile.signature);
        assertEquals("wx_mine", me.profile.weixin);
        assertEquals("wb_mine", me.profile.weibo);
        assertEquals("教师", me.profile.job);
        assertEquals(5, me.profile.constellation);
        assertTrue(me.profile.single);
        assertTrue(me.profile.married);
        // Every stored value must also appear as text on the refreshed screen.
        for (String shown : new String[] {sign, "wx_mine", "wb_mine", "教师", cons[4],
                str(R.string.Single), str(R.string.Married)}) {
            Jobs.shown(host, shown);
        }
    }

    @Test
    public void characteristicsAtMostFourPerTab() {
        Host host = onPersonal();
        Jobs.tap(host, R.id.personal_character);
        // Five items of the first tab are tapped, then character_type_pers switches the grid to
        // the second tab, where item 2 is tapped.
        AdapterView<?> grid = (AdapterView<?>) dialogView(R.id.character_grid);
        for (int i = 0; i < 5; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        dialogView(R.id.character_type_pers).performClick();
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Jobs.later(host, 600);
        dialogView(R.id.titlebar_rightitem_txt).performClick();
        host.step();
        // four of the first tab (bits 0-3), one of the second (bit 20 + 2)
        assertEquals(0xFL | 1L << 22, Jobs.meOnServer().profile.characteristic);
        String[] shape = host.top().getResources().getStringArray(R.array.Profile_M);
        // The fourth chosen trait of the first tab is shown and the refused fifth is not.
        Jobs.shown(host, shape[3]);
        assertFalse(host.texts().contains(shape[4]));
    }

    @Test
    public void followAndFanListsAndVisitors() {
        Host host = onPersonal();
        UserRecord me = Jobs.meOnServer();
        UserRecord idol = Jobs.otherUser();
        UserRecord fan = Jobs.otherUser();
        idol.profile.nickname = "偶像";
        fan.profile.nickname = "粉丝甲";
        ChatServer.pushFollow(me, idol, true);
        ChatServer.pushFollow(fan, me, true);
        ChatServer.pushVisitor(fan, me);
        Jobs.tap(host, R.id.personal_head_datafollow);
        Jobs.onScreen(host, DataListActivity.class);
        assertTrue(rowTexts(host, R.id.datalist_list, 0).contains("偶像"));
        // Sliding the row's delete holder unfollows idol: the toast shows, the list empties and
        // the 8 bit of my relation to idol is cleared.
        row(host, R.id.datalist_list, 0, R.id.item_talklist_deleteholder);
        assertEquals(str(R.string.FollowedCancel), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(host, R.id.datalist_list));
        assertEquals(0, me.relationBits(idol.userid) & 8);
        host.back();
        Jobs.tap(host, R.id.personal_head_datafans);
        assertTrue(rowTexts(host, R.id.datalist_list, 0).contains("粉丝甲"));
        // A plain tap on a fan opens that user's page. The two backs then return to the Personal
        // tab.
        row(host, R.id.datalist_list, 0, 0);
        Jobs.onScreen(host, OtherActivity.class);
        host.back();
        host.back();
        albumCell(host, R.id.personal_vistors, 0);
        Jobs.onScreen(host, OtherActivity.class);
        Jobs.shown(host, "粉丝甲");
    }

    @Test
    public void userTopicsList() {
        // No onPersonal here, so the topic and the comment exist before the tab first counts them.
        Host host = Jobs.newUserOnMain();
        UserRecord me = Jobs.meOnServer();
        // The tag is made different on each run, so contains(tag) cannot match a topic left on the
        // server from an earlier test.
        String tag = "话题" + System.nanoTime() % 100000;
        assertTrue(ChatServer.pushTopic(Jobs.otherUser(), tag, "大家好", 0, 0));
        assertTrue(ChatServer.pushComment(me, tag, "我来说两句", false, null));
        Jobs.tap(host, R.id.main_nav_self);
        // My one comment on another user's topic gives the Voice count 1.
        assertEquals("1\n" + str(R.string.Voice), text(host, R.id.personal_head_datavoice));
        Jobs.tap(host, R.id.personal_head_datavoice);
        Jobs.onScreen(host, DataVoiceListActivity.class);
        assertTrue(rowTexts(host, R.id.datavoicelist_list, 0), rowTexts(host, R.id.datavoicelist_list, 0).contains(tag));
    }

    @Test
    public void settingsSwitchesKeepStateAndTakeEffect() {
        Host host = onPersonal();
        toSettings(host);
        GGTalkApplication app = (GGTalkApplication) host.top().getApplication();
        // sound, push and radar start on, auto-login off; each tap turns one over
        int[] ids = {R.id.settings_sound_switch, R.id.settings_push_switch, R.id.settings_radar_switch,
                R.id.settings_autologin_switch};
        for (int id : ids) {
            assertEquals(id != R.id.settings_autologin_switch, host.top().findViewById(id).isSelected());
            Jobs.tap(host, id);
        }
        Jobs.dialogButton(host, android.app.AlertDialog.BUTTON_POSITIVE); // AutoLoginTips
        assertFalse(app.isPlayAudio());
        assertFalse(app.isPush());
        // Turning push off leaves the server's device token for me empty.
        assertEquals("", Jobs.meOnServer().deviceToken);
        assertFalse(app.isOpenRadar());
        assertTrue(SharedPreferencesUtil.newLoginPreInstance(app).isAutoLogin());
        host.back();
        // Settings is reopened, so the switches are read back from stored state: all four are now
        // the reverse of their start.
        toSettings(host);
        for (int id : ids) {
            assertEquals(id == R.id.settings_autologin_switch, host.top().findViewById(id).isSelected());
        }
    }

    @Test
    public void settingsClearCacheAboutFeedbackAndLogOut() throws Exception {
        Host host = onPersonal();
        String mail = Jobs.meOnServer().name;
        toSettings(host);
        // A file made in the external cache so the clean can be seen to delete it.
        java.io.File cached = new java.io.File(host.top().getExternalCacheDir(), "old.jpg");
        assertTrue(cached.createNewFile());
        Jobs.tap(host, R.id.settings_clean);
        Jobs.dialogButton(host, android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(str(R.string.ClearCacheSucceed), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        Jobs.tap(host, R.id.weliner);
        Jobs.onScreen(host, AboutActivity.class);
        // The About screen pages through 5 pages.
        assertEquals(5, ((android.support.v4.view.ViewPager) host.top().findViewById(R.id.aboutus_viewpager))
                .getAdapter().getCount());
        host.back();
        Jobs.tap(host, R.id.feedbackliner);
        Jobs.onScreen(host, FeedbackActivity.class);
        Jobs.type(host, R.id.feedback_edt, "希望增加夜间模式");
        Jobs.tap(host, R.id.feedback_send);
        String sent = rowTexts(host, R.id.feedback_list, 0);
        // The sent feedback row starts with the "my review" label followed by a colon, then holds
        // the typed text as its own TextView.
        assertTrue(sent, sent.startsWith("|" + str(R.string.umeng_fb_myreview) + ":|") && sent.contains("|希望增加夜间模式|"));
        host.back();
        Jobs.tap(host, R.id.btn_quit);
        Jobs.onScreen(host, LoginActivity.class);
        // Quitting leaves no current user.
        assertEquals(null, UserRecord.current());
        // and in again: the login screen asks the last account's pattern
        Jobs.pattern(host, R.id.hasaccount_pwdview, Jobs.PWD);
        Jobs.onScreen(host, MainActivity.class);
        assertEquals(mail, UserRecord.current().name);
        // After logging in again, one pushed message gives exactly one chat broadcast.
        assertEquals(1, chatBroadcasts(host));
    }

    @Test
    public void accountsListAddSwitchDelete() {
        Host host = onPersonal();
        UserRecord me = Jobs.meOnServer();
        UserRecord other = Jobs.otherUser();
        toSettings(host);
        Jobs.tap(host, R.id.settings_accountmanage);
        Jobs.onScreen(host, AccountMgnActivity.class);
        int list = R.id.accountmanager_list;
        // Positions are looked up again before each row action, since adding, switching and
        // deleting may move rows.
        assertTrue(position(host, list, me.name) >= 0);
        Jobs.tap(host, R.id.accountmanager_text_addaccount);
        Jobs.type(host, R.id.addaccountmail_account, other.name);
        Jobs.later(host, 600);
        // This right item is looked up inside addaccountmail_titlebar, one of several title bars
        // that share the id.
        host.top().findViewById(R.id.addaccountmail_titlebar).findViewById(R.id.titlebar_rightitem_txt).performClick();
        host.step();
        Jobs.pattern(host, R.id.frag_inputpwd_pwdview, Jobs.PWD);
        Jobs.onScreen(host, AccountMgnActivity.class);
        assertTrue(position(host, list, other.name) >= 0);
        // Adding an account also logs it in.
        assertSame(other, UserRecord.current());
        assertEquals(1, chatBroadcasts(host));
        // Tapping my own row switches the current account back to me.
        row(host, list, position(host, list, me.name), 0);
        assertSame(me, UserRecord.current());
        row(host, list, position(host, list, other.name), R.id.item_talklist_deleteholder);
        assertEquals(-1, position(host, list, other.name));
        row(host, list, position(host, list, me.name), R.id.item_talklist_deleteholder);
        // Deleting the account that is logged in is refused with this literal toast, and its row
        // stays.
        assertEquals("当前登录账号不能删除", ShadowToast.getTextOfLatestToast());
        assertTrue(position(host, list, me.name) >= 0);
    }

    @Test
    public void changePatternPasswordAndEmail() {
        Host host = onPersonal();
        UserRecord me = Jobs.meOnServer();
        UserRecord other = Jobs.otherUser();
        toSettings(host);
        Jobs.tap(host, R.id.pwdliner);
        // The current pattern is entered first, then the new one twice.
        Jobs.pattern(host, R.id.pwdmodify_pwdview, Jobs.PWD);
        Jobs.pattern(host, R.id.pwdmodify_pwdview, "654321");
        Jobs.pattern(host, R.id.pwdmodify_pwdview, "654321");
        assertEquals(str(R.string.PSWChangedToast), ShadowToast.getTextOfLatestToast());
        assertEquals("654321", me.pwd);
        Jobs.onScreen(host, SettingsActivity.class);
        Jobs.tap(host, R.id.emailliner);
        // Changing the email first asks for the pattern, now the new one.
        Jobs.pattern(host, R.id.pwdmodify_pwdview, "654321");
        Jobs.onScreen(host, MailChangeActivity.class);
        String email = me.profile.email;
        Jobs.type(host, R.id.accountchange_account, other.name);
        Jobs.tap(host, R.id.titlebar_rightitem_txt);
        // A mail already taken by another account is refused, and the profile keeps its email.
        Jobs.shown(host, str(R.string.MailBoxOccupied));
        assertEquals(email, me.profile.email);
        String mail = Jobs.newMail();
        Jobs.type(host, R.id.accountchange_account, mail);
        Jobs.tap(host, R.id.titlebar_rightitem_txt);
        assertEquals(str(R.string.EmailChangedToast), ShadowToast.getTextOfLatestToast());
        // A free mail becomes the account's login name.
        assertEquals(mail, me.name);
    }

    @Test
    public void blackListAndShareListRemove() {
        Host host = onPersonal();
        UserRecord me = Jobs.meOnServer();
        UserRecord banned = Jobs.otherUser();
        UserRecord shared = Jobs.otherUser();
        banned.profile.nickname = "被拉黑的";
        shared.profile.nickname = "分享给的";
        ChatServer.pushBlackList(me, banned, true);
        // I asked to exchange private albums; the other agreed
        ChatServer.pushShareAnswer(shared, me, ChatServer.pushShareRequest(me, shared).twin, true);
        toSettings(host);
        // Settings shows each list's size over 128.
        assertEquals("1/128", text(host, R.id.settings_blacklist_size));
        assertEquals("1/128", text(host, R.id.settings_share_size));
        Jobs.tap(host, R.id.settings_blacklist);
        assertTrue(rowTexts(host, R.id.blistorpsharing_list, 0).contains("被拉黑的"));
        row(host, R.id.blistorpsharing_list, 0, R.id.item_talklist_deleteholder);
        assertEquals(str(R.string.UnBanSucceed), ShadowToast.getTextOfLatestToast());
        // Unbanning clears the 32 bit of my relation to banned.
        assertEquals(0, me.relationBits(banned.userid) & 32);
        host.back();
        Jobs.tap(host, R.id.settings_share);
        assertTrue(rowTexts(host, R.id.blistorpsharing_list, 0).contains("分享给的"));
        row(host, R.id.blistorpsharing_list, 0, R.id.item_talklist_deleteholder);
        assertEquals(str(R.string.BreakShareSucceed), ShadowToast.getTextOfLatestToast());
        // Breaking the share clears the 16 bit of my relation to shared.
        assertEquals(0, me.relationBits(shared.userid) & 16);
        host.back();
        // Back on Settings, both sizes read 0/128.
        assertEquals("0/128", text(host, R.id.settings_blacklist_size));
        assertEquals("0/128", text(host, R.id.settings_share_size));
    }

    @Test
    public void rechargeListsServerProductsAndAnswersUnpaid() {
        Host host = onPersonal();
        UserRecord me = Jobs.meOnServer();
        toSettings(host);
        Jobs.tap(host, R.id.chargeliner);
        Jobs.onScreen(host, GChargeActivity.class);
        // The recharge list has the server's 3 products, the first being 60 G coins.
        assertEquals(3, rows(host, R.id.gcharge_list));
        assertTrue(rowTexts(host, R.id.gcharge_list, 0).contains("|60G币|"));
        int coins = me.gcoins;
        row(host, R.id.gcharge_list, 0, 0);
        // Choosing Alipay on a product that is never paid gives the unpaid toast, and my G coins
        // stay as they were.
        Jobs.tap(host, str(R.string.GChargeAlipay));
        assertEquals(str(R.string.GChargeUnpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(coins, me.gcoins);
    }
}
