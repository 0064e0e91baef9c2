/*
 * Each method resolves the handle through Server.get and reads or writes one AudioRecord field;
 * getUrlNative asks the record's url().
 */
package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.AudioMsg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: an audio clip (handle: its AudioRecord). */
@Implements(AudioMsg.class)
public class ShadowAudioMsg {
    private static AudioRecord a(long thiz) {
        return Server.get(thiz);
    }

    @Implementation
    protected int getDurationNative(long thiz) {
        return a(thiz).duration;
    }

    @Implementation
    protected String getLocalPathNative(long thiz) {
        return a(thiz).localPath;
    }

    @Implementation
    protected String getFileIdNative(long thiz) {
        return a(thiz).fileId;
    }

    @Implementation
    protected int getStatusNative(long thiz) {
        return a(thiz).status;
    }

    @Implementation
    protected String getUrlNative(long thiz) {
        return a(thiz).url();
    }

    @Implementation
    protected void setStatusNative(long thiz, int status) {
        a(thiz).status = status;
    }

    @Implementation
    protected void setDurationNative(long thiz, int duration) {
        a(thiz).duration = duration;
    }

    @Implementation
    protected void setFileIdNative(long thiz, String fileid) {
        a(thiz).fileId = fileid;
    }

    @Implementation
    protected void setLocalPathNative(long thiz, String locationpath) {
        a(thiz).localPath = locationpath;
    }
}
