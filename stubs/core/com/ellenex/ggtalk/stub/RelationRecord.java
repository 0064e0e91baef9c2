package com.ellenex.ggtalk.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native core: one user's link to another (the handle of Relation and of its
 * MessageManager): the Relation.RELATION_TYPE_* bits, when it last changed (seconds), the chat
 * with that user, oldest first, how many of its messages are unread and how many this device has
 * not fetched yet.
 */
public class RelationRecord {
    public final UserRecord user;
    public int type;
    public long timestamp;
    public int unread;
    /** How many of the oldest messages this device has not fetched yet (older pages come on request). */
    public int unfetched;
    public final List<MessageRecord> messages = new ArrayList<MessageRecord>();

    public RelationRecord(UserRecord user) {
        this.user = user;
    }
}
