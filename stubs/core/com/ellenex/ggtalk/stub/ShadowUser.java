/*
 * Serves the native calls of User from in-memory records: each call looks up the UserRecord behind
 * its handle through Server.get, reads or changes its fields, and hands other records back as
 * handles from Server.handle. The account, relation chain, wallet, gtinder, fate manager and
 * alipay getters return the user's own handle, so their shadows read the same UserRecord. Most
 * requests act as this device's login user when one is set, else as the handle's user; chat,
 * follow, block, flower and album-share actions go on to ChatServer, and the answer comes from
 * Server.reply. Of the profile edits, only the e-mail one changes anything here: it refuses a name
 * another account holds and otherwise renames the account, while the rest just reply.
 */
package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Account;
import com.ellenex.ggtalk.model.ChatMessage;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.User;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native core: a user (handle: its UserRecord) and the requests this device's
 * login user makes about others; the sub-objects without records of their own (account, relation
 * chain, wallet, gtinder, fate manager, alipay) get the user's handle.
 */
@Implements(User.class)
public class ShadowUser {
    private static UserRecord u(long ptr) {
        return Server.get(ptr);
    }

    /** Who acts: this device's login user. */
    private static UserRecord me(long ptr) {
        return UserRecord.current() != null ? UserRecord.current() : u(ptr);
    }

    @Implementation
    protected Account getAccountNative(long ptr) {
        return new Account(ptr);
    }

    @Implementation
    protected long getUserProfileNative(long ptr) {
        return Server.handle(u(ptr).profile);
    }

    @Implementation
    protected long getUserGtinderNative(long ptr) {
        return ptr;
    }

    @Implementation
    protected long getFateManagerNative(long ptr) {
        return ptr;
    }

    @Implementation
    protected long getAlipayNative(long ptr) {
        return ptr;
    }

    @Implementation
    protected long getPrivateAlbumNative(long ptr) {
        return Server.handle(u(ptr).privateAlbum);
    }

    @Implementation
    protected long getTempAlbumNative(long ptr) {
        return Server.handle(u(ptr).tempAlbum);
    }

    @Implementation
    protected long getPublicAlbumNative(long ptr) {
        return Server.handle(u(ptr).publicAlbum);
    }

    @Implementation
    protected long getRelationshipChainNative(long ptr) {
        return ptr;
    }

    @Implementation
    protected long getWalletNative(long ptr) {
        return ptr;
    }

    @Implementation
    protected int getStatusNative(long ptr) {
        return u(ptr).status;
    }

    @Implementation
    protected long getLastOnlineTimeNative(long ptr) {
        return u(ptr).lastOnlineTime;
    }

    @Implementation
    protected long getTopicCommentCountNative(long ptr) {
        return u(ptr).commentTopics.size();
    }

    @Implementation
    protected long getFansCountNative(long ptr) {
        return u(ptr).list(4).size();
    }

    @Implementation
    protected long getAttentionCountNative(long ptr) {
        return u(ptr).list(8).size();
    }

    @Implementation
    protected ChatMessage GetFrontSysNotificationNative(long ptr) {
        List<MessageRecord> queue = u(ptr).sysNotices;
        return queue.isEmpty() ? null : new ChatMessage(Server.handle(queue.get(0)));
    }

    @Implementation
    protected int DropSysNotificationNative(long ptr, ChatMessage sys_msg) {
        u(ptr).sysNotices.remove(Server.<MessageRecord>of(sys_msg));
        return 0;
    }

    @Implementation
    protected ChatMessage GetFiveStarCommentSysNotificationNative(long ptr) {
        MessageRecord m = u(ptr).fiveStarNotice;
        return m == null ? null : new ChatMessage(Server.handle(m));
    }

    @Implementation
    protected ArrayList<TopicCommentInfo> getUserCommentListNative(long ptr) {
        return ShadowTopicManager.userComments(u(ptr), false);
    }

    @Implementation
    protected ArrayList<TopicCommentInfo> getUserCurrentCommentListNative(long ptr) {
        return ShadowTopicManager.userComments(u(ptr), true);
    }

    @Implementation
    protected long getUserCommentTopicNative(long ptr, long commentid) {
        return Server.handle(u(ptr).commentTopics.get(commentid));
    }

    // Profile edits: the app sets the values on the UserProfile first, so the server just agrees.

