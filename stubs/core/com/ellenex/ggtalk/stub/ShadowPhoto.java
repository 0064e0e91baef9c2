package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Photo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: a photo (handle: its PhotoRecord). */
@Implements(Photo.class)
public class ShadowPhoto {
    private static PhotoRecord p(long nativePtr) {
        return Server.get(nativePtr);
    }

    @Implementation
    protected String getFileidNative(long nativePtr) {
        return p(nativePtr).fileid;
    }

    /** On the stand-in file server, at the width set last. */
    @Implementation
    protected String getImgurlNative(long nativePtr) {
        return p(nativePtr).url();
    }

    @Implementation
    protected int getTypeNative(long nativePtr) {
        return p(nativePtr).type;
    }

    @Implementation
    protected int getStatusNative(long nativePtr) {
        return p(nativePtr).status;
    }

    @Implementation
    protected String getLocalFilePathNative(long nativePtr) {
        return p(nativePtr).localPath;
    }

    @Implementation
    protected void setStatusNative(long nativePtr, int status) {
        p(nativePtr).status = status;
    }

    @Implementation
    protected void setLocalFilePathNative(long nativePtr, String filepath) {
        p(nativePtr).localPath = filepath;
    }

    @Implementation
    protected void setWidthNative(long nativePtr, int width) {
        p(nativePtr).width = width;
    }

    @Implementation
    protected void setHeightNative(long nativePtr, int height) {
        p(nativePtr).height = height;
    }

    @Implementation
    protected void setTypeNative(long nativePtr, int type) {
        p(nativePtr).type = type;
    }

    /** The id the file server gave the app's upload. */
    @Implementation
    protected void setFileidNative(long nativePtr, String fileid) {
        p(nativePtr).fileid = fileid;
        p(nativePtr).imgurl = null;
    }

    @Implementation
    protected void setImgurlNative(long nativePtr, String url) {
        p(nativePtr).imgurl = url;
    }
}
