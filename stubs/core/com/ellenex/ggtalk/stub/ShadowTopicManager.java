package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.stub.ShadowTopicCommentInfo.Comment;
import com.ellenex.ggtalk.stub.ShadowTopicInfo.Topic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/** Stands in for the native core's topic manager: the topics and comments users post in the run. */
@Implements(TopicManager.class)
public class ShadowTopicManager {
    static final int PAGE = 10;
    private static final int RECOMMEND = 6;
    /** Posted topics, newest first. */
    static final ArrayList<Topic> sTopics = new ArrayList<Topic>();
    private static final HashMap<String, Topic> sDraftTopics = new HashMap<String, Topic>();
    private static final HashMap<Long, Comment> sDraftComments = new HashMap<Long, Comment>();
    private static final HashMap<UserRecord, Mine> sMine = new HashMap<UserRecord, Mine>();
    private static ArrayList<Topic> sHot = new ArrayList<Topic>(), sAround = sHot, sSearch = sHot;
    private static String[] sWords = new String[0];
    private static long sNextId = 1;

    /** What a client has loaded of a server list: a first page, then one page more per request. */
    static final class Pager<T> {
        int loaded;
        List<T> page = new ArrayList<T>();

        /** Serves the first or the next page of all; returns the arg callers read (0 first, 1 next). */
        int turn(List<T> all, boolean next) {
            int from = next ? Math.min(loaded, all.size()) : 0;
            page = new ArrayList<T>(all.subList(from, Math.min(from + PAGE, all.size())));
            loaded = from + page.size();
            return next ? 1 : 0;
        }

        List<T> loaded(List<T> all) {
            return all.subList(0, Math.min(loaded, all.size()));
        }
    }

    /** One user's side of the topics: collections, paging, new replies. */
    static final class Mine {
        final ArrayList<Topic> collects = new ArrayList<Topic>();
        List<Topic> recommended = new ArrayList<Topic>();
        final Pager<Topic> collectPage = new Pager<Topic>();
        /** What has been loaded of the user's comments (reqMyCommentList, reqQueryUserComment). */
        final Pager<Comment> commentPage = new Pager<Comment>();
        int bubble;
    }

    /** Drops the hot, around and search lists this device has loaded. */
    static void forgetLoaded() {
        sHot = sAround = sSearch = new ArrayList<Topic>();
    }

    /** The login user's. */
    static Mine mine() {
        return mine(UserRecord.current());
    }

    static Mine mine(UserRecord user) {
        Mine m = sMine.get(user);
        if (m == null) {
            sMine.put(user, m = new Mine());
        }
        return m;
    }

    static long nextId() {
        return sNextId++;
    }

