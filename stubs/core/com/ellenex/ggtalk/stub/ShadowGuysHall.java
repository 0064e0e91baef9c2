package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Account;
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
    /** FindFragment's grid: 4 tiles a row (its header takes a row of its own). */
    static final int COLUMNS = 4;

    /** The last search's pages of tiles (PAGE users each) and the page shown. */
    static class Hall {
        final List<List<ShadowGuys.Tile>> pages = new ArrayList<List<ShadowGuys.Tile>>();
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
        List<UserRecord> found = new ArrayList<UserRecord>();
        for (UserRecord u : UserRecord.accounts()) {
            if (f.keeps(u)) {
                found.add(u);
            }
        }
        Collections.sort(found, new Comparator<UserRecord>() {
            @Override
            public int compare(UserRecord a, UserRecord b) {
                return f.sortFeature == 2 ? b.flowers - a.flowers
                        : Double.compare(distance(a), distance(b));
            }
        });
        HALL.pages.clear();
        HALL.page = 0;
        for (int i = 0; i < found.size(); i += PAGE) {
            HALL.pages.add(tiles(found.subList(i, Math.min(found.size(), i + PAGE))));
        }
    }

    /**
     * One page's tiles in the grid's order: one (index 0) for an ordinary user; a 2 x 2 block for a
     * VIP, indexes 0 1 over 2 3, as createShow puts the fresh mark, the VIP mark, the distance or
     * flowers, and the status in the four corners of the block. A block starts at the first cell
     * where both its rows have room; a cell it skips or leaves free beside it is an empty tile
     * (index 4), and a page with a block fills its last row with them, so the next page starts a row.
     */
    private static List<ShadowGuys.Tile> tiles(List<UserRecord> users) {
        List<ShadowGuys.Tile> cells = new ArrayList<ShadowGuys.Tile>();
        boolean block = false;
        int at = 0;
        for (UserRecord u : users) {
            if (u.accountType == Account.ACCOUNT_TYPE_VIP) {
                while (at % COLUMNS == COLUMNS - 1 || taken(cells, at + 1) || taken(cells, at + COLUMNS)
                        || taken(cells, at + COLUMNS + 1)) {
                    put(cells, at, ShadowGuys.EMPTY);
                    at = free(cells, at);
                }
                for (int i = 0; i < 4; i++) {
                    put(cells, at + i / 2 * COLUMNS + i % 2, new ShadowGuys.Tile(u, i));
                }
                block = true;
            } else {
                put(cells, at, new ShadowGuys.Tile(u, 0));
            }
            at = free(cells, at);
        }
        while (block && cells.size() % COLUMNS != 0) {
            cells.add(ShadowGuys.EMPTY);
        }
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i) == null) {
                cells.set(i, ShadowGuys.EMPTY);
            }
        }
        return cells;
    }

    private static boolean taken(List<ShadowGuys.Tile> cells, int i) {
        return i < cells.size() && cells.get(i) != null;
    }

    /** The first free cell after i. */
    private static int free(List<ShadowGuys.Tile> cells, int i) {
        do {
            i++;
        } while (taken(cells, i));
        return i;
    }

    private static void put(List<ShadowGuys.Tile> cells, int i, ShadowGuys.Tile tile) {
        while (cells.size() <= i) {
            cells.add(null);
        }
        cells.set(i, tile);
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
        if (HALL.page < HALL.pages.size()) {
            for (ShadowGuys.Tile t : HALL.pages.get(HALL.page)) {
                list.add(new Guys(Server.handle(t)));
            }
        }
        return list;
    }

    @Implementation
    protected Guys findUserWithUserid(long ptr, long userid) {
        UserRecord u = UserRecord.byId(userid);
        return u == null ? null : new Guys(Server.handle(new ShadowGuys.Tile(u, 0)));
    }
}
