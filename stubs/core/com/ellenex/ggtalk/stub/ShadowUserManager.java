package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** Stand-in for the native core: this device's local users, its login user, the guys hall and the fresh beauty man. */
@Implements(UserManager.class)
public class ShadowUserManager {
    @Implementation
    protected static long shareInstanceNative() {
        return Server.handle(UserRecord.sLocal);
    }

    @Implementation
    protected long getCurrentLoginUserNative(long ptr) {
        return Server.handle(UserRecord.sCurrent);
    }

    @Implementation
    protected long getGuysHallNative(long ptr) {
        return Server.handle(ShadowGuysHall.HALL);
    }

    /** A local user for an account name: the server's account of that name, or a new unregistered one. */
    @Implementation
    protected long addUserNative(long ptr, String name) {
        UserRecord u = UserRecord.byName(name);
        if (u == null) {
            u = new UserRecord(name);
        }
        if (!UserRecord.sLocal.contains(u)) {
            UserRecord.sLocal.add(u);
        }
        return Server.handle(u);
    }

    @Implementation
    protected int removeUserNative(long ptr, User user) {
        UserRecord.sLocal.remove(Server.of(user));
        return 0;
    }

    @Implementation
    protected long findUserWithAccountNameNative(long ptr, String name) {
        for (UserRecord u : UserRecord.sLocal) {
            if (u.name.equals(name)) {
                return Server.handle(u);
            }
        }
        return 0;
    }

    @Implementation
    protected ArrayList<User> allLocalUsersNative(long ptr) {
        ArrayList<User> list = new ArrayList<User>();
        for (UserRecord u : UserRecord.sLocal) {
            list.add(new User(Server.handle(u)));
        }
        return list;
    }

    @Implementation
    protected long getFreshBeautyManNative(long ptr) {
        return Server.handle(ChatServer.freshBeautyMan());
    }
}
