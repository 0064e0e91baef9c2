/*
 * Drives the app's Voice screens end to end under Robolectric, the way a user would: each test
 * seeds topics and comments through ChatServer, opens the Voice tab as a new user, and checks what
 * the lists and screens show after taps, drags, typing and recordings. The static helpers below do
 * the user's work: tag and title name topics; search, openTopic, tapRow and tapText move between
 * screens; record, pull and drag feed timed touch events; rowWith and row find rows by scrolling.
 * Time is moved on through Host.step, Jobs.later or the main looper, and each step waits for that
 * before reading the views. DeviceGeocoder replaces Geocoder so that the address set by place is
 * found for nearby coordinates.
 */
package com.ellenex.ggtalk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.Host;
import com.ellenex.ggtalk.Jobs;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.stub.AudioRecord;
import com.ellenex.ggtalk.stub.ChatServer;
import com.ellenex.ggtalk.stub.FileServer;
import com.ellenex.ggtalk.stub.UserRecord;
import com.ellenex.ggtalk.ui.personal.DataVoiceListActivity;
import com.ellenex.ggtalk.ui.voice.ChildCommentActivity;
import com.ellenex.ggtalk.ui.voice.CreateChildCommentActivity;
import com.ellenex.ggtalk.ui.voice.CreateCommentActivity;
import com.ellenex.ggtalk.ui.voice.CreateVoiceActivity;
import com.ellenex.ggtalk.ui.voice.SearchVoiceActivity;
import com.ellenex.ggtalk.ui.voice.VoiceCallMeActivity;
import com.ellenex.ggtalk.ui.voice.VoiceDetailActivity;
import com.ellenex.ggtalk.ui.voice.VoiceMyActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Native graphics, as on a device: the legacy decoder makes a picture of any file, an empty one too. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceJobsTest.DeviceGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceJobsTest {

    /**
     * Topics at (0, 0) and at Shanghai coordinates both show in the hot list, but only the located
     * one shows in the nearby list. A topic pushed after the lists have loaded stays hidden in
     * each list until that list is pulled. Row 0 of the hot list is the entry that search() taps
     * to reach the search screen, so topic rows are checked as > 0.
     */
    @Test
    public void hotAndNearbyListsRefreshByPulling() throws Exception {
        UserRecord other = Jobs.otherUser();
        String street = tag("街"), river = tag("江"), bridge = tag("桥");
        ChatServer.pushTopic(other, street, "街角咖啡", 0, 0);
        ChatServer.pushTopic(other, river, "江边夜跑", 31.2, 121.5);
        Host host = voiceTab();
        // The hot list loaded when the tab opened, so both topics pushed beforehand are there.
        assertTrue(rowWith(host, R.id.voice_listhot, title(street)) > 0);
        assertTrue(rowWith(host, R.id.voice_listhot, title(river)) > 0);
        Jobs.tap(host, R.id.titlebar_voice_type_right);
        assertTrue(rowWith(host, R.id.voice_listaround, title(river)) > 0);
        assertEquals(-1, rowWith(host, R.id.voice_listaround, title(street)));

        ChatServer.pushTopic(other, bridge, "桥上看风景", 31.3, 121.4);
        // The nearby list keeps what it loaded and does not see the server's new topic until
        // pulled.
        assertEquals(-1, rowWith(host, R.id.voice_listaround, title(bridge)));
        pull(host, R.id.voice_swipearound);
        assertTrue(rowWith(host, R.id.voice_listaround, title(bridge)) > 0);
        Jobs.tap(host, R.id.titlebar_voice_type_left);
        // Refreshing the nearby list left the hot list unchanged; only its own pull brings the new
        // topic in.
        assertEquals(-1, rowWith(host, R.id.voice_listhot, title(bridge)));
        pull(host, R.id.voice_swipehot);
        assertTrue(rowWith(host, R.id.voice_listhot, title(bridge)) > 0);
    }

    /**
     * Posts a topic from the empty search result for a new tag, first with no content to get the
     * empty-content toast, then with words, a gallery picture, a 3 s recording and the place. It
     * then checks the detail screen, the search screen and both lists. A second topic with words
     * only checks that dragging the anonymous switch leaves the poster's nickname showing.
     */
    @Test
    public void postTopicWithWordsPictureVoiceAndPlace() throws Exception {
        String tag = tag("秋");
        Host host = voiceTab();
        // The nickname is set on the server record so the second post can be checked for it by
        // name.
        Jobs.meOnServer().profile.nickname = "秋生";
        search(host, tag);
        Jobs.tap(host, R.id.searchvoice_empty_create);
        Jobs.onScreen(host, CreateVoiceActivity.class);
        // Tapping OK with nothing written must not leave the screen; only the toast is checked.
        Jobs.tap(host, R.id.popup_createspeak_ok);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        write(host, R.id.popup_createspeak_content, "落叶满地");
        Jobs.tap(host, R.id.popup_createspeak_addpicroot);
        choose(host, "从相册选择");
        host.answerPhoto();
        // Held for 3 s the screen shows 3''; the detail screen later shows the same recording as
        // /00:03.
        record(host, 3);
        // Must come before tapping the location item, so that the fix and the address are there
        // when the app asks for them.
        place(31.23, 121.47);
        Jobs.tap(host, R.id.popup_createspeak_locroot);
        Jobs.tap(host, R.id.titlebar_rightitem_txt);
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList(tag, "落叶满地", "3''", "上海市黄浦区南京东路")));
        Jobs.tap(host, R.id.popup_createspeak_ok);
        waitFor(host, VoiceDetailActivity.class);
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList(title(tag), "落叶满地", "/00:03", "上海市黄浦区南京东路")));
        // Position 1 of the detail list is read as the new post's entry; its single image URL must
        // carry a fid query parameter that begins with f.
        TopicCommentInfo post = (TopicCommentInfo) ((ListView) host.top().findViewById(R.id.voicedetail_list)).getItemAtPosition(1);
        assertEquals(1, post.getImages().size());
        assertTrue(post.getImages().get(0).getImgurl(), post.getImages().get(0).getImgurl().contains("fid=f"));
        assertTrue(host.top().findViewById(R.id.voice_detail_mediaroot).isShown());

        host.back();
        Jobs.onScreen(host, SearchVoiceActivity.class);
        // Back from the detail screen lands on the search screen, whose header now names the tag.
        assertTrue(host.texts().toString(), host.texts().contains("关于\"" + tag + "\"的声音"));
        host.back();
        pull(host, R.id.voice_swipehot);
        assertTrue(rowWith(host, R.id.voice_listhot, "落叶满地") > 0);
        Jobs.tap(host, R.id.titlebar_voice_type_right);
        pull(host, R.id.voice_swipearound);
        assertTrue(rowWith(host, R.id.voice_listaround, "落叶满地") > 0);

        // words alone; a topic's anonymous switch is off and takes no finger, so it shows its poster
        String snow = tag("雪");
        Jobs.tap(host, R.id.titlebar_voice_type_left);
        search(host, snow);
        Jobs.tap(host, R.id.searchvoice_empty_create);
        write(host, R.id.popup_createspeak_content, "初雪");
        View anony = host.top().findViewById(R.id.popup_createspeak_switchanony);
        // A slow drag is used instead of a tap; the assertion below expects the switch to stay off
        // after it.
        drag(anony, 5, 5);
        host.step();
        Jobs.tap(host, R.id.popup_createspeak_ok);
        waitFor(host, VoiceDetailActivity.class);
        List<String> shown = texts(row(host, R.id.voicedetail_list, "初雪"));
        assertTrue(shown.toString(), shown.contains("秋生") && !shown.contains("匿名用户"));
        host.back();
        host.back();
        pull(host, R.id.voice_swipehot);
        assertTrue(rowWith(host, R.id.voice_listhot, "初雪") > 0);
    }

    /**
     * Takes the picture with the camera and checks that the uploaded file decodes to the same size
     * and nearly the same colour as the file the camera wrote. The URI the app passed in
     * EXTRA_OUTPUT is read from the last outgoing intent kept in host.outside.
     */
    @Test
    public void postTopicWithPictureFromCamera() throws Exception {
        Host host = voiceTab();
        search(host, tag("湖"));
        Jobs.tap(host, R.id.searchvoice_empty_create);
        write(host, R.id.popup_createspeak_content, "湖面");
        Jobs.tap(host, R.id.popup_createspeak_addpicroot);
        choose(host, "拍照");
        Uri shot = host.outside.get(host.outside.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        host.answerPhoto();
        Jobs.tap(host, R.id.popup_createspeak_ok);
        waitFor(host, VoiceDetailActivity.class); // not the retry dialog
        // The camera's file is read back through the content resolver from the same URI, so both
        // sides are decoded the same way.
        Bitmap taken = BitmapFactory.decodeStream(host.top().getContentResolver().openInputStream(shot));
        TopicCommentInfo post = (TopicCommentInfo) ((ListView) host.top().findViewById(R.id.voicedetail_list)).getItemAtPosition(1);
        // The fid query parameter of the posted image URL is the key under which FileServer kept
        // the uploaded bytes.
        byte[] sent = FileServer.file(Uri.parse(post.getImages().get(0).getImgurl()).getQueryParameter("fid"));
        Bitmap up = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(taken.getWidth() + "x" + taken.getHeight(), up.getWidth() + "x" + up.getHeight());
        // One pixel is compared with a tolerance on the summed RGB differences. For example,
        // channel differences of 3, 4 and 4 add up to 11 and pass, while 4, 4 and 4 add up to 12
        // and fail. The upload may be re-encoded, so the bytes themselves are not compared.
        int a = taken.getPixel(32, 24), b = up.getPixel(32, 24);
        assertTrue(Integer.toHexString(a) + " " + Integer.toHexString(b), Math.abs(Color.red(a) - Color.red(b))
                + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 12);
    }

    /**
     * Eleven comments plus the topic's own words make 12 entries. The first page shows 10, and the
     * count 12 appears in the header. Scrolling to the end loads the last two, among them the
     * topic's own text.
     */
    @Test
    public void openTopicShowsItsWordsAndCommentsPageByPage() throws Exception {
        UserRecord poster = Jobs.otherUser(), fan = Jobs.otherUser();
        String tag = tag("山");
        ChatServer.pushTopic(poster, tag, "山顶日出", 0, 0);
        for (int i = 1; i <= 11; i++) {
            ChatServer.pushComment(fan, tag, "第" + i + "条", false, null);
        }
        Host host = voiceTab();
        openTopic(host, tag);
        ListView list = (ListView) host.top().findViewById(R.id.voicedetail_list);
        // The adapter holds two rows that are not entries, so count - 2 is the number of entries
        // loaded.
        assertEquals(10, list.getAdapter().getCount() - 2);
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList(title(tag), "12", "第11条")));
        // The topic's own words come after the first page of comments, so they are not loaded yet.
        assertEquals(-1, rowWith(host, R.id.voicedetail_list, "山顶日出"));
        scrollToEnd(host, list);
        assertEquals(12, list.getAdapter().getCount() - 2);
        assertTrue(rowWith(host, R.id.voicedetail_list, "山顶日出") > 0);
    }

    /**
     * Comments on a topic with words, a 2 s recording and the anonymous switch on. It then opens
     * that comment's thread and replies to it. The reply is addressed to the anonymous name and
     * also shows back on the topic's list.
     */
    @Test
    public void commentWithVoiceAnonymouslyThenReplyInItsThread() throws Exception {
        String tag = tag("湖");
        ChatServer.pushTopic(Jobs.otherUser(), tag, "湖边散步", 0, 0);
        Host host = voiceTab();
        openTopic(host, tag);
        Jobs.tap(host, R.id.titlebar_rightitem_txt);
        Jobs.onScreen(host, CreateCommentActivity.class);
        write(host, R.id.popup_createspeak_content, "风好大");
        record(host, 2);
        // Unlike the drag in postTopicWithWordsPictureVoiceAndPlace, a tap turns the switch on, so
        // the row shows the anonymous name.
        Jobs.tap(host, R.id.popup_createspeak_switchanony);
        Jobs.tap(host, R.id.popup_createspeak_ok);
        waitFor(host, VoiceDetailActivity.class);
        View mine = row(host, R.id.voicedetail_list, "风好大");
        assertTrue(texts(mine).toString(), texts(mine).containsAll(Arrays.asList("匿名用户", "/00:02")));

        tapRow(host, R.id.voicedetail_list, rowWith(host, R.id.voicedetail_list, "风好大"));
        Jobs.onScreen(host, ChildCommentActivity.class);
        Jobs.tap(host, R.id.titlebar_rightitem_txt);
        Jobs.onScreen(host, CreateChildCommentActivity.class);
        // The reply screen prefills its addressee as @ plus the shown name, here the anonymous
        // one.
        assertTrue(host.texts().toString(), host.texts().contains("@匿名用户"));
        write(host, R.id.popup_createspeak_content, "同感");
        Jobs.tap(host, R.id.popup_createspeak_ok);
        waitFor(host, ChildCommentActivity.class);
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("风好大", "回复@匿名用户: 同感")));
        host.back();
        assertTrue(rowWith(host, R.id.voicedetail_list, "回复@匿名用户: 同感") > 0);
    }

    /**
     * Plays a stored 2 s AMR clip from its hot list cell, then from the topic's player, and
     * finally plays the user's own 2 s recording on the comment screen. Each time it checks that
     * the playing state starts and then ends after longer than the clip.
     */
    @Test
    public void playVoicesInTheListAndTopicAndOwnRecording() throws Exception {
        FileServer.start();
        String tag = tag("歌");
        ChatServer.pushTopic(Jobs.otherUser(), tag, "唱首歌", 0, 0);
        AudioRecord song = new AudioRecord();
        // FileServer.start() must run before store, and the returned key is what the comment's
        // audio record points to.
        song.fileId = FileServer.store(amr(2));
        song.duration = 2;
        ChatServer.pushComment(Jobs.otherUser(), tag, "听我唱", false, song);
        Host host = voiceTab();
        // A hot list cell can use either of two layouts, and a normal row holds two topics, so the
        // first sound id present in the cell is used.
        part(host, "听我唱", R.id.voice_hot_img_sound, R.id.voice_normal_img_sound1, R.id.voice_normal_img_sound2).performClick();
        host.step();
        // Playing waits on a download, so up to 600 rounds of a 50 ms real sleep plus a step run
        // until the animation starts.
        for (int i = 0; i < 600 && !flipper(host, "听我唱").isFlipping(); i++) {
            Thread.sleep(50);
            host.step();
        }
        assertTrue(flipper(host, "听我唱").isFlipping());
        // 2500 ms is longer than the 2 s clip, so the animation must have stopped by then.
        Jobs.later(host, 2500);
        assertFalse(flipper(host, "听我唱").isFlipping());

        openTopic(host, tag);
        View play = row(host, R.id.voicedetail_list, "听我唱").findViewById(R.id.voice_player_play);
        play.performClick();
        host.step();
        // The row is looked up again after the step, because the list may have rebuilt the row
        // view.
        assertTrue(row(host, R.id.voicedetail_list, "听我唱").findViewById(R.id.voice_player_play).isSelected());
        Jobs.later(host, 2500);
        assertFalse(row(host, R.id.voicedetail_list, "听我唱").findViewById(R.id.voice_player_play).isSelected());

        Jobs.tap(host, R.id.titlebar_rightitem_txt);
        record(host, 2);
        Jobs.tap(host, R.id.popup_createspeak_img_voice);
        ViewFlipper icon = (ViewFlipper) host.top().findViewById(R.id.popup_createspeak_flipper_voiceicon);
        assertTrue(icon.isFlipping());
        // 3500 ms covers the recording, which record held for 2.5 s in all.
        Jobs.later(host, 3500);
        assertFalse(icon.isFlipping());
    }

    /**
     * Tapping the first suggested tag on the search screen runs a search for that word. Typing
     * words from a topic's text then finds the topic, whose tag opens it.
     */
    @Test
    public void searchTopicsByTagAndByWord() throws Exception {
        String tag = tag("银杏");
        ChatServer.pushTopic(Jobs.otherUser(), tag, "银杏大道一片金黄", 0, 0);
        Host host = voiceTab();
        tapRow(host, R.id.voice_listhot, 0);
        Jobs.onScreen(host, SearchVoiceActivity.class);
        // The first child of the tag view is taken as a TextView whose text is the searched word.
        TextView first = (TextView) ((ViewGroup) host.top().findViewById(R.id.searchvoice_tagview)).getChildAt(0);
        String word = first.getText().toString();
        Jobs.later(host, 600);
        first.performClick();
        host.step();
        assertTrue(host.texts().toString(), host.texts().contains("关于\"" + word + "\"的声音"));
        // >= 0 here because the results list has no leading row, unlike the hot list.
        assertTrue(rowWith(host, R.id.searchvoice_data_list, title(word)) >= 0);

        Jobs.type(host, R.id.searchvoice_edt, "银杏大道");
        Jobs.tap(host, R.id.searchvoice_search);
        tapText(host, row(host, R.id.searchvoice_data_list, title(tag)), title(tag));
        Jobs.onScreen(host, VoiceDetailActivity.class);
        assertTrue(host.texts().contains("银杏大道一片金黄"));
    }

    /**
     * Collects a topic from search results, collects the topics that the my-list screen then
     * offers, and un-collects one from the collect list. It opens the user's own topic, whose
     * badge is shown because a comment arrived after the tab loaded, and finds that comment under
     * the call-me screen.
     */
    @Test
    public void collectTopicsAndTheRecommendedOnesAndSeeMyListsAndAtMe() throws Exception {
        UserRecord other = Jobs.otherUser();
        String cat = tag("猫"), dog = tag("狗"), mine = tag("我");
        ChatServer.pushTopic(other, cat, "猫咪晒太阳", 0, 0);
        ChatServer.pushTopic(other, dog, "狗狗追球", 0, 0);
        for (int i = 0; i < 30; i++) {
            ChatServer.pushComment(other, dog, "汪" + i, false, null);
        }
        Host host = voiceTab();
        // Pushed after the tab opened, so the comment on it counts as new for the badge checked
        // below.
        ChatServer.pushTopic(Jobs.meOnServer(), mine, "我的小窝", 0, 0);
        ChatServer.pushComment(other, mine, "沙发", false, null);
        search(host, cat);
        // The collect button and the collected label sit in the same row, so the row is looked up
        // again to read the new label.
        tapText(host, row(host, R.id.searchvoice_data_list, title(cat)), "收藏");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(row(host, R.id.searchvoice_data_list, title(cat))).contains("已收藏"));
        host.back();

        Jobs.tap(host, R.id.titlebar_voice_my);
        Jobs.onScreen(host, VoiceMyActivity.class);
        tapText(host, row(host, R.id.voice_my_listcomment, "我的小窝"), "收藏");
        // Collecting on the my-list screen brings up a screen that lists the dog topic, which has
        // 30 comments. Its collect-all button adds that topic, and cancel closes the screen.
        assertTrue(host.texts().toString(), host.texts().contains(title(dog)));
        Jobs.tap(host, "全部收藏");
        Jobs.tap(host, "取消");
        Jobs.tap(host, R.id.titlebar_voice_type_right);
        for (String t : new String[] {cat, dog, mine}) {
            assertTrue(t, rowWith(host, R.id.voice_my_listcollect, title(t)) >= 0);
        }
        tapText(host, row(host, R.id.voice_my_listcollect, title(cat)), "取消收藏");
        // Un-collecting removes the row at once, with no pull needed.
        assertEquals(-1, rowWith(host, R.id.voice_my_listcollect, title(cat)));

        Jobs.tap(host, R.id.titlebar_voice_type_left);
        tapRow(host, R.id.voice_my_listcomment, rowWith(host, R.id.voice_my_listcomment, "我的小窝"));
        Jobs.onScreen(host, ChildCommentActivity.class);
        host.back();
        tapText(host, row(host, R.id.voice_my_listcomment, "我的小窝"), title(mine));
        Jobs.onScreen(host, VoiceDetailActivity.class);
        assertTrue(host.top().findViewById(R.id.voicedetail_head_img_badge).isShown());
        Jobs.tap(host, R.id.voicedetail_head_callme);
        Jobs.onScreen(host, VoiceCallMeActivity.class);
        assertTrue(rowWith(host, R.id.voice_callme_list, "沙发") > 0);
    }

    /**
     * Runs the flower and more-menu actions. The user's own topic refuses a flower but can be
     * pinned. A fan's comment, reached through the fan's profile and voice list, takes a flower,
     * after which the sender shows as its only fan. Reporting, blocking and deleting then each
     * run, and deleting removes the row.
     */
    @Test
    public void sendFlowerToACommentAndUseItsMoreMenu() throws Exception {
        UserRecord fan = Jobs.otherUser();
        fan.profile.nickname = "小美";
        String tag = tag("花");
        // The host is made first so the topic can belong to this user before the Voice tab loads.
        Host host = Jobs.newUserOnMain();
        Jobs.meOnServer().profile.nickname = "花匠";
        ChatServer.pushTopic(Jobs.meOnServer(), tag, "我的花园", 0, 0);
        ChatServer.pushComment(fan, tag, "真漂亮", false, null);
        voiceTab(host);
        Jobs.tap(host, R.id.titlebar_voice_my);
        View own = row(host, R.id.voice_my_listcomment, "我的花园");
        own.findViewById(R.id.voice_detail_text_flower).performClick();
        assertEquals("不能给自己送花", ShadowToast.getTextOfLatestToast());
        more(host, own, "置顶");
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        host.back();

        openTopic(host, tag);
        row(host, R.id.voicedetail_list, "真漂亮").findViewById(R.id.voice_detail_headphoto).performClick();
        host.step();
        Jobs.onScreen(host, OtherActivity.class);
        Jobs.tap(host, R.id.other_head_datavoice);
        Jobs.onScreen(host, DataVoiceListActivity.class);
        // With null text, tapText taps the flower view by id rather than by a shown word.
        tapText(host, row(host, R.id.datavoicelist_list, "真漂亮"), null, R.id.voice_detail_text_flower);
        Jobs.tap(host, "送花");
        assertEquals("送花成功", ShadowToast.getTextOfLatestToast());
        RecyclerView fans = (RecyclerView) row(host, R.id.datavoicelist_list, "真漂亮").findViewById(R.id.voice_detail_recycler_fans);
        assertTrue(fans.isShown());
        assertEquals(1, fans.getAdapter().getItemCount());
        // The fan avatar leads to the sender's profile, which shows this user's nickname.
        tapText(host, fans, null, R.id.voicedetail_fans_headphoto);
        Jobs.onScreen(host, OtherActivity.class);
        Jobs.shown(host, "花匠");
        host.back();
        more(host, row(host, R.id.datavoicelist_list, "真漂亮"), "举报");
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        more(host, row(host, R.id.datavoicelist_list, "真漂亮"), "拉黑");
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        more(host, row(host, R.id.datavoicelist_list, "真漂亮"), "删除");
        assertEquals(-1, rowWith(host, R.id.datavoicelist_list, "真漂亮"));
    }

    /**
     * Tapping a comment's picture opens the full-screen picture dialog, found by its fragment tag.
     * Back closes it. An anonymous comment's avatar does nothing, while a named comment's avatar
     * opens that poster's profile.
     */
    @Test
    public void viewPictureFullScreenAndPostersProfileButNotAnAnonymousOne() throws Exception {
        FileServer.start();
        UserRecord painter = Jobs.otherUser();
        painter.profile.nickname = "画家";
        String tag = tag("画");
        ChatServer.pushTopic(Jobs.otherUser(), tag, "一起画画", 0, 0);
        ChatServer.pushComment(painter, tag, "我的画", false, null, Jobs.picture());
        ChatServer.pushComment(Jobs.otherUser(), tag, "悄悄话", true, null);
        Host host = voiceTab();
        openTopic(host, tag);
        tapText(host, row(host, R.id.voicedetail_list, "我的画"), null, R.id.voice_detail_mediabg);
        // The fragment is looked up by its tag; the test fails with a NullPointerException if the
        // tag differs.
        View look = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("VoicePicLookFragment").getView();
        assertTrue(look.findViewById(R.id.frag_voicepiclook_image).isShown());

        ((DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("VoicePicLookFragment")).getDialog().onBackPressed();
        // The dialog's own back handling closes it; the step lets the fragment manager finish.
        host.step();
        View hidden = row(host, R.id.voicedetail_list, "悄悄话");
        assertTrue(texts(hidden).contains("匿名用户"));
        hidden.findViewById(R.id.voice_detail_headphoto).performClick();
        host.step();
        // Still on the detail screen shows that the anonymous avatar opened nothing.
        Jobs.onScreen(host, VoiceDetailActivity.class);
        row(host, R.id.voicedetail_list, "我的画").findViewById(R.id.voice_detail_headphoto).performClick();
        host.step();
        Jobs.onScreen(host, OtherActivity.class);
        assertTrue(host.texts().toString(), host.texts().contains("画家"));
    }

    /**
     * Adds System.nanoTime() % 100000 to the word, so tags made in different tests or runs almost
     * surely differ and a search for one tag does not match another test's topics. For example, 街
     * becomes something like 街48213.
     */
    static String tag(String word) {
        return word + System.nanoTime() % 100000;
    }

    /** How the lists and the topic show a tag. */
    static String title(String tag) {
        return "#" + tag + "#";
    }

    /** A new user on the main screen, on the Voice tab. */
    static Host voiceTab() throws Exception {
        // Jobs.newUserOnMain is expected to leave a fresh user on the main screen before the tab
        // is tapped.
        return voiceTab(Jobs.newUserOnMain());
    }

    /** From the main screen to the Voice tab. */
    static Host voiceTab(Host host) throws Exception {
        // The file server must be running before any screen uploads or downloads.
        FileServer.start();
        // a user's finger on the screen: lists mark no row as selected
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Jobs.tap(host, R.id.main_nav_voice);
        return host;
    }

    /** From the Voice tab: its search bar, then a search for the words. */
    static void search(Host host, String words) {
        // Row 0 of the hot list is the entry to the search screen.
        tapRow(host, R.id.voice_listhot, 0);
        Jobs.onScreen(host, SearchVoiceActivity.class);
        Jobs.type(host, R.id.searchvoice_edt, words);
        Jobs.tap(host, R.id.searchvoice_search);
    }

    /** From the Voice tab's hot list: the topic with the tag. */
    static void openTopic(Host host, String tag) {
        tapText(host, row(host, R.id.voice_listhot, title(tag)), title(tag));
        Jobs.onScreen(host, VoiceDetailActivity.class);
    }

    /** Taps the shown text in a view, or the view with the id in it when text is null, as a user does. */
    static void tapText(Host host, View in, String text, int... id) {
        // With a text, the first TextView in the subtree whose whole text equals it is used;
        // otherwise the view with id[0] is used.
        View v = text == null ? in.findViewById(id[0]) : find(in, text);
        // Climbs from the found view to its nearest ancestor with a click listener, stopping at
        // in. For example, a label inside a clickable row tile climbs to the tile. If nothing up
        // to in listens, or nothing was found, v ends null and the test fails with the row's
        // texts.
        while (v != null && !v.hasOnClickListeners()) {
            v = v == in ? null : (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("nothing to tap for " + text + " in " + texts(in));
        }
        // 600 ms pass before each click, as before every tap these helpers make.
        Jobs.later(host, 600);
        v.performClick();
        host.step();
    }

    /**
     * Depth-first in child order, so the first match wins when a text appears twice. It only
     * matches whole, exact text.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * In the hot list cell that shows the text (a row holds one or two topics), its view with the
     * first of the ids it has.
     */
    static View part(Host host, String text, int... ids) {
        // Goes from the matched text up to the nearest clickable ancestor, which is taken as the
        // topic's cell. In a row with two topics, this keeps the ids from resolving into the other
        // topic's cell. If no such ancestor exists the climb runs past the row.
        View cell = find(row(host, R.id.voice_listhot, text), text);
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        // The ids are tried in order, so callers list the hot-cell id first and then the
        // normal-row ids.
        for (int id : ids) {
            if (cell.findViewById(id) != null) {
                return cell.findViewById(id);
            }
        }
        throw new AssertionError("no such part in " + texts(cell));
    }

    /** The sound animation of the hot list cell that shows the text. */
    static ViewFlipper flipper(Host host, String text) {
        return (ViewFlipper) part(host, text, R.id.voice_hot_flipper_sound, R.id.voice_normal_flipper_sound1,
                R.id.voice_normal_flipper_sound2);
    }

    /** Opens a comment row's more menu and chooses an item. */
    static void more(Host host, View row, String item) {
        // The more button sits by id in the row, so it is tapped with null text.
        tapText(host, row, null, R.id.voice_detail_moreroot);
        choose(host, item);
    }

    /** Taps a text field, which takes the focus, and types into it. */
    static void write(Host host, int id, String text) {
        View field = host.top().findViewById(id);
        // Focus alone is not enough for code that reads Activity.getCurrentFocus, hence the shadow
        // call below.
        field.requestFocus();
        // Robolectric's Activity.getCurrentFocus answers only what is set on its shadow
        shadowOf(host.top()).setCurrentFocus(field);
        Jobs.type(host, id, text);
    }

    /** Chooses an item of the choice popup (ChoosePopupView) on top. */
    static void choose(Host host, String item) {
        Jobs.later(host, 600);
        // The latest popup window of the application is taken to be the choice popup just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.popupchoose_list);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared by their String.valueOf form. The list of what was seen is built
            // as it goes, so a miss reports every item.
            items.add(String.valueOf(list.getItemAtPosition(i)));
            if (item.equals(items.get(i))) {
                // Passing null as the view and the position as the id assumes the listener reads
                // only the position.
                list.performItemClick(null, i, i);
                Jobs.later(host, 600);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the popup: " + items);
    }

    /**
     * Holds the create screen's record button for some seconds, then lets go. Time passes in small
     * steps (the looper runs a jump's due tasks once) and frames come at their times: with
     * Robolectric's default each frame moves the clock on, so the endless spinning ring would run
     * the clock to the recording's 99 s limit at once.
     */
    static void record(Host host, int seconds) {
        Jobs.tap(host, R.id.popup_createspeak_addvoiceroot);
        View button = host.top().findViewById(R.id.popup_createspeak_text_voiceimg);
        // Must be undone in finally, or later frames in the same test would stay paused.
        ShadowChoreographer.setPaused(true);
        try {
            long down = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // 10 steps of 100 ms per second plus 5, so 2 s holds the button for 2500 ms and 3 s
            // for 3500 ms.
            for (int i = 0; i < seconds * 10 + 5; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            long up = SystemClock.uptimeMillis();
            // ACTION_UP keeps the down time of the press, so the gesture reads as one continuous
            // hold.
            button.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 5, 5, 0));
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        host.step();
    }

    /** The device is at a place (network fix) whose address the geocoder knows. */
    static void place(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider must be enabled, or the simulated fix is not delivered to listeners
        // of it.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("上海市");
        a.setLocality("上海市");
        a.setSubLocality("黄浦区");
        a.setThoroughfare("南京东路");
        a.setLatitude(lat);
        a.setLongitude(lng);
        // The static field is read by every DeviceGeocoder, and the address keeps the same
        // coordinates as the fix so the 0.01 match holds.
        DeviceGeocoder.sAddress = a;
    }

    /** Runs the app, uploads and downloads included, until a screen is on top (at most 10 s). */
    static void waitFor(Host host, Class<?> screen) throws InterruptedException {
        // Each round sleeps 50 ms of real time for background uploads and then runs 50 ms of app
        // time. It stops at the first round with the screen on top, and the final onScreen fails
        // the test if it never came.
        for (int i = 0; i < 600 && host.top().getClass() != screen; i++) {
            Thread.sleep(50);
            Jobs.later(host, 50);
        }
        Jobs.onScreen(host, screen);
    }

    /**
     * Pulls a list down from its top and lets go, as to refresh it. The spinner's animations
     * ending start the refresh and, once the list is back, put the spinner away: Robolectric runs
     * a view's animation but never tells the view it ended (a device does so in drawing), so that
     * is done here. Frames come at their times meanwhile (see record).
     */
    static void pull(Host host, int swipeId) throws Exception {
        // The swipe layout's children are scanned by class name for the spinner. A RecyclerView
        // child is also scrolled to its top, since a pull only refreshes from the top.
        ViewGroup swipe = (ViewGroup) host.top().findViewById(swipeId);
        View spinner = null;
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                spinner = swipe.getChildAt(i);
            } else if (swipe.getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) swipe.getChildAt(i)).scrollToPosition(0); // back to the list's top first
            }
        }
        Jobs.later(host, 600);
        // onAnimationEnd is not public on View, so it is reached by reflection.
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        ShadowChoreographer.setPaused(true);
        try {
            // Dragging from y = 5 to the full height pulls the spinner far enough to count as a
            // refresh.
            drag(swipe, 5, swipe.getHeight());
            // The first round ends the release animation, which starts the refresh. The second
            // ends the return animation after the data came back, which hides the spinner.
            for (int i = 0; i < 2; i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                ended.invoke(spinner);
            }
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        // a frame asked for meanwhile comes at its time
        Jobs.later(host, 100);
    }

    /** Scrolls a list to its end and lets it rest there, as a user's swipe up does. */
    static void scrollToEnd(Host host, ListView list) {
        // Selecting the last row moves the list to its end, and the upward drag then makes the
        // list see a user scroll there, which triggers the next page.
        list.setSelection(list.getCount() - 1);
        host.step();
        drag(list, list.getHeight() * 3 / 4, list.getHeight() / 4);
        // 1000 ms lets the next page load and the list settle before counts are read.
        Jobs.later(host, 1000);
    }

    /** A slow finger drag over a view from one height to another. */
    static void drag(View v, float fromY, float toY) {
        // The drag runs down the middle of the view. Event times are stamped into the events and
        // are not waited for.
        float x = v.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves at 50 ms spacing, each a tenth of the way. For example, 5 to 805 moves to 85,
        // 165, and on to 805, and ACTION_UP follows at 600 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, fromY + i * (toY - fromY) / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Scrolls a list of the top screen until a row shows the text; its position, -1 if none does. */
    static int rowWith(Host host, int listId, String text) {
        View list = host.top().findViewById(listId);
        // The count comes from the adapter or the ListView, so rows that are off screen are
        // visited too.
        int count = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((ListView) list).getCount();
        for (int pos = 0; pos < count; pos++) {
            // rowAt scrolls each position into view first. A row not laid out gives null and is
            // skipped rather than matched.
            View row = rowAt(host, list, pos);
            if (row != null && find(row, text) != null) {
                return pos;
            }
        }
        return -1;
    }

    /** The row of a list of the top screen that shows the text. */
    static View row(Host host, int listId, String text) {
        // The row view is fetched again after the search, since scrolling during rowWith can
        // recycle the view that matched.
        int pos = rowWith(host, listId, text);
        if (pos < 0) {
            throw new AssertionError("no row shows " + text + " on " + host.texts());
        }
        return rowAt(host, host.top().findViewById(listId), pos);
    }

    private static View rowAt(Host host, View list, int pos) {
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(pos);
            host.step();
            RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(pos);
            return holder == null ? null : holder.itemView;
        }
        ((ListView) list).setSelection(pos);
        host.step();
        // The ListView child index is the position minus the first visible position. For example,
        // position 12 with first visible 9 is child 3.
        return ((ListView) list).getChildAt(pos - ((ListView) list).getFirstVisiblePosition());
    }

    /** Taps a row of a list of the top screen (RecyclerView or ListView) by position. */
    static void tapRow(Host host, int listId, int position) {
        View list = host.top().findViewById(listId);
        View row = rowAt(host, list, position);
        Jobs.later(host, 600);
        // A RecyclerView row takes its own click listener, while a ListView row goes through the
        // list's item click with the position as the id.
        if (list instanceof RecyclerView) {
            row.performClick();
        } else {
            ((ListView) list).performItemClick(row, position, position);
        }
        host.step();
    }

    /** The texts a view shows. */
    static List<String> texts(View v) {
        List<String> texts = new ArrayList<String>();
        // A view that is not VISIBLE hides its whole subtree, so gone or invisible parts add
        // nothing. Empty texts are skipped, and texts come in depth-first order.
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return texts;
    }

    /** An AMR-NB file of silence as long as the seconds, as a microphone records it. */
    static byte[] amr(int seconds) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is the six ASCII bytes #!AMR and a newline, followed by 50 frames of 13 bytes
        // each per second. For example, 2 s gives 6 + 100 × 13 = 1306 bytes.
        out.write("#!AMR\n".getBytes("US-ASCII"));
        for (int i = 0; i < seconds * 50; i++) {
            byte[] frame = new byte[13];
            // Only the first byte of each frame is set; the other twelve stay zero.
            frame[0] = 0x04;
            out.write(frame);
        }
        return out.toByteArray();
    }

    /** The device's geocoder service: every Geocoder the app makes knows the place set last. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Set by place and never cleared in this class, so it holds until another place call.
         */
        static Address sAddress;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> list = new ArrayList<Address>();
            // Matches when both coordinates are within 0.01 degrees. For example, after
            // place(31.23, 121.47), a query at 31.235, 121.47 gets the address, while 31.25 gets
            // an empty list. An empty list also comes back when no place was set.
            if (sAddress != null && Math.abs(sAddress.getLatitude() - lat) < 0.01
                    && Math.abs(sAddress.getLongitude() - lng) < 0.01) {
                list.add(sAddress);
            }
            return list;
        }
    }
}
