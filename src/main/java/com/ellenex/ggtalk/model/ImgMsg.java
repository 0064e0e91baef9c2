/*
 * Wraps a native image message and reads its photo and timeout. Each getter queries native code
 * afresh and stores the result in a field, so the fields hold the last value fetched, not a cached
 * value.
 */
package com.ellenex.ggtalk.model;

public class ImgMsg
{
    private long mNativePtr;

    private int timeout;

    private Photo photo;

    public ImgMsg(long nativePtr)
    {
        mNativePtr = nativePtr;
    }

    public Photo getPhoto()
    {
        long photoPtr = getPhotoNative(mNativePtr);

        // A handle of 0 returns null and leaves the photo field holding any earlier wrapper.
        if (photoPtr != 0)
        {
            photo = new Photo(photoPtr);
            return photo;
        }
        return null;
    }

    public int getTimeout()
    {
        // Re-read on every call; the timeout field keeps no value between calls other than the
        // last one read.
        timeout = getTimeoutNative(mNativePtr);
        return timeout;
    }

    private native long getPhotoNative(long ptr);

    private native int getTimeoutNative(long ptr);
}
