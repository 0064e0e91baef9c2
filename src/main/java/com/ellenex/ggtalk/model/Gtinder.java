/*
 * Drives a matching feature through a native object. ReqConcubineList and ReqChooseConcubine start
 * requests and register the listener under their notification ids, keyed by the returned sequence
 * numbers. The getters then read the candidate list, the matched user, the coin figures and the
 * last result code from native state.
 */
package com.ellenex.ggtalk.model;

import java.util.ArrayList;

public class Gtinder
{
    private long mNativePtr;

    /**
     * Result code 13 has the same value as INotificationListener.kServerErrGcoinsNotEnough; codes
     * 14 to 16 have no counterpart there.
     */
    public static final int gGTinderGetResultSuccess = 0;
    public static final int gGTinderGcoinNotEnought = 13;  //gcoin不够
    public static final int gGTinderUseNumReachMaxTimers = 14; // 使用gtinder的次数达到限制
    public static final int gGTinderConcubineListNone = 15;  //妃子列表为空
    public static final int gGTinderUserLocaltionError = 16;  //用户位置错误


    public Gtinder(long nativePtr)
    {
        mNativePtr = nativePtr;
    }

    /**
     * gcoincountLast is passed to native code unchanged; replies come under
     * kNotificationGtinderReqConCubineList (20301).
     */
    public int ReqConcubineList(INotificationListener rsplistener, int gcoincountLast)
    {
        int seq = reqConcubineListNative(mNativePtr, gcoincountLast);
        MNotificationCenter.addListener(
                INotificationListener.kNotificationGtinderReqConCubineList,
                seq, rsplistener);

        return seq;
    }

    public int ReqChooseConcubine(User user, boolean isLike,
            INotificationListener rsplistener)
    {
        // The User object itself goes to native code, not a handle, together with the like flag;
        // replies come under 20302.
        int seq = reqChooseConcubineNative(mNativePtr, user, isLike);
        MNotificationCenter.addListener(
                INotificationListener.kNotificationGtinderChooseConcubine, seq,
                rsplistener);
        return seq;
    }

    public ArrayList<User> getConcubineList()
    {
        return getConcubineListNative(mNativePtr);
    }

    public User getMatchUser()
    {
        // The User is built on the native side, so this class does not decide whether it can be
        // null.
        return getMatchUserNative(mNativePtr);
    }

    public int getNeedGcoins()
    {
        return getNeedGcoinsNative(mNativePtr);
    }

    public int getRich()
    {
        return getRichNative(mNativePtr);
    }

    public int getGtinderReqResult()
    {
        return getGtinderReqResultNative(mNativePtr);
    }

    // /*c => java native function define*/
    private native int reqConcubineListNative(long ptr, int gcoincountLast);

    private native int reqChooseConcubineNative(long ptr, User user,
            boolean isLike);

    private native ArrayList<User> getConcubineListNative(long ptr);

    private native User getMatchUserNative(long ptr);

    private native int getNeedGcoinsNative(long ptr);

    private native int getRichNative(long ptr);

    private native int getGtinderReqResultNative(long ptr);

}
