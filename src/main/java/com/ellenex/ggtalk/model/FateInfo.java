/*
 * Wraps one native fate list entry (score, rank, time, whether it includes the current user, and
 * its user) reached through a stored handle. Every getter forwards that handle to a native method.
 */
package com.ellenex.ggtalk.model;

public class FateInfo
{
    private long mNativePtr;

    public FateInfo(long nativePtr)
    {
        mNativePtr = nativePtr;
    }

    public int getFateScore()
    {
        return getFateScoreNative(mNativePtr);
    }

    public int getFateRank()
    {
        return getFateRankNative(mNativePtr);
    }

    public int getFateTime()
    {
        return getFateTimeNative(mNativePtr);
    }

    public boolean getFateIncludeMyself()
    {
        return getFateIncludeMyselfNative(mNativePtr);
    }

    public User getUser()
    {
        long userPtr = getUserNative(mNativePtr);

        // A user handle of 0 gives null rather than a User wrapping 0, so callers must check for
        // null.
        return (userPtr != 0) ? new User(userPtr) : null;
    }

    /**
     * c => java native function define
     */
    private native int getFateScoreNative(long ptr);

    private native int getFateRankNative(long ptr);

    private native int getFateTimeNative(long ptr);

    private native boolean getFateIncludeMyselfNative(long ptr);

    private native long getUserNative(long ptr);
}
