package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.ImgMsg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: a chat image (handle: its message's MessageRecord). */
@Implements(ImgMsg.class)
public class ShadowImgMsg {
    @Implementation
    protected long getPhotoNative(long ptr) {
        return Server.handle(Server.<MessageRecord>get(ptr).photo);
    }
}
