package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.model.RelationshipChain;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stand-in for the native core: a user's relations (handle: its UserRecord). Each list holds the
 * relations with one Relation.RELATION_TYPE_* bit, most recent first; the lists are always up to
 * date, so a request for one answers at once with the bit asked for.
 */
@Implements(RelationshipChain.class)
public class ShadowRelationshipChain {
    private static UserRecord u(long nativePtr) {
        return Server.get(nativePtr);
    }

    private static ArrayList<Relation> list(long nativePtr, int bit) {
        ArrayList<Relation> list = new ArrayList<Relation>();
        for (RelationRecord r : u(nativePtr).list(bit)) {
            list.add(new Relation(Server.handle(r)));
        }
        return list;
    }

    @Implementation
    protected int getNewMsgCountNative(long nativePtr) {
        int n = 0;
        for (RelationRecord r : u(nativePtr).list(1)) {
            n += r.unread;
        }
        return n;
    }

    /** A bitmask of Relation.RELATION_TYPE_*, not a handle. */
    @Implementation
    protected long getRelationWithSomeBodyNative(long uid, long nativePtr) {
        return u(nativePtr).relationBits(uid);
    }

    @Implementation
    protected int getViewTimesNative(long nativePtr) {
        return u(nativePtr).viewTimes;
    }

    /** Drops the chat with a user: arg 4 (RelationshipChain.CHAT_MSG_DELETE_WITH_ONE). */
    @Implementation
    protected int ReqRemoveChatGuyRelationNative(long nativePtr, long userid) {
        RelationRecord r = u(nativePtr).relation(UserRecord.byId(userid));
        r.type &= ~1;
        r.messages.clear();
        r.unread = 0;
        r.unfetched = 0;
        return Server.reply(20304, 0, 4);
    }

    @Implementation
    protected int ReqRelationChatGuysNative(long nativePtr) {
        return Server.reply(20304, 0, 1);
    }

    @Implementation
    protected int ReqRelationVisitorsNative(long nativePtr) {
        return Server.reply(20008, 0, 2);
    }

    @Implementation
    protected int ReqRelationFansNative(long nativePtr) {
        return Server.reply(20008, 0, 4);
    }

    @Implementation
    protected int ReqRelationMyIdolsNative(long nativePtr) {
        return Server.reply(20008, 0, 8);
    }

    @Implementation
    protected int ReqRelationSharePrivateAlbumGuysNative(long nativePtr) {
        return Server.reply(20008, 0, 16);
    }

    @Implementation
    protected int ReqRelationBlackListNative(long nativePtr) {
        return Server.reply(20008, 0, 32);
    }

    @Implementation
    protected int ReqRelationLoverListNative(long nativePtr) {
        return Server.reply(20008, 0, 64);
    }

    /** The next older page of the chat (arg 2: CHAT_MSG_WITH_ONE); nothing more once all is here. */
    @Implementation
    protected int ReqChatMsgListWithOneNative(long nativePtr, Relation rela) {
        RelationRecord r = Server.of(rela);
        r.unfetched = Math.max(0, r.unfetched - ChatServer.CHAT_PAGE);
        return Server.reply(20304, 0, 2);
    }

    @Implementation
    protected ArrayList<Relation> getChatGuysNative(long nativePtr) {
        return list(nativePtr, 1);
    }

    @Implementation
    protected ArrayList<Relation> getVisitorsNative(long nativePtr) {
        return list(nativePtr, 2);
    }

    @Implementation
    protected ArrayList<Relation> getFansNative(long nativePtr) {
        return list(nativePtr, 4);
    }

    @Implementation
    protected ArrayList<Relation> getMyidolsNative(long nativePtr) {
        return list(nativePtr, 8);
    }

    @Implementation
    protected ArrayList<Relation> getSharePrivateAlbumGuysNative(long nativePtr) {
        return list(nativePtr, 16);
    }

    @Implementation
    protected ArrayList<Relation> getBlacklistNative(long nativePtr) {
        return list(nativePtr, 32);
    }

    @Implementation
    protected ArrayList<Relation> getLoverlistNative(long nativePtr) {
        return list(nativePtr, 64);
    }
}
