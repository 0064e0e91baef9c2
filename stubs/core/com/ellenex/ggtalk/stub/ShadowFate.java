/*
 * A Game, built from one catalogue row, keeps each user's best reported score. The two list
 * requests rank a set of users into Rank rows stored on the game, and the rank and list getters
 * read only what the latest request stored. Before any request, both lists are the same empty
 * list. rankOf gives Fate.UNKNOW for a user who is not listed or has not played.
 */
package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Fate;
import com.ellenex.ggtalk.model.FateInfo;
import com.ellenex.ggtalk.model.FateManager;
import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.stub.ShadowFateInfo.Rank;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/** Stands in for the native core's game entry, with the leaderboards the reported scores make. */
@Implements(Fate.class)
public class ShadowFate {

    /** A game the server offers (a catalogue line) and the best score each user reported. */
    static final class Game {
        final long id, type, skip, recommend;
        final String name, pkg, fid, url, recFid;
        final String[] msgs;
        final HashMap<UserRecord, Integer> best = new HashMap<UserRecord, Integer>();
        ArrayList<Rank> around = new ArrayList<Rank>(), idols = around;

        Game(String[] f) {
            id = Long.parseLong(f[0]);
            name = f[1];
            pkg = f[2];
            type = Long.parseLong(f[3]);
            skip = Long.parseLong(f[4]);
            fid = f[5];
            url = f[6];
            recommend = Long.parseLong(f[7]);
            recFid = f[8];
            msgs = f[9].split("\\|");
        }

        /** A user reports a score; the best one stays. */
        void report(UserRecord user, int score) {
            best.put(user, Math.max(score(user), score));
        }

        int score(UserRecord user) {
            Integer s = best.get(user);
            return s == null ? -1 : s;
        }

        /** The users by best score, ranked from 1; those who never played come last, score -1. */
        ArrayList<Rank> rank(Collection<UserRecord> users) {
            ArrayList<UserRecord> order = new ArrayList<UserRecord>(users);
            Collections.sort(order, new Comparator<UserRecord>() {
                @Override
                public int compare(UserRecord a, UserRecord b) {
                    return score(b) - score(a);
                }
            });
            ArrayList<Rank> list = new ArrayList<Rank>();
            for (UserRecord u : order) {
                // Ranks follow list position, so equal scores get different ranks in input order;
                // e.g. best scores 50, 50 and none give ranks 1, 2 and 0.
                list.add(new Rank(u, score(u), score(u) < 0 ? 0 : list.size() + 1));
            }
            return list;
        }

        static long rankOf(List<Rank> list, UserRecord user) {
            for (Rank r : list) {
                if (r.user == user && r.score >= 0) {
                    return r.rank;
                }
            }
            return Fate.UNKNOW;
        }
    }

    private Game g(long ptr) {
        return Server.get(ptr);
    }

    @Implementation
    protected long getFateIdNative(long ptr) {
        return g(ptr).id;
    }

    @Implementation
    protected String getFateNameNative(long ptr) {
        return g(ptr).name;
    }

    @Implementation
    protected String getFatePackageNameNative(long ptr) {
        return g(ptr).pkg;
    }

    @Implementation
    protected long getFateTypeNative(long ptr) {
        return g(ptr).type;
    }

    @Implementation
    protected long getMyselfSurranderRankNative(long ptr) {
        return Game.rankOf(g(ptr).around, UserRecord.current());
    }

    @Implementation
    protected long getMyselfMyidolRankNative(long ptr) {
        return Game.rankOf(g(ptr).idols, UserRecord.current());
    }

    @Implementation
    protected long getFateIsSkipNative(long ptr) {
        return g(ptr).skip;
    }

    @Implementation
    protected String getFateFidNative(long ptr) {
        return g(ptr).fid;
    }

    @Implementation
    protected String getFateUrlNative(long ptr) {
        return g(ptr).url;
    }

    @Implementation
    protected long getFateIsRecommendNative(long ptr) {
        return g(ptr).recommend;
    }

    @Implementation
    protected String[] getFateMsgNative(long ptr) {
        return g(ptr).msgs.clone();
    }

    @Implementation
    protected String getFateRecFidNative(long ptr) {
        return g(ptr).recFid;
    }

    @Implementation
    protected ArrayList<FateInfo> getMyidolFateUserListNative(long ptr) {
        return ShadowFateInfo.wrap(g(ptr).idols);
    }

    @Implementation
    protected ArrayList<FateInfo> getSurranderFateUserListNative(long ptr) {
        return ShadowFateInfo.wrap(g(ptr).around);
    }

    /** Keeps the user's best score. */
    @Implementation
    protected int ReqReportGameScoreNative(long ptr, long score) {
        g(ptr).report(UserRecord.current(), (int) score);
        return Server.reply(20108, 0, 0);
    }

    /** Everyone who played it (every account is near on this one server). */
    @Implementation
    protected int ReqFateSurrounderScoreListNative(long ptr) {
        Game g = g(ptr);
        g.around = g.rank(g.best.keySet());
        return Server.reply(20109, 0, FateManager.SURROUNDER);
    }

    /** The user and the users the user follows, played or not. */
    @Implementation
    protected int ReqFateMyIdolScoreListNative(long ptr) {
        LinkedHashSet<UserRecord> users = new LinkedHashSet<UserRecord>();
        users.add(UserRecord.current());
        for (RelationRecord r : UserRecord.current().list(Relation.RELATION_TYPE_MYIDOL)) {
            users.add(r.user);
        }
        g(ptr).idols = g(ptr).rank(users);
        return Server.reply(20109, 0, FateManager.MY_IDOL);
    }
}
