package com.ellenex.ggtalk.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native core: one account of the chat server (the handle of User, Account and
 * RelationshipChain; Wallet, Gtinder, FateManager and Alipay get it too). It holds the login
 * (name, the server's password, the password this device keeps, userid, style, type), the
 * profile, the three albums, the wallet (gcoins, flowers), the relations to other users, the
 * system notices queued for it, and, for the topic stand-in, the topic each of its comments was
 * made on. The statics are the server's accounts, this device's local users and its login user.
 */
public class UserRecord {
    private static final List<UserRecord> sAccounts = new ArrayList<UserRecord>();
    static final List<UserRecord> sLocal = new ArrayList<UserRecord>();
    static UserRecord sCurrent;
    private static long sNextUserid = 100001;

    public String name;
    /** The password the server checks. */
    public String pwd = "";
    /** The password this device keeps for the account (Account.getPwd). */
    public String savedPwd = "";
    public long userid;
    public boolean newStylePwd;
    public int accountType = 1;
    public int vipIndex;
    public int keepLoginTimes;
    public long lastLoginDay;
    /** 1 online, 0 offline. */
    public int status;
    public long lastOnlineTime = ChatServer.now();
    public final ProfileRecord profile = new ProfileRecord();
    public final AlbumRecord publicAlbum = new AlbumRecord(this, 1);
    public final AlbumRecord privateAlbum = new AlbumRecord(this, 2);
    public final AlbumRecord tempAlbum = new AlbumRecord(this, 3);
    public int gcoins;
    public int flowers;
    public int viewTimes;
    /** Most recently changed first. */
    public final List<RelationRecord> relations = new ArrayList<RelationRecord>();
    /** Shown one by one in the title bar; the head goes first. */
    public final List<MessageRecord> sysNotices = new ArrayList<MessageRecord>();
    public MessageRecord fiveStarNotice;
    /** The push token of the device the account last sent one from (reqDeviceToken). */
    public String deviceToken;
    /** Comment id to the topic record it was made on (filled by the topic stand-in). */
    public final Map<Long, Object> commentTopics = new HashMap<Long, Object>();

    UserRecord(String name) {
        this.name = name;
    }

    /** This device's login user, or null. */
    public static UserRecord current() {
        return sCurrent;
    }

    /** Every account registered in the run. */
    public static List<UserRecord> accounts() {
        return sAccounts;
    }

    public static UserRecord byId(long userid) {
        for (UserRecord u : sAccounts) {
            if (u.userid == userid) {
                return u;
            }
        }
        return null;
    }

    public static UserRecord byName(String name) {
        for (UserRecord u : sAccounts) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    /** Makes this record an account of the server. */
    void register(String name, String pwd) {
        this.name = name;
        this.pwd = pwd;
        savedPwd = pwd;
        newStylePwd = true;
        userid = sNextUserid++;
        sAccounts.add(this);
    }

    /** The link to another user, made on first use. */
    public RelationRecord relation(UserRecord other) {
        for (RelationRecord r : relations) {
            if (r.user == other) {
                return r;
            }
        }
        RelationRecord r = new RelationRecord(other);
        relations.add(r);
        return r;
    }

    /** The Relation.RELATION_TYPE_* bits towards a user id. */
    public int relationBits(long userid) {
        for (RelationRecord r : relations) {
            if (r.user.userid == userid) {
                return r.type;
            }
        }
        return 0;
    }

    /** The relations that have one of the bits, most recent first. */
    public List<RelationRecord> list(int bit) {
        List<RelationRecord> list = new ArrayList<RelationRecord>();
        for (RelationRecord r : relations) {
            if ((r.type & bit) != 0) {
                list.add(r);
            }
        }
        return list;
    }

    /** Sets or clears relation bits towards a user and marks the link as just changed. */
    RelationRecord mark(UserRecord other, int bit, boolean on) {
        RelationRecord r = relation(other);
        r.type = on ? r.type | bit : r.type & ~bit;
        r.timestamp = ChatServer.now();
        relations.remove(r);
        relations.add(0, r);
        return r;
    }
}
