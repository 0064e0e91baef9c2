package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.FilterFactor;
import com.ellenex.ggtalk.model.Guys;
import com.ellenex.ggtalk.model.GuysHall;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Stand-in for the native core: the search for users (handle: the Hall), over the accounts registered in the run. */
@Implements(GuysHall.class)
public class ShadowGuysHall {
    static final int PAGE = 20;

    /** The last search's users and the page shown. */
    static class Hall {
        final List<UserRecord> found = new ArrayList<UserRecord>();
        int page;
    }

    static final Hall HALL = new Hall();

    @Implementation
    protected int reqSearchGuysNative(long ptr, FilterFactor factor) {
        search(factor);
        return Server.reply(20005, 0, 0);
    }

    /** The first page of a search; the login also makes one with the filter it is given. */
    static void search(FilterFactor factor) {
        final ShadowFilterFactor.Filter f = Server.of(factor);
        HALL.found.clear();
        HALL.page = 0;
        for (UserRecord u : UserRecord.accounts()) {
            if (f.keeps(u)) {
                HALL.found.add(u);
            }
        }
        Collections.sort(HALL.found, new Comparator<UserRecord>() {
            @Override
            public int compare(UserRecord a, UserRecord b) {
                return f.sortFeature == 2 ? b.flowers - a.flowers
                        : Double.compare(distance(a), distance(b));
            }
        });
    }

    /** For the nearest-first sort: users whose position is unknown come last. */
    private static double distance(UserRecord u) {
        ProfileRecord p = u.profile;
        return p.latitude == 0 && p.longitude == 0 ? Double.MAX_VALUE : ShadowUserProfile.distance(p);
    }

    @Implementation
    protected int reqSearchGuysNextPageNative(long ptr, FilterFactor factor) {
        HALL.page++;
        return Server.reply(20005, 0, 0);
    }

    /** This page only; empty past the last one. */
    @Implementation
    protected ArrayList<Guys> getCurrPageGuysNative(long ptr) {
        ArrayList<Guys> list = new ArrayList<Guys>();
        List<UserRecord> found = HALL.found;
        for (int i = HALL.page * PAGE; i < Math.min(found.size(), (HALL.page + 1) * PAGE); i++) {
            list.add(new Guys(Server.handle(found.get(i))));
        }
        return list;
    }

    @Implementation
    protected Guys findUserWithUserid(long ptr, long userid) {
        UserRecord u = UserRecord.byId(userid);
        return u == null ? null : new Guys(Server.handle(u));
    }
}
