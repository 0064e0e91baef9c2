package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.MessageManager;
import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.model.User;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: one relation (handle: its RelationRecord, which its MessageManager shares). */
@Implements(Relation.class)
public class ShadowRelation {
    @Implementation
    protected MessageManager getMsgManagerNative(long nativePtr) {
        return new MessageManager(nativePtr);
    }

    @Implementation
    protected long getTimestampNative(long nativePtr) {
        return Server.<RelationRecord>get(nativePtr).timestamp;
    }

    @Implementation
    protected User getUserNative(long nativePtr) {
        return new User(Server.handle(Server.<RelationRecord>get(nativePtr).user));
    }
}
