package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.stub.ShadowTopicCommentInfo.Comment;
import com.ellenex.ggtalk.stub.ShadowTopicManager.Pager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** Stands in for the native core's topic: a tag users post under, with its comments. */
@Implements(TopicInfo.class)
public class ShadowTopicInfo {

    /** A topic record: a draft until reqCreateTopic gives it an id. */
    static final class Topic {
        long id;
        UserRecord creator;
        String title = "", text = "", address = "";
        double lat, lng;
        boolean secret;
        int readers, hotSerial, aroundSerial;
        final ArrayList<PhotoRecord> images = new ArrayList<PhotoRecord>();
        final AudioRecord audio = new AudioRecord();
        /** Every comment and reply, newest first. */
        final ArrayList<Comment> comments = new ArrayList<Comment>();
        /** User ids the admin keeps from commenting. */
        final HashSet<Long> black = new HashSet<Long>();
        /** Per user: answers to that user here not yet looked at. */
        final HashMap<UserRecord, Integer> bubbles = new HashMap<UserRecord, Integer>();
        final Pager<Comment> commentPage = new Pager<Comment>(), referPage = new Pager<Comment>();

        Comment comment(long id) {
            for (Comment c : comments) {
                if (c.id == id) {
                    return c;
                }
            }
            return null;
        }

        /** Pinned comments first, then newest first. */
        List<Comment> shown() {
            ArrayList<Comment> list = new ArrayList<Comment>();
            for (Comment c : comments) {
                if (c.top) {
                    list.add(c);
                }
            }
            for (Comment c : comments) {
                if (!c.top) {
                    list.add(c);
                }
            }
            return list;
        }

        /** The comments that answer the user: on the user's topic, or replies to the user's comments. */
        List<Comment> refers(UserRecord user) {
            ArrayList<Comment> list = new ArrayList<Comment>();
            for (Comment c : comments) {
                if (c.target() == user && c.creator != user) {
                    list.add(c);
                }
            }
            return list;
        }
    }

    private Topic t(long ptr) {
        return Server.get(ptr);
    }

    @Implementation
    protected long CreateCommentInfoNative(long nativePtr) {
        Comment c = new Comment();
        c.topic = t(nativePtr);
        return Server.handle(c);
    }

    @Implementation
    protected long getAdministratorNative(long nativePtr) {
        return Server.handle(t(nativePtr).creator);
    }

    @Implementation
    protected long getCreatorNative(long nativePtr) {
        return Server.handle(t(nativePtr).creator);
    }

    @Implementation
    protected void setTitleNative(long nativePtr, String title) {
        t(nativePtr).title = title;
    }

    @Implementation
    protected String getTitleNative(long nativePtr) {
        return t(nativePtr).title;
    }

    @Implementation
    protected void setTextNative(long nativePtr, String text) {
        t(nativePtr).text = text;
    }

    @Implementation
    protected String getTextNative(long nativePtr) {
        return t(nativePtr).text;
    }

    @Implementation
    protected void setAddressNative(long nativePtr, String address) {
        t(nativePtr).address = address;
    }

    @Implementation
    protected String getAddressNative(long nativePtr) {
        return t(nativePtr).address;
    }

    @Implementation
    protected ArrayList<Photo> getImagesNative(long nativePtr) {
        return ShadowTopicCommentInfo.photos(t(nativePtr).images);
    }

    /** The page the last comment-list request served. */
    @Implementation
    protected ArrayList<TopicCommentInfo> getCommentInfoListNative(long nativePtr) {
        return ShadowTopicCommentInfo.wrap(t(nativePtr).commentPage.page);
    }

    /** Every comment loaded so far. */
    @Implementation
    protected ArrayList<TopicCommentInfo> getAllCommentInfoListNative(long nativePtr) {
        Topic t = t(nativePtr);
        return ShadowTopicCommentInfo.wrap(t.commentPage.loaded(t.shown()));
    }

    @Implementation
    protected ArrayList<TopicCommentInfo> getReferListNative(long nativePtr) {
        return ShadowTopicCommentInfo.wrap(t(nativePtr).referPage.page);
    }

    @Implementation
    protected ArrayList<TopicCommentInfo> getAllReferListNative(long nativePtr) {
        Topic t = t(nativePtr);
        return ShadowTopicCommentInfo.wrap(t.referPage.loaded(t.refers(UserRecord.current())));
    }

    @Implementation
    protected double getLatitudeNative(long nativePtr) {
        return t(nativePtr).lat;
    }

    @Implementation
    protected double getLongitudeNative(long nativePtr) {
        return t(nativePtr).lng;
    }

    @Implementation
    protected int setLatitudeNative(long nativePtr, double latitude) {
        t(nativePtr).lat = latitude;
        return 0;
    }

    @Implementation
    protected int setLongitudeNative(long nativePtr, double longitude) {
        t(nativePtr).lng = longitude;
        return 0;
    }

    @Implementation
    protected int getReaderNumNative(long nativePtr) {
        return t(nativePtr).readers;
    }

    /** Replies to the current user in this topic not yet looked at. */
    @Implementation
    protected int getBubbleNumNative(long nativePtr) {
        Integer n = t(nativePtr).bubbles.get(UserRecord.current());
        return n == null ? 0 : n;
    }

