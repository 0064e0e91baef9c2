/*
 * Wraps one search result entry through a native handle, exposing its User and its index.
 */
package com.ellenex.ggtalk.model;

public class Guys
{
    private long mNativePtr;

    public Guys(long nativePtr)
    {
        mNativePtr = nativePtr;
    }

    public User getUser()
    {
        return getUserNative(mNativePtr);
    }

    public int getIndex()
    {
        return getIndexNative(mNativePtr);
    }

    // /*c => java native function define*/
    private native User getUserNative(long ptr);

    private native int getIndexNative(long mNativePtr);

}
