package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Account;
import com.ellenex.ggtalk.model.FilterFactor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: a user's account (handle: its UserRecord), login and registration. */
@Implements(Account.class)
public class ShadowAccount {
    private static UserRecord u(long thiz) {
        return Server.get(thiz);
    }

    @Implementation
    protected long LogoutNative(long thiz) {
        if (UserRecord.sCurrent == u(thiz)) {
            u(thiz).status = 0;
            u(thiz).lastOnlineTime = ChatServer.now();
            UserRecord.sCurrent = null;
        }
        return 0;
    }

    @Implementation
    protected String getNameNative(long thiz) {
        return u(thiz).name;
    }

    /** The next login says which account; nothing to do before it. */
    @Implementation
    protected void accountChangeNative(long thiz) {
    }

    @Implementation
    protected String getPwdNative(long thiz) {
        return u(thiz).savedPwd;
    }

    @Implementation
    protected void setPwdNative(long thiz, String pwd) {
        u(thiz).savedPwd = pwd;
    }

    @Implementation
    protected long getUseridNative(long thiz) {
        return u(thiz).userid;
    }

    @Implementation
    protected int getAccountTypeNative(long thiz) {
        return u(thiz).accountType;
    }

    @Implementation
    protected int getVipIndexNative(long thiz) {
        return u(thiz).vipIndex;
    }

    @Implementation
    protected int getKeepLoginTimesNative(long thiz) {
        return u(thiz).keepLoginTimes;
    }

    @Implementation
    protected boolean isNewStylePwdNative(long thiz) {
        return u(thiz).newStylePwd;
    }

    @Implementation
    protected boolean screenUnlockNative(long thiz, String pwd) {
        return u(thiz).savedPwd.equals(pwd);
    }

    /** errcode 9 when the name is taken; the new account becomes this device's last local user. */
    @Implementation
    protected int reqRegisterWithNamePasswordNative(long thiz, String name, String password) {
        if (UserRecord.byName(name) != null) {
            return Server.reply(10001, 9, 0);
        }
        UserRecord u = u(thiz);
        if (u == null || u.userid != 0) {
            u = new UserRecord(name);
        }
        u.register(name, password);
        UserRecord.sLocal.remove(u);
        UserRecord.sLocal.add(u);
        return Server.reply(10001, 0, 0);
    }

    /** The account's password style is the server's record's own (an old-style account stays old). */
    @Implementation
    protected int reqPwdStyleNative(long thiz, String name) {
        return Server.reply(10021, UserRecord.byName(name) != null ? 0 : 6, 0);
    }

    /**
     * errcode 6 for an unknown name, 21 for a wrong password; else the account becomes the login
     * user, and the device keeps the password.
     */
    @Implementation
    protected int reqLoginNative(long thiz, String name, String password, FilterFactor ff) {
        UserRecord u = UserRecord.byName(name);
        if (u == null) {
            return Server.reply(10002, 6, 0);
        }
        if (!u.pwd.equals(password)) {
            return Server.reply(10002, 21, 0);
        }
        if (UserRecord.sCurrent != null && UserRecord.sCurrent != u) {
            UserRecord.sCurrent.status = 0;
            UserRecord.sCurrent.lastOnlineTime = ChatServer.now();
        }
        long day = ChatServer.now() / 86400;
        if (u.lastLoginDay != day) {
            u.keepLoginTimes = u.lastLoginDay == day - 1 ? u.keepLoginTimes + 1 : 1;
            u.gcoins += ShadowGiftManager.loginGift(u.keepLoginTimes);
        }
        u.lastLoginDay = day;
        u.savedPwd = password;
        u.status = 1;
        u.lastOnlineTime = ChatServer.now();
        if (ShadowAppInfo.sLatitude != 0 || ShadowAppInfo.sLongitude != 0) {
            u.profile.latitude = ShadowAppInfo.sLatitude;
            u.profile.longitude = ShadowAppInfo.sLongitude;
        }
        if (!UserRecord.sLocal.contains(u)) {
            UserRecord.sLocal.add(u);
        }
        UserRecord.sCurrent = u;
        // The device fetches the newest page of each chat; older pages come on request.
        for (RelationRecord r : u.relations) {
            r.unfetched = Math.max(0, r.messages.size() - ChatServer.CHAT_PAGE);
        }
        ShadowGuysHall.search(ff);
        int seq = Server.reply(10002, 0, 0);
        // The login user's info has come in (UserManager.RefreshCurUserInfo's fixed seq).
        Server.answer(20019, 0, 65500, 0);
        return seq;
    }

    @Implementation
    protected int reqModifyPasswordNative(long thiz, String oldpwd, String newpwd) {
        UserRecord u = u(thiz);
        if (!u.pwd.equals(oldpwd)) {
            return Server.reply(10003, 21, 0);
        }
        u.pwd = newpwd;
        u.savedPwd = newpwd;
        // The app sets passwords only on the digit pad: the account's password is new-style now.
        u.newStylePwd = true;
        return Server.reply(10003, 0, 0);
    }

    /** errcode 9 when an account has the name, 0 when it is free. */
    @Implementation
    protected int reqCheckNameValidNative(long thiz, String name) {
        return Server.reply(10000, UserRecord.byName(name) != null ? 9 : 0, 0);
    }

    @Implementation
    protected int reqDeviceTokenNative(long thiz, String token) {
        u(thiz).deviceToken = token;
        return Server.reply(10009, 0, 0);
    }
}
