/*
 * Methods resolve the handle to a MessageRecord and read or set one field; image and location
 * getters return the message's own handle, the audio getter a handle to its AudioRecord.
 */
package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.ChatMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: a chat message or system notice (handle: its MessageRecord, which its ImgMsg and LocationMsg share). */
@Implements(ChatMessage.class)
public class ShadowChatMessage {
    private static MessageRecord m(long thiz) {
        return Server.get(thiz);
    }

    @Implementation
    protected int ModifyMessageStatusNative(long thiz, int status) {
        m(thiz).status = status;
        return 0;
    }

    @Implementation
    protected int getMsgType(long thiz) {
        return m(thiz).type;
    }

    @Implementation
    protected long getSendTimeNative(long thiz) {
        return m(thiz).sendTime;
    }

    @Implementation
    protected int getMsgStatusNative(long thiz) {
        return m(thiz).status;
    }

    @Implementation
    protected long getImgMsgNative(long thiz) {
        return thiz;
    }

    @Implementation
    protected long getAudioMsgNative(long thiz) {
        return Server.handle(m(thiz).audio);
    }

    @Implementation
    protected long getLocationMsgNative(long thiz) {
        return thiz;
    }

    @Implementation
    protected String getTxtMsgNative(long thiz) {
        return m(thiz).txt;
    }

    @Implementation
    protected boolean isToMeNative(long thiz) {
        return m(thiz).toMe;
    }

    @Implementation
    protected int getSharePhotoMsgStatusNative(long thiz) {
        return m(thiz).shareStatus;
    }

    @Implementation
    protected String getSystemMsgdescriptionNative(long thiz) {
        return m(thiz).description;
    }

    @Implementation
    protected String getSystemMsgActiveTitleNative(long thiz) {
        return m(thiz).activeTitle;
    }

    @Implementation
    protected String getSystemMsgActiveTextNative(long thiz) {
        return m(thiz).activeText;
    }

    @Implementation
    protected String getSystemMsgActiveVercodeNative(long thiz) {
        return m(thiz).activeVercode;
    }

    @Implementation
    protected String getSystemMsgActiveButtonShowNative(long thiz) {
        return m(thiz).activeButtonShow;
    }
}
