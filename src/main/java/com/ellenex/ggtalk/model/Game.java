/*
 * Read-only wrapper around a native game record. Each getter passes the stored handle to its
 * native counterpart and returns strings, ids, numbers or user lists straight from native code.
 * Besides game details such as name, icon and screen fids and two URLs, it exposes fate data: two
 * user lists, a score, a rank and an info type. Unlike Fate, it is not Parcelable and starts no
 * requests.
 */
package com.ellenex.ggtalk.model;

import java.util.ArrayList;

/**
 * 游戏对象
 *
 */
public class Game
{
    /**
     * Handle used by every getter; set only by the constructor.
     */
    private long mNatviePtr;

    public long getGameId()
    {
        return getGameIdNative(mNatviePtr);
    }

    public String getName()
    {
        return getNameNative(mNatviePtr);
    }

    public long getType()
    {
        return getTypeNative(mNatviePtr);
    }

    public String getIconFid()
    {
        return getIconFidNative(mNatviePtr);
    }

    public String getScreenADFid()
    {
        return getScreenADFidNative(mNatviePtr);
    }

    public String getUrl()
    {
        return getUrlNative(mNatviePtr);
    }

    public String getDownloadUrl()
    {
        return getDownloadUrlNative(mNatviePtr);
    }

    /**
     * Returns User objects directly, whereas Fate's methods of the same name return FateInfo
     * entries.
     */
    public ArrayList<User> getMyidolFateUserList()
    {
        return getMyidolFateUserListNative(mNatviePtr);
    }

    public ArrayList<User> getSurranderFateUserList()
    {
        return getSurranderFateUserListNative(mNatviePtr);
    }

    public int getFateScore()
    {
        return getFateScoreNative(mNatviePtr);
    }

    public int getFateRank()
    {
        return getFateRankNative(mNatviePtr);
    }

    public int getFateInfoType()
    {
        return getFateInfoTypeNative(mNatviePtr);
    }

    public Game(long NativePtr)
    {
        mNatviePtr = NativePtr;
    }

    /*
     * c => java native function define
     */
    private native long getGameIdNative(long ptr);

    private native String getNameNative(long ptr);

    private native long getTypeNative(long ptr);

    private native String getIconFidNative(long ptr);

    private native String getScreenADFidNative(long ptr);

    private native String getUrlNative(long ptr);

    private native String getDownloadUrlNative(long ptr);

    private native int getFateInfoTypeNative(long ptr);

    private native ArrayList<User> getMyidolFateUserListNative(long ptr);

    private native ArrayList<User> getSurranderFateUserListNative(long ptr);

    private native int getFateScoreNative(long ptr);

    private native int getFateRankNative(long ptr);
}