    @Implementation
    protected int reqModifyUserProfileNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    /** The profile's e-mail becomes the login name; errcode 9 when another account has it. */
    @Implementation
    protected int reqModifyUserEmailNative(long ptr) {
        UserRecord u = u(ptr);
        UserRecord other = UserRecord.byName(u.profile.email);
        if (other != null && other != u) {
            return Server.reply(10005, 9, 0);
        }
        u.name = u.profile.email;
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserSignNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserIsSingleNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserIsMarriedNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserNickNameNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserHeightNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserWeightNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserAgeNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserWeiXinNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserWeiBoNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserCharacteristicNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserJobNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    protected int reqModifyUserConstellationNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    @Implementation
    public int reqModifyUserHeadPhotoNative(long ptr) {
        return Server.reply(10005, 0, 0);
    }

    /** This device's login user looks at the user: it joins the user's visitors. */
    @Implementation
    protected int reqVisitNative(long ptr) {
        UserRecord me = UserRecord.current();
        if (me != null && me != u(ptr)) {
            ChatServer.pushVisitor(me, u(ptr));
        }
        return Server.reply(20004, 0, 0);
    }

    @Implementation
    protected int reqSendFlowerNative(long ptr, long touserid) {
        return Server.reply(20012, ChatServer.pushFlower(me(ptr), UserRecord.byId(touserid)), 0);
    }

    /**
     * A voice clip comes in pieces while it is recorded: the first opens a message, each one is
     * added to its file in the media folder, and a piece whose segType is 0 (no more) sends it.
     */
    @Implementation
    protected int reqSendAudioMessageNative(long ptr, byte[] audioData, int dataLen, int offset,
            int segType, long to_userid) {
        UserRecord me = me(ptr);
        UserRecord to = UserRecord.byId(to_userid);
        MessageRecord m = null;
        for (MessageRecord x : me.relation(to).messages) {
            if (x.type == 102 && x.status == 1) {
                m = x;
            }
        }
        if (m == null) {
            m = new MessageRecord(102);
            m.audio = new AudioRecord();
            m.audio.localPath = ShadowFilePath.newFile(".amr");
            ChatServer.post(me, to, m);
        }
        File file = new File(m.audio.localPath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(audioData, 0, dataLen);
        } catch (IOException e) {
            return Server.reply(30001, 3, 2);
        }
        // AMR-NB at 12.2 kbit/s: 1600 bytes a second.
        m.audio.duration = (int) Math.max(1, file.length() / 1600);
        if (segType == 0) {
            ChatServer.deliver(me, to, m, 102);
            ChatServer.push(to, 25001, 102);
        }
        return Server.reply(30001, 0, 2);
    }

    /**
     * A flash image is sent twice: while it uploads (the photo's status 11, a temporary file id)
     * it waits in the sender's chat; once uploaded (status 13, the file server's id) it goes out.
     */
    @Implementation
    protected int reqSendImgMessageNative(long ptr, Photo photo, String fileid, long to_userid) {
        UserRecord me = me(ptr);
        UserRecord to = UserRecord.byId(to_userid);
        PhotoRecord p = Server.of(photo);
        p.fileid = fileid;
        p.imgurl = null;
        MessageRecord m = null;
        for (MessageRecord x : me.relation(to).messages) {
            if (x.photo == p) {
                m = x;
            }
        }
        if (m == null) {
            m = new MessageRecord(7);
            m.photo = p;
            ChatServer.post(me, to, m);
        }
        if (p.status == 13 && m.twin == null) {
            ChatServer.deliver(me, to, m, 7);
            ChatServer.push(to, 25001, 7);
        }
        return Server.reply(30001, 0, 7);
    }

    @Implementation
    protected int reqSendTxtMessageNative(long ptr, String txt, long to_userid) {
        ChatServer.pushMessage(me(ptr), UserRecord.byId(to_userid), txt);
        return Server.reply(30001, 0, 1);
    }

    @Implementation
    protected int reqSendLocationMessageNative(long ptr, double latitude, double longtitude, long to_userid) {
        ChatServer.pushLocation(me(ptr), UserRecord.byId(to_userid), latitude, longtitude);
        return Server.reply(30001, 0, 4);
    }

    @Implementation
    protected int reqReportNative(long ptr, long uid) {
        return Server.reply(20013, 0, 0);
    }

    @Implementation
    protected int rspSharePrivateAlbumNative(long ptr, ChatMessage msg, boolean status, long userid) {
        ChatServer.pushShareAnswer(me(ptr), UserRecord.byId(userid), Server.<MessageRecord>of(msg), status);
        return Server.reply(30001, 0, 6);
    }

    @Implementation
    protected int reqSharePrivateAlbumNative(long ptr, long userid) {
        ChatServer.pushShareRequest(me(ptr), UserRecord.byId(userid));
        return Server.reply(30001, 0, 5);
    }

    @Implementation
    protected int reqCancelSharePrivateAlbumNative(long ptr, long userid) {
        ChatServer.pushShareCancel(me(ptr), UserRecord.byId(userid));
        return Server.reply(20103, 0, 11);
    }

    @Implementation
    protected int reqModifyBlackListNative(long ptr, int operation, long userid) {
        return Server.reply(20007, ChatServer.pushBlackList(me(ptr), UserRecord.byId(userid), operation == 1), 0);
    }

    @Implementation
    protected int reqModifyIdolNative(long ptr, int operation, long userid) {
        return Server.reply(20006, ChatServer.pushFollow(me(ptr), UserRecord.byId(userid), operation == 1), 0);
    }

    /** Viewing is allowed; the app then opens the photo and destroys it (MessageManager.destroySnapImg). */
    @Implementation
    protected int reqViewSnapImgNative(long ptr, Photo photo, long to_userid) {
        return Server.reply(30001, 0, 8);
    }
}
