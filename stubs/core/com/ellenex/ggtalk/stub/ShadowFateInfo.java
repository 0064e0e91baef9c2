/*
 * wrap puts each Rank in a FateInfo via Server.handle; the getters read back its score, rank and
 * user handle.
 */
package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.FateInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the native core's leaderboard row: a user, the user's best score and rank. */
@Implements(FateInfo.class)
public class ShadowFateInfo {

    static final class Rank {
        final UserRecord user;
        final int score, rank;

        Rank(UserRecord user, int score, int rank) {
            this.user = user;
            this.score = score;
            this.rank = rank;
        }
    }

    static ArrayList<FateInfo> wrap(List<Rank> ranks) {
        ArrayList<FateInfo> list = new ArrayList<FateInfo>();
        for (Rank r : ranks) {
            list.add(new FateInfo(Server.handle(r)));
        }
        return list;
    }

    private Rank r(long ptr) {
        return Server.get(ptr);
    }

    @Implementation
    protected int getFateScoreNative(long ptr) {
        return r(ptr).score;
    }

    @Implementation
    protected int getFateRankNative(long ptr) {
        return r(ptr).rank;
    }

    @Implementation
    protected long getUserNative(long ptr) {
        return Server.handle(r(ptr).user);
    }
}
