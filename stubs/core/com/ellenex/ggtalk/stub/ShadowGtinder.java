package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Gtinder;
import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.model.User;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Stands in for the native core's G-Tinder: a daily list of the other registered accounts, one
 * free list a day, more for G-coins up to a daily limit. The current user is always last in the
 * list (the UI counts size() - 1).
 */
@Implements(Gtinder.class)
public class ShadowGtinder {
    static final int PRICE = 10, BUYS_A_DAY = 3, LIST_SIZE = 10;
    private static final HashMap<UserRecord, Tinder> sTinders = new HashMap<UserRecord, Tinder>();

    /** One user's G-Tinder. */
    static final class Tinder {
        final ArrayList<UserRecord> list = new ArrayList<UserRecord>();
        final HashSet<UserRecord> chosen = new HashSet<UserRecord>(), likes = new HashSet<UserRecord>();
        long day;
        boolean freeUsed;
        int bought, result;
        UserRecord match;

        /** Fills the list with accounts not chosen yet; false when there are none. */
        boolean fill(UserRecord me) {
            for (UserRecord u : UserRecord.accounts()) {
                if (u != me && !chosen.contains(u) && !list.contains(u) && list.size() < LIST_SIZE) {
                    list.add(u);
                }
            }
            return !list.isEmpty();
        }
    }

    static Tinder tinder(UserRecord user) {
        Tinder t = sTinders.get(user);
        if (t == null) {
            sTinders.put(user, t = new Tinder());
        }
        if (t.day != ChatServer.now() / 86400) {
            t.day = ChatServer.now() / 86400;
            t.freeUsed = false;
            t.bought = 0;
        }
        return t;
    }

    /** For a test: from likes to in G-Tinder, as if from had swiped right on to. */
    public static void like(User from, User to) {
        tinder(Server.<UserRecord>of(from)).likes.add(Server.<UserRecord>of(to));
    }

    /**
     * Mode 0 serves the list in hand, or today's free one; with neither the list is just the user
     * and the UI offers to pay. Mode 1 pays PRICE G-coins for a new list: 14 past the daily limit,
     * 13 when G-coins are short, 15 with no accounts left to show.
     */
    @Implementation
    protected int reqConcubineListNative(long ptr, int gcoincountLast) {
        UserRecord me = Server.get(ptr);
        Tinder t = tinder(me);
        t.result = Gtinder.gGTinderGetResultSuccess;
        if (gcoincountLast == 0) {
            if (t.list.isEmpty() && !t.freeUsed) {
                t.freeUsed = t.fill(me);
                t.result = t.freeUsed ? t.result : Gtinder.gGTinderConcubineListNone;
            }
        } else if (t.bought >= BUYS_A_DAY) {
            t.result = Gtinder.gGTinderUseNumReachMaxTimers;
        } else if (me.gcoins < PRICE) {
            t.result = Gtinder.gGTinderGcoinNotEnought;
        } else if (!t.fill(me)) {
            t.result = Gtinder.gGTinderConcubineListNone;
        } else {
            me.gcoins -= PRICE;
            t.bought++;
        }
        return Server.reply(20301, 0, 0);
    }

    /** Takes the user off the list; liking someone who liked back makes a match, lovers both ways. */
    @Implementation
    protected int reqChooseConcubineNative(long ptr, User user, boolean isLike) {
        UserRecord me = Server.get(ptr), u = Server.of(user);
        Tinder t = tinder(me);
        t.list.remove(u);
        t.chosen.add(u);
        t.match = null;
        if (isLike) {
            t.likes.add(u);
            if (tinder(u).likes.contains(me)) {
                t.match = u;
                me.mark(u, Relation.RELATION_TYPE_LOVERLIST, true);
                u.mark(me, Relation.RELATION_TYPE_LOVERLIST, true);
            }
        }
        return Server.reply(20302, 0, 0);
    }

    @Implementation
    protected ArrayList<User> getConcubineListNative(long ptr) {
        ArrayList<User> list = new ArrayList<User>();
        UserRecord me = Server.get(ptr);
        for (UserRecord u : tinder(me).list) {
            list.add(new User(Server.handle(u)));
        }
        list.add(new User(Server.handle(me)));
        return list;
    }

    @Implementation
    protected User getMatchUserNative(long ptr) {
        UserRecord m = tinder(Server.<UserRecord>get(ptr)).match;
        return m == null ? null : new User(Server.handle(m));
    }

    @Implementation
    protected int getNeedGcoinsNative(long ptr) {
        return PRICE;
    }

    @Implementation
    protected int getGtinderReqResultNative(long ptr) {
        return tinder(Server.<UserRecord>get(ptr)).result;
    }
}
