package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Guys;
import com.ellenex.ggtalk.model.User;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: one tile of the users a search found (handle: its Tile). */
@Implements(Guys.class)
public class ShadowGuys {
    /** A user and which tile of theirs: 0 for an ordinary user's one; 0 to 3 of a VIP's four. */
    static final class Tile {
        final UserRecord user;
        final int index;

        Tile(UserRecord user, int index) {
            this.user = user;
            this.index = index;
        }
    }

    /** An empty tile (index 4): no user. */
    static final Tile EMPTY = new Tile(null, 4);

    @Implementation
    protected User getUserNative(long ptr) {
        UserRecord u = Server.<Tile>get(ptr).user;
        return u == null ? null : new User(Server.handle(u));
    }

    /** FindFragment.createShow's kind of tile (and, for a VIP, which head photo). */
    @Implementation
    protected int getIndexNative(long mNativePtr) {
        return Server.<Tile>get(mNativePtr).index;
    }
}