    @Implementation
    protected void setBubbleNumNative(long nativePtr, long bubbleNum) {
        t(nativePtr).bubbles.put(UserRecord.current(), (int) bubbleNum);
    }

    @Implementation
    protected int getDiscussNumNative(long nativePtr) {
        return t(nativePtr).comments.size();
    }

    @Implementation
    protected long getTopicIdNative(long nativePtr) {
        return t(nativePtr).id;
    }

    @Implementation
    protected int getHotTopicSerialNative(long nativePtr) {
        return t(nativePtr).hotSerial;
    }

    @Implementation
    protected int getAroundTopicSerialNative(long nativePtr) {
        return t(nativePtr).aroundSerial;
    }

    /** Posts the comment; 100 when the topic's admin has blacklisted the user. */
    @Implementation
    protected int ReqCommentNative(long nativePtr, TopicCommentInfo comment_info) {
        Topic t = t(nativePtr);
        UserRecord me = UserRecord.current();
        if (t.black.contains(me.userid)) {
            return Server.reply(40003, 100, 0);
        }
        post(t, Server.<Comment>of(comment_info), me);
        return Server.reply(40003, 0, 0);
    }

    /** Puts a comment of the user's on the topic; the user it answers gets a new-reply count. */
    static void post(Topic t, Comment c, UserRecord by) {
        c.id = ShadowTopicManager.nextId();
        c.creator = by;
        c.time = ChatServer.now();
        c.topic = t;
        c.parent = c.objType == TopicCommentInfo.COMMENT_COMMENT ? t.comment(c.objId) : null;
        t.comments.add(0, c);
        by.commentTopics.put(c.id, t);
        ShadowTopicManager.posted(c);
        UserRecord to = c.target();
        if (to != by && to != null) {
            Integer n = t.bubbles.get(to);
            t.bubbles.put(to, n == null ? 1 : n + 1);
            ShadowTopicManager.mine(to).bubble++;
        }
    }

    @Implementation
    protected int ReqTopicReferListNative(long nativePtr) {
        Topic t = t(nativePtr);
        UserRecord me = UserRecord.current();
        t.bubbles.remove(me);
        return Server.reply(40014, 0, t.referPage.turn(t.refers(me), false));
    }

    @Implementation
    protected int ReqTopicReferListNextPageNative(long nativePtr) {
        Topic t = t(nativePtr);
        return Server.reply(40014, 0, t.referPage.turn(t.refers(UserRecord.current()), true));
    }

    /** Opening a topic's comments counts a reader. */
    @Implementation
    protected int ReqQueryCommentListNative(long nativePtr, long comment_obj_id) {
        Topic t = t(nativePtr);
        t.readers++;
        return Server.reply(40004, 0, t.commentPage.turn(t.shown(), false));
    }

    @Implementation
    protected int ReqQueryCommentListNextPageNative(long nativePtr, long comment_obj_id) {
        Topic t = t(nativePtr);
        return Server.reply(40004, 0, t.commentPage.turn(t.shown(), true));
    }

    @Implementation
    protected int ReqQueryChildCommentListNative(long nativePtr, long comment_id) {
        Comment c = t(nativePtr).comment(comment_id);
        return Server.reply(40004, 0, c.children.turn(c.replies(), false));
    }

    @Implementation
    protected int ReqQueryChildCommentListNextPageNative(long nativePtr, long comment_id) {
        Comment c = t(nativePtr).comment(comment_id);
        return Server.reply(40004, 0, c.children.turn(c.replies(), true));
    }

    @Implementation
    protected int ReqDeleteCommentNative(long nativePtr, long comment_id) {
        Topic t = t(nativePtr);
        Comment c = t.comment(comment_id);
        t.comments.remove(c);
        c.creator.commentTopics.remove(comment_id);
        return Server.reply(40005, 0, 0);
    }

    /** A flower to the comment's writer, for G-coins (13 when short). */
    @Implementation
    protected int ReqSendFlowerNative(long nativePtr, long comment_id) {
        return Server.reply(20012, flower(t(nativePtr).comment(comment_id), UserRecord.current()), 0);
    }

    /** A user's flower to a comment's writer: errcode 0, or 13 when the user is short of G-coins. */
    static int flower(Comment c, UserRecord from) {
        int err = ChatServer.pushFlower(from, c.creator);
        if (err == 0) {
            c.flowerSenders.remove(from);
            c.flowerSenders.add(0, from);
            c.flowers++;
        }
        return err;
    }

    @Implementation
    protected long addImagesNative(long nativePtr) {
        return ShadowTopicCommentInfo.addImage(t(nativePtr).images);
    }

    @Implementation
    protected long getAudioNative(long nativePtr) {
        return Server.handle(t(nativePtr).audio);
    }

    @Implementation
    protected void setIsSecretNative(long nativePtr, boolean isSecret) {
        t(nativePtr).secret = isSecret;
    }

    @Implementation
    protected boolean getIsSecretNative(long nativePtr) {
        return t(nativePtr).secret;
    }

    /** Whether the current user is on this topic's blacklist. */
    @Implementation
    protected boolean getIsBlackNative(long nativePtr) {
        return t(nativePtr).black.contains(UserRecord.current().userid);
    }

    @Implementation
    protected void deleteImagesNative(long nativePtr, Photo image) {
        t(nativePtr).images.remove(Server.<PhotoRecord>of(image));
    }
}
