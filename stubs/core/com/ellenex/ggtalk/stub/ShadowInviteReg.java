package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.InviteReg;
import com.ellenex.ggtalk.model.User;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

/** Stands in for the native core's invitation: clicks on a user's invite link; every STEP clicks give GIFT G-coins. */
@Implements(InviteReg.class)
public class ShadowInviteReg {
    static final int STEP = 10, GIFT = 10;
    private static final HashMap<UserRecord, Invite> sInvites = new HashMap<UserRecord, Invite>();

    static final class Invite {
        final UserRecord user;
        int clicks, today, gain;
        long day;

        Invite(UserRecord user) {
            this.user = user;
        }
    }

    static Invite invite(UserRecord user) {
        Invite i = sInvites.get(user);
        if (i == null) {
            sInvites.put(user, i = new Invite(user));
        }
        if (i.day != ChatServer.now() / 86400) {
            i.day = ChatServer.now() / 86400;
            i.today = 0;
        }
        return i;
    }

    /** For a test: someone opened the inviter's link. */
    public static void click(User inviter) {
        Invite i = invite(Server.<UserRecord>of(inviter));
        i.clicks++;
        i.today++;
        if (i.clicks % STEP == 0) {
            i.gain += GIFT;
            i.user.gcoins += GIFT;
        }
    }

    private Invite i(long ptr) {
        return Server.get(ptr);
    }

    @Implementation
    protected String getInviteUrlNative(long nativePtr) {
        return "http://file.app-host.example:8080/invite?uid=" + i(nativePtr).user.userid;
    }

    @Implementation
    protected int getTodayClickNative(long nativePtr) {
        return invite(i(nativePtr).user).today;
    }

    @Implementation
    protected int getTotalClickNative(long nativePtr) {
        return i(nativePtr).clicks;
    }

    @Implementation
    protected int getGainGiftNative(long nativePtr) {
        return i(nativePtr).gain;
    }

    /** Clicks still wanted for the next gift. */
    @Implementation
    protected int getNewGiftNative(long nativePtr) {
        return STEP - i(nativePtr).clicks % STEP;
    }

    @Implementation
    protected int getWillGiftNative(long nativePtr) {
        return GIFT;
    }
}