    static Topic topic(long id) {
        for (Topic t : sTopics) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    static ArrayList<TopicInfo> wrap(List<Topic> topics) {
        ArrayList<TopicInfo> list = new ArrayList<TopicInfo>();
        for (Topic t : topics) {
            list.add(new TopicInfo(Server.handle(t)));
        }
        return list;
    }

    /** The comments a user wrote, newest first. */
    static ArrayList<Comment> commentsBy(UserRecord user) {
        ArrayList<Comment> list = new ArrayList<Comment>();
        for (Topic t : sTopics) {
            for (Comment c : t.comments) {
                if (c.creator == user) {
                    list.add(c);
                }
            }
        }
        Collections.sort(list, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                return Long.compare(b.id, a.id);
            }
        });
        return list;
    }

    /** For User.getUserCommentList / getUserCurrentCommentList: what reqQueryUserComment loaded of the user's comments. */
    public static ArrayList<TopicCommentInfo> userComments(UserRecord user, boolean currentPage) {
        Pager<Comment> p = mine(user).commentPage;
        return ShadowTopicCommentInfo.wrap(currentPage ? p.page : p.loaded(commentsBy(user)));
    }

    /** Hottest first: most comments and readers, then newest. */
    private static ArrayList<Topic> hot() {
        ArrayList<Topic> list = new ArrayList<Topic>(sTopics);
        Collections.sort(list, new Comparator<Topic>() {
            @Override
            public int compare(Topic a, Topic b) {
                return (b.comments.size() + b.readers) - (a.comments.size() + a.readers);
            }
        });
        return list;
    }

    /** A first page of the lists leaves each topic's first comment loaded for the rows. */
    private static void showFirstComments(List<Topic> topics) {
        for (Topic t : topics) {
            t.commentPage.loaded = Math.max(t.commentPage.loaded, 1);
        }
    }

    @Implementation
    protected static long shareInstanceNative() {
        return Server.handle(sTopics);
    }

    @Implementation
    protected long CreateTopicInfoNative(long ptr) {
        return Server.handle(new Topic());
    }

    @Implementation
    protected long getDraftTopicNative(long ptr, String key_word) {
        return Server.handle(sDraftTopics.get(key_word));
    }

    @Implementation
    protected long getDrafCommentNative(long ptr, long comment_id) {
        return Server.handle(sDraftComments.get(comment_id));
    }

    /** A posted topic or comment is no longer a draft. */
    @Implementation
    protected int storeDraftTopicNative(long ptr, TopicInfo topic) {
        Topic t = Server.of(topic);
        if (t.id == 0) {
            sDraftTopics.put(t.title, t);
        }
        return 0;
    }

    @Implementation
    protected int storeDraftCommentNative(long ptr, TopicCommentInfo comment) {
        Comment c = Server.of(comment);
        if (c.id == 0) {
            sDraftComments.put(c.objId, c);
        }
        return 0;
    }

    @Implementation
    protected int ReqCreateTopicNative(long ptr, TopicInfo topic) {
        return Server.reply(40001, create(Server.<Topic>of(topic), UserRecord.current()) ? 0 : 101, 0);
    }

    /**
     * Posts a topic of the user's; false when the tag is taken. What the user wrote with it (words,
     * picture, voice, place) becomes its first comment, the one the lists and the topic show.
     */
    static boolean create(Topic t, UserRecord by) {
        for (Topic old : sTopics) {
            if (old.title.equals(t.title)) {
                return false;
            }
        }
        t.id = nextId();
        t.creator = by;
        sTopics.add(0, t);
        sDraftTopics.values().remove(t);
        Comment first = new Comment();
        first.objId = t.id;
        first.text = t.text;
        first.address = t.address;
        first.lat = t.lat;
        first.lng = t.lng;
        first.secret = t.secret;
        first.images.addAll(t.images);
        first.audio.duration = t.audio.duration;
        first.audio.localPath = t.audio.localPath;
        first.audio.fileId = t.audio.fileId;
        ShadowTopicInfo.post(t, first, by);
        return true;
    }

    /** A posted comment is no longer a draft. */
    static void posted(Comment c) {
        sDraftComments.values().remove(c);
    }

    /** Topics whose tag or text holds the words. */
    @Implementation
    protected int ReqSearchTopicNative(long ptr, String words) {
        sSearch = new ArrayList<Topic>();
        String w = words.trim().toLowerCase();
        for (Topic t : hot()) {
            if (t.title.toLowerCase().contains(w) || t.text.toLowerCase().contains(w)) {
                sSearch.add(t);
            }
        }
        return Server.reply(40006, 0, 0);
    }

    @Implementation
    protected int ReqStoreTopicNative(long ptr, long topic_id, boolean need_recommend) {
        return ReqStoreAllTopicNative(ptr, new long[] {topic_id}, 1, need_recommend);
    }

    @Implementation
    protected int ReqDeleteStoredTopicNative(long ptr, long topic_id) {
        mine().collects.remove(topic(topic_id));
        return Server.reply(40007, 0, TopicManager.DELETE_TOPIC);
    }

    /** Collects the topics; the recommended ones are hot topics the user has not collected yet. */
    @Implementation
    protected int ReqStoreAllTopicNative(long ptr, long[] topic_ids, int topic_size, boolean need_recommend) {
        Mine m = mine();
        for (int i = 0; i < topic_size; i++) {
            Topic t = topic(topic_ids[i]);
            if (t != null && !m.collects.contains(t)) {
                m.collects.add(0, t);
            }
        }
        m.recommended = new ArrayList<Topic>();
        if (need_recommend) {
            for (Topic t : hot()) {
                if (!m.collects.contains(t) && m.recommended.size() < RECOMMEND) {
                    m.recommended.add(t);
                }
            }
        }
        return Server.reply(40007, 0, TopicManager.STORE_TOPIC);
    }

    @Implementation
    protected int ReqReportTopicCommentNative(long ptr, long topic_id, long comment_id) {
        return Server.reply(40008, 0, 0);
    }

    /** Topics posted with a place, nearest to the device first. */
    @Implementation
    protected int ReqQueryLocationTopicNative(long ptr) {
        final double lat = ShadowAppInfo.sLatitude, lng = ShadowAppInfo.sLongitude;
        sAround = new ArrayList<Topic>();
        for (Topic t : sTopics) {
            if (t.lat != 0 || t.lng != 0) {
                sAround.add(t);
            }
        }
        Collections.sort(sAround, new Comparator<Topic>() {
            @Override
            public int compare(Topic a, Topic b) {
                return Double.compare(Math.hypot(a.lat - lat, a.lng - lng), Math.hypot(b.lat - lat, b.lng - lng));
            }
        });
        for (int i = 0; i < sAround.size(); i++) {
            sAround.get(i).aroundSerial = i + 1;
        }
        showFirstComments(sAround);
        return Server.reply(40002, 0, 0);
    }

    @Implementation
    protected int ReqQueryHotTopicNative(long ptr) {
        sHot = hot();
        for (int i = 0; i < sHot.size(); i++) {
            sHot.get(i).hotSerial = i + 1;
        }
        showFirstComments(sHot);
        return Server.reply(40002, 0, 0);
    }

    /** The recommended words are the tags of the hottest topics. */
    @Implementation
    protected int ReqRecommentTopicNative(long ptr) {
        List<Topic> hot = hot();
        sWords = new String[Math.min(PAGE, hot.size())];
        for (int i = 0; i < sWords.length; i++) {
            sWords[i] = hot.get(i).title;
        }
        return Server.reply(40013, 0, 0);
    }

    @Implementation
    protected int ReqSetTopicBlackNative(long ptr, long admin_userid, long topic_id, long black_userid) {
        topic(topic_id).black.add(black_userid);
        return Server.reply(40012, 0, TopicManager.SET_BLACK);
    }

    @Implementation
    protected int ReqQueryUserCommentNative(long ptr, long userid) {
        return queryUserComment(userid, false);
    }

    @Implementation
    protected int ReqQueryUserCommentNextPageNative(long ptr, long userid) {
        return queryUserComment(userid, true);
    }

    private static int queryUserComment(long userid, boolean next) {
        UserRecord u = UserRecord.byId(userid);
        return Server.reply(40011, 0, mine(u).commentPage.turn(commentsBy(u), next));
    }

    @Implementation
    protected int ReqMyCommentListNative(long ptr) {
        return Server.reply(40016, 0, mine().commentPage.turn(commentsBy(UserRecord.current()), false));
    }

    @Implementation
    protected int ReqMyCommentListNextPageNative(long ptr) {
        return Server.reply(40016, 0, mine().commentPage.turn(commentsBy(UserRecord.current()), true));
    }

    @Implementation
    protected int ReqCollectListNative(long ptr) {
        Mine m = mine();
        return Server.reply(40017, 0, m.collectPage.turn(m.collects, false));
    }

    @Implementation
    protected int ReqCollectListNextPageNative(long ptr) {
        Mine m = mine();
        return Server.reply(40017, 0, m.collectPage.turn(m.collects, true));
    }

    @Implementation
    protected int ReqTopicCommentTopNative(long ptr, long topic_id, long comment_id) {
        topic(topic_id).comment(comment_id).top = true;
        return Server.reply(40015, 0, TopicManager.SET_COMMENT_TOP);
    }

    @Implementation
    protected int ReqCancelCommentTopNative(long ptr, long topic_id, long comment_id) {
        topic(topic_id).comment(comment_id).top = false;
        return Server.reply(40015, 0, TopicManager.CANCEL_COMMENT_TOP);
    }

    @Implementation
    protected ArrayList<TopicInfo> getHotTopicListNative(long ptr) {
        return wrap(sHot);
    }

    @Implementation
    protected ArrayList<TopicInfo> getAroundTopicListNative(long ptr) {
        return wrap(sAround);
    }

    @Implementation
    protected String[] getReommentTopicWordsNative(long ptr) {
        return sWords.clone();
    }

    @Implementation
    protected ArrayList<TopicInfo> getSearchTopicListNative(long ptr) {
        return wrap(sSearch);
    }

    @Implementation
    protected ArrayList<TopicInfo> getCollectRecommendedListNative(long ptr) {
        return wrap(mine().recommended);
    }

    @Implementation
    protected ArrayList<TopicInfo> getCollectTopicListNative(long ptr) {
        Mine m = mine();
        return wrap(m.collectPage.loaded(m.collects));
    }

    @Implementation
    protected boolean topicHasCollectedNative(long ptr, long topicd) {
        return mine().collects.contains(topic(topicd));
    }

    @Implementation
    protected ArrayList<TopicCommentInfo> getMyCommentListNative(long ptr) {
        return ShadowTopicCommentInfo.wrap(mine().commentPage.loaded(commentsBy(UserRecord.current())));
    }

    @Implementation
    protected ArrayList<TopicCommentInfo> getMyCurrentCommentListNative(long ptr) {
        return ShadowTopicCommentInfo.wrap(mine().commentPage.page);
    }

    @Implementation
    protected ArrayList<TopicInfo> getCurrentCollectTopicListNative(long ptr) {
        return wrap(mine().collectPage.page);
    }

    /** New comments and replies to the user since the count was last cleared. */
    @Implementation
    protected int getBubbleNumNative(long ptr) {
        return mine().bubble;
    }

    @Implementation
    protected void setBubbleNumNative(long ptr, long num) {
        mine().bubble = (int) num;
    }

    @Implementation
    protected long getMyCommentTopicNative(long ptr, long commment_id) {
        return Server.handle(UserRecord.current().commentTopics.get(commment_id));
    }

    /** Clears what this device keeps: the drafts. */
    @Implementation
    protected int ReStoreTopicDataNative(long ptr) {
        sDraftTopics.clear();
        sDraftComments.clear();
        return 0;
    }
}
