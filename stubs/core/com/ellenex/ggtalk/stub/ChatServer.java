package com.ellenex.ggtalk.stub;

import java.util.List;

/**
 * Stand-in for the chat server behind the native core: its accounts and what one account does to
 * another (messages, visits, flowers, follows, black list, private-album shares, system notices).
 * The shadows call these for this device's login user; a test or a run calls them as another
 * device would. Whatever reaches this device's login user is pushed to the app as the core does:
 * 25001 (a chat message, arg = its type) or 25002 (a system notice, arg = its type), seq 0.
 */
public final class ChatServer {
    /** G-coins a flower costs (PhotoManagerFragment's FlowerNote names 5). */
    static final int FLOWER_PRICE = 5;
    /** Longest idol and black lists (SettingsActivity's MAX_LISTSIZE). */
    static final int MAX_LIST = 128;
    /** A chat opens, and goes on after a pause this long (seconds), with a time line. */
    static final int TIME_GAP = 300;
    /** A device fetches a chat this many messages at a time, newest first. */
    static final int CHAT_PAGE = 20;
    private static UserRecord sFreshBeautyMan;

    private ChatServer() {
    }

    /** Server time in seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Registers an account, as another device would; null when the name is taken. */
    public static UserRecord register(String name, String pwd) {
        if (UserRecord.byName(name) != null) {
            return null;
        }
        UserRecord u = new UserRecord(name);
        u.register(name, pwd);
        return u;
    }

    /** A text message. */
    public static MessageRecord pushMessage(UserRecord from, UserRecord to, String text) {
        MessageRecord m = new MessageRecord(1);
        m.txt = text;
        send(from, to, m, 1);
        return m;
    }

    /** A voice message of duration seconds, its AMR file on the file server under fileId. */
    public static MessageRecord pushVoice(UserRecord from, UserRecord to, String fileId, int duration) {
        MessageRecord m = new MessageRecord(102);
        m.audio = new AudioRecord();
        m.audio.fileId = fileId;
        m.audio.duration = duration;
        // this device's copy goes here once downloaded
        m.audio.localPath = ShadowFilePath.newFile(".amr");
        send(from, to, m, 102);
        return m;
    }

    /** A flash picture, its image on the file server under fileId; it can be seen once. */
    public static MessageRecord pushFlashPicture(UserRecord from, UserRecord to, String fileId) {
        MessageRecord m = new MessageRecord(7);
        m.photo = new PhotoRecord();
        m.photo.fileid = fileId;
        m.photo.status = 13;
        send(from, to, m, 7);
        return m;
    }

    /** A place on the map. */
    public static MessageRecord pushLocation(UserRecord from, UserRecord to, double latitude, double longitude) {
        MessageRecord m = new MessageRecord(4);
        m.latitude = latitude;
        m.longitude = longitude;
        send(from, to, m, 4);
        return m;
    }

    /** from looks at to's profile: from joins to's visitors. */
    public static void pushVisitor(UserRecord from, UserRecord to) {
        to.mark(from, 2, true);
        to.viewTimes++;
        push(to, 25002, 20003);
    }

    /** A flower for G-coins: errcode 0, or 13 when from is short of them. */
    public static int pushFlower(UserRecord from, UserRecord to) {
        if (from.gcoins < FLOWER_PRICE) {
            return 13;
        }
        from.gcoins -= FLOWER_PRICE;
        to.flowers++;
        MessageRecord m = new MessageRecord(9);
        post(from, to, m);
        deliver(from, to, m, 20005);
        MessageRecord notice = new MessageRecord(20005);
        notice.description = from.profile.nickname;
        to.sysNotices.add(notice);
        push(to, 25002, 20005);
        return 0;
    }

    /** Follows (on) or stops following: errcode 0, or 5 when from's idol list is full. */
    public static int pushFollow(UserRecord from, UserRecord to, boolean on) {
        if (on && from.list(8).size() >= MAX_LIST) {
            return 5;
        }
        from.mark(to, 8, on);
        to.mark(from, 4, on);
        if (on) {
            send(from, to, new MessageRecord(13), 20001);
        }
        return 0;
    }

    /** Puts to in from's black list (on) or takes it out: errcode 0, or 5 when the list is full. */
    public static int pushBlackList(UserRecord from, UserRecord to, boolean on) {
        if (on && from.list(32).size() >= MAX_LIST) {
            return 5;
        }
        from.mark(to, 32, on);
        return 0;
    }

    /**
     * from asks to to exchange private albums. The exchange (relation bit 16, set on both sides:
     * each may see the other's album) is made only when to agrees.
     */
    public static MessageRecord pushShareRequest(UserRecord from, UserRecord to) {
        MessageRecord m = new MessageRecord(5);
        send(from, to, m, 5);
        return m;
    }

    /** from answers to's share request (from's copy of it); agreeing makes the exchange. */
    public static MessageRecord pushShareAnswer(UserRecord from, UserRecord to, MessageRecord request,
            boolean agree) {
        int status = agree ? 1 : 0;
        request.shareStatus = status;
        if (request.twin != null) {
            request.twin.shareStatus = status;
        }
        if (agree) {
            from.mark(to, 16, true);
            to.mark(from, 16, true);
        }
        MessageRecord m = new MessageRecord(6);
        m.shareStatus = status;
        send(from, to, m, 6);
        return m;
    }

