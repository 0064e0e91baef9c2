package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.stub.ShadowTopicInfo.Topic;
import com.ellenex.ggtalk.stub.ShadowTopicManager.Pager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the native core's comment: a post under a topic, or a reply to another comment. */
@Implements(TopicCommentInfo.class)
public class ShadowTopicCommentInfo {

    /** A comment record: a draft until reqComment gives it an id. */
    static final class Comment {
        long id, time, objId;
        UserRecord creator;
        int objType = TopicCommentInfo.COMMENT_TOPIC, flowers;
        Topic topic;
        Comment parent;
        String text = "", address = "";
        double lat, lng;
        boolean secret, top;
        final ArrayList<PhotoRecord> images = new ArrayList<PhotoRecord>();
        final AudioRecord audio = new AudioRecord();
        /** Users who sent flowers, latest first. */
        final ArrayList<UserRecord> flowerSenders = new ArrayList<UserRecord>();
        final Pager<Comment> children = new Pager<Comment>();

        /** The user this answers: the writer of the comment replied to, else the topic's creator. */
        UserRecord target() {
            return parent != null ? parent.creator : topic == null ? null : topic.creator;
        }

        /** Replies to this comment, newest first. */
        List<Comment> replies() {
            ArrayList<Comment> list = new ArrayList<Comment>();
            for (Comment c : topic.comments) {
                if (c.parent == this) {
                    list.add(c);
                }
            }
            return list;
        }
    }

    static ArrayList<TopicCommentInfo> wrap(List<Comment> comments) {
        ArrayList<TopicCommentInfo> list = new ArrayList<TopicCommentInfo>();
        for (Comment c : comments) {
            list.add(new TopicCommentInfo(Server.handle(c)));
        }
        return list;
    }

    static ArrayList<Photo> photos(List<PhotoRecord> images) {
        ArrayList<Photo> list = new ArrayList<Photo>();
        for (PhotoRecord p : images) {
            list.add(new Photo(Server.handle(p)));
        }
        return list;
    }

    /** A new photo slot for a topic or comment. */
    static long addImage(List<PhotoRecord> images) {
        PhotoRecord p = new PhotoRecord();
        images.add(p);
        return Server.handle(p);
    }

    private Comment c(long ptr) {
        return Server.get(ptr);
    }

    @Implementation
    protected long getCommentIdNatvie(long nativePtr) {
        return c(nativePtr).id;
    }

    @Implementation
    protected boolean getIsTopNative(long nativePtr) {
        return c(nativePtr).top;
    }

    @Implementation
    protected void setCommentObjIdNative(long nativePtr, long commentObjId) {
        c(nativePtr).objId = commentObjId;
    }

    @Implementation
    protected long getCommentTimeNative(long nativePtr) {
        return c(nativePtr).time;
    }

    /** Whether the comment or topic this answers was posted anonymously. */
    @Implementation
    protected boolean getObjSecretNative(long nativePtr) {
        Comment c = c(nativePtr);
        return c.parent != null ? c.parent.secret : c.topic != null && c.topic.secret;
    }

    @Implementation
    protected int getCommentObjTypeNative(long nativePtr) {
        return c(nativePtr).objType;
    }

    @Implementation
    protected void setCommentObjTypeNative(long nativePtr, int commentObjType) {
        c(nativePtr).objType = commentObjType;
    }

    @Implementation
    protected String getTextNative(long nativePtr) {
        return c(nativePtr).text;
    }

    @Implementation
    protected void setTextNative(long nativePtr, String text) {
        c(nativePtr).text = text;
    }

    @Implementation
    protected String getAddressNative(long nativePtr) {
        return c(nativePtr).address;
    }

    @Implementation
    protected void setAddressNative(long nativePtr, String address) {
        c(nativePtr).address = address;
    }

    @Implementation
    protected double getLatitudeNative(long nativePtr) {
        return c(nativePtr).lat;
    }

    @Implementation
    protected double getLongitudeNative(long nativePtr) {
        return c(nativePtr).lng;
    }

    @Implementation
    protected ArrayList<Photo> getImagesNative(long nativePtr) {
        return photos(c(nativePtr).images);
    }

    @Implementation
    protected int setLatitudeNative(long nativePtr, double latitude) {
        c(nativePtr).lat = latitude;
        return 0;
    }

    @Implementation
    protected int setLongitudeNative(long nativePtr, double longitude) {
        c(nativePtr).lng = longitude;
        return 0;
    }

    @Implementation
    protected long getCreatorNative(long nativePtr) {
        return Server.handle(c(nativePtr).creator);
    }

    /** The user this comment answers. */
    @Implementation
    protected long getCommentatorNative(long nativePtr) {
        return Server.handle(c(nativePtr).target());
    }

    @Implementation
    protected long addImagesNative(long nativePtr) {
        return addImage(c(nativePtr).images);
    }

    @Implementation
    protected void deleteImagesNative(long nativePtr, Photo image) {
        c(nativePtr).images.remove(Server.<PhotoRecord>of(image));
    }

    /** Every reply loaded so far by reqQueryChildCommentList and its next pages. */
    @Implementation
    protected ArrayList<TopicCommentInfo> getChildCommentInfoListNative(long nativePtr) {
        Comment c = c(nativePtr);
        return wrap(c.children.loaded(c.replies()));
    }

    /** The page of replies the last request served. */
    @Implementation
    protected ArrayList<TopicCommentInfo> getCommentInfoListNative(long nativePtr) {
        return wrap(c(nativePtr).children.page);
    }

    @Implementation
    protected ArrayList<User> getFlowerSenderListNative(long nativePtr) {
        ArrayList<User> list = new ArrayList<User>();
        for (UserRecord u : c(nativePtr).flowerSenders) {
            list.add(new User(Server.handle(u)));
        }
        return list;
    }

    @Implementation
    protected long getAudioNative(long nativePtr) {
        return Server.handle(c(nativePtr).audio);
    }

    @Implementation
    protected void setIsSecretNative(long nativePtr, boolean isSecret) {
        c(nativePtr).secret = isSecret;
    }

    @Implementation
    protected boolean getIsSecretNative(long nativePtr) {
        return c(nativePtr).secret;
    }

    @Implementation
    protected int getFlowerNumNative(long nativePtr) {
        return c(nativePtr).flowers;
    }

    /** Whether the writer is on the topic's blacklist. */
    @Implementation
    protected boolean getIsBlackNative(long nativePtr) {
        Comment c = c(nativePtr);
        return c.topic != null && c.creator != null && c.topic.black.contains(c.creator.userid);
    }
}
