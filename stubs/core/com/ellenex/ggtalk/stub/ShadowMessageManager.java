package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.ChatMessage;
import com.ellenex.ggtalk.model.MessageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** Stand-in for the native core: the chat of one relation (handle: its RelationRecord). */
@Implements(MessageManager.class)
public class ShadowMessageManager {
    private static RelationRecord r(long nativePtr) {
        return Server.get(nativePtr);
    }

    /** The messages this device has fetched, oldest first. */
    @Implementation
    protected ArrayList<ChatMessage> getChatMessageListNative(long nativePtr) {
        RelationRecord r = r(nativePtr);
        ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
        for (MessageRecord m : r.messages.subList(r.unfetched, r.messages.size())) {
            list.add(new ChatMessage(Server.handle(m)));
        }
        return list;
    }

    /** A flash image is seen once: its photo is gone afterwards. */
    @Implementation
    protected int destroySnapImgNative(long nativePtr, ChatMessage msg) {
        PhotoRecord p = Server.<MessageRecord>of(msg).photo;
        p.fileid = "";
        p.imgurl = null;
        return 0;
    }

    @Implementation
    protected int getNewMessageAccountNative(long nativePtr) {
        return r(nativePtr).unread;
    }

    @Implementation
    protected int ModifyMessageReadNative(long nativePtr) {
        r(nativePtr).unread = 0;
        return 0;
    }
}