    /** from ends the exchange with to: neither sees the other's private album any more. */
    public static void pushShareCancel(UserRecord from, UserRecord to) {
        from.mark(to, 16, false);
        to.mark(from, 16, false);
        push(to, 25001, 11);
    }

    /**
     * A system notice of a ChatMessage MSG_TYPE_SYS_* type for to's title bar; type 40001 (five-star
     * comment) takes the activity's title, text, vercode and button text as well.
     */
    public static MessageRecord pushSystemNotice(UserRecord to, int type, String description,
            String... active) {
        MessageRecord m = new MessageRecord(type);
        m.description = description;
        if (active.length == 4) {
            m.activeTitle = active[0];
            m.activeText = active[1];
            m.activeVercode = active[2];
            m.activeButtonShow = active[3];
        }
        if (type == 40001) {
            to.fiveStarNotice = m;
        } else {
            to.sysNotices.add(m);
        }
        push(to, 25002, type);
        return m;
    }

    /** from posts a topic under a new tag with its words, at a place (0, 0: none); false when the tag is taken. */
    public static boolean pushTopic(UserRecord from, String tag, String text, double lat, double lng) {
        ShadowTopicInfo.Topic t = new ShadowTopicInfo.Topic();
        t.title = tag;
        t.text = text;
        t.lat = lat;
        t.lng = lng;
        return ShadowTopicManager.create(t, from);
    }

    /**
     * from comments on the topic with the tag (anonymously when secret), with a voice and a
     * picture of the file server's (null: none); false without such a topic.
     */
    public static boolean pushComment(UserRecord from, String tag, String text, boolean secret, AudioRecord voice,
            PhotoRecord picture) {
        for (ShadowTopicInfo.Topic t : ShadowTopicManager.sTopics) {
            if (t.title.equals(tag)) {
                ShadowTopicCommentInfo.Comment c = new ShadowTopicCommentInfo.Comment();
                c.objId = t.id;
                c.text = text;
                c.secret = secret;
                if (voice != null) {
                    c.audio.fileId = voice.fileId;
                    c.audio.duration = voice.duration;
                    // this device's copy goes here once downloaded
                    c.audio.localPath = ShadowFilePath.newFile(".amr");
                }
                if (picture != null) {
                    c.images.add(picture);
                }
                ShadowTopicInfo.post(t, c, from);
                return true;
            }
        }
        return false;
    }

    /** from comments on the topic with the tag, with no picture. */
    public static boolean pushComment(UserRecord from, String tag, String text, boolean secret, AudioRecord voice) {
        return pushComment(from, tag, text, secret, voice, null);
    }

    /** from sends a flower to the words of the topic with the tag: errcode 0, or 13 when from is short of G-coins. */
    public static int pushTopicFlower(UserRecord from, String tag) {
        for (ShadowTopicInfo.Topic t : ShadowTopicManager.sTopics) {
            if (t.title.equals(tag)) {
                return ShadowTopicInfo.flower(t.comments.get(t.comments.size() - 1), from);
            }
        }
        throw new IllegalArgumentException("no topic " + tag);
    }

    /** from plays the catalogue's game with the id on its device and reports a score. */
    public static void pushGameScore(UserRecord from, long gameId, int score) {
        for (ShadowFate.Game g : ShadowFateManager.sGames) {
            if (g.id == gameId) {
                g.report(from, score);
            }
        }
    }

    /** from buys a product of the catalogue on its device and pays: credited as a paid order here is. */
    public static void pushPaidOrder(UserRecord from, String product) {
        ShadowAlipay.credit(from, ShadowRechargeProduct.product(product), 1);
    }

    /** Names the fresh beauty man and tells this device's login user. */
    public static void pushFreshBeautyMan(UserRecord u) {
        sFreshBeautyMan = u;
        u.profile.freshBeautyManFlag = 1;
        push(UserRecord.current(), 25002, 20010);
    }

    static UserRecord freshBeautyMan() {
        return sFreshBeautyMan;
    }

    /** Sends a message now; the receiver's copy gets type asType. */
    static void send(UserRecord from, UserRecord to, MessageRecord m, int asType) {
        post(from, to, m);
        deliver(from, to, m, asType);
        push(to, 25001, asType);
    }

    /** Puts a message, still being sent, in the sender's chat. */
    static void post(UserRecord from, UserRecord to, MessageRecord m) {
        m.status = 1;
        append(from.mark(to, 1, true), m);
    }

    /** Marks a posted message sent and gives the receiver its unread copy. */
    static void deliver(UserRecord from, UserRecord to, MessageRecord m, int asType) {
        m.status = 2;
        RelationRecord r = to.mark(from, 1, true);
        append(r, m.copy(asType));
        r.unread++;
    }

    static void push(UserRecord to, int code, int type) {
        if (to != null && to == UserRecord.current()) {
            Server.answer(code, 0, 0, type);
        }
    }

    private static void append(RelationRecord r, MessageRecord m) {
        List<MessageRecord> list = r.messages;
        if (list.isEmpty() || list.get(list.size() - 1).sendTime < m.sendTime - TIME_GAP) {
            MessageRecord line = new MessageRecord(10);
            line.sendTime = m.sendTime;
            list.add(line);
        }
        list.add(m);
    }
}
