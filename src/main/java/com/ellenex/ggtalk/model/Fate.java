/*
 * Wraps a native fate record that is reached through a long handle. Every getter passes mNativePtr
 * to a matching native method and returns its result unchanged, so the Java object holds no state
 * beyond that handle. The three Req methods start a request natively and get back a sequence
 * number. They register the caller's listener with MNotificationCenter under a notification id and
 * that number, then return the number. Parcelable support writes and reads only the handle, so a
 * Fate rebuilt from a Parcel points at the same native object.
 */
package com.ellenex.ggtalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 缘分对象
 *
 */
public class Fate implements Parcelable
{
    /**
     * Handle passed to every native call; set once by the constructor and not reassigned anywhere
     * in this class.
     */
    private long mNativePtr;

    /**
     * Public value of -1; no method in this class reads it.
     */
    public static long UNKNOW = -1;

    public long getFateId()
    {
        return getFateIdNative(mNativePtr);
    }

    public String getFateName()
    {
        return getFateNameNative(mNativePtr);
    }

    public String getFatePackageName()
    {
        return getFatePackageNameNative(mNativePtr);
    }

    public long getFateType()
    {
        return getFateTypeNative(mNativePtr);
    }

    public long getMyselfRank()
    {
        return getMyselfRankNative(mNativePtr);
    }

    public long getMyselfSurranderRank()
    {
        return getMyselfSurranderRankNative(mNativePtr);
    }

    public long getMyselfMyidolRank()
    {
        return getMyselfMyidolRankNative(mNativePtr);
    }

    public long getFateIsSkip()
    {
        return getFateIsSkipNative(mNativePtr);
    }

    public String getFateFid()
    {
        return getFateFidNative(mNativePtr);
    }

    public String getFateUrl()
    {
        return getFateUrlNative(mNativePtr);
    }

    public long getFateIsRecommend()
    {
        return getFateIsRecommendNative(mNativePtr);
    }

    public String[] getFateMsg()
    {
        return getFateMsgNative(mNativePtr);
    }

    public String getFateRecFid()
    {
        return getFateRecFidNative(mNativePtr);
    }

    public String getFateRecMsg()
    {
        return getFateRecMsgNative(mNativePtr);
    }

    /**
     * Returns FateInfo entries built natively, whereas Game's methods of the same name return User
     * objects.
     */
    public ArrayList<FateInfo> getMyidolFateUserList()
    {
        return getMyidolFateUserListNative(mNativePtr);
    }

    public ArrayList<FateInfo> getSurranderFateUserList()
    {
        return getSurranderFateUserListNative(mNativePtr);
    }

    /**
     * The score travels to native code as given, with no range check here; the listener is keyed
     * by kNotificationGameScoreReport and the returned sequence number.
     */
    public int ReqReportGameScore(INotificationListener rsplistener, long value)
    {
        // The native call has to come first because its return value is the key the listener is
        // stored under.
        int seq = ReqReportGameScoreNative(mNativePtr, value);
        MNotificationCenter.addListener(
                INotificationListener.kNotificationGameScoreReport, seq,
                rsplistener);

        return seq;
    }

    /**
     * Registers under kNotificationGameScoreList, the same id ReqFateMyIdolScoreList uses, so
     * replies to the two requests are told apart only by the sequence number.
     */
    public int ReqFateSurrounderScoreList(INotificationListener rsplistener)
    {
        int seq = ReqFateSurrounderScoreListNative(mNativePtr);
        MNotificationCenter.addListener(
                INotificationListener.kNotificationGameScoreList, seq,
                rsplistener);

        return seq;
    }

    public int ReqFateMyIdolScoreList(INotificationListener rsplistener)
    {
        int seq = ReqFateMyIdolScoreListNative(mNativePtr);
        MNotificationCenter.addListener(
                INotificationListener.kNotificationGameScoreList, seq,
                rsplistener);

        return seq;
    }

    public Fate(long NativePtr)
    {
        mNativePtr = NativePtr;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the handle is written, so createFromParcel must read back exactly one long.
        dest.writeLong(mNativePtr);
    }

    public static final Parcelable.Creator<Fate> CREATOR
            = new Parcelable.Creator<Fate>()
    {
        public Fate createFromParcel(Parcel in)
        {
            // Rewraps the same handle value; no native object is copied.
            return new Fate(in.readLong());
        }

        public Fate[] newArray(int size)
        {
            return new Fate[size];
        }
    };

    /**
     * 本地函数定义
     */

    private native long getFateIdNative(long ptr);

    private native String getFateNameNative(long ptr);

    private native String getFatePackageNameNative(long ptr);

    private native long getFateTypeNative(long ptr);

    private native long getMyselfRankNative(long ptr);

    private native long getMyselfSurranderRankNative(long ptr);

    private native long getMyselfMyidolRankNative(long ptr);

    private native long getFateIsSkipNative(long ptr);

    private native String getFateFidNative(long ptr);

    private native String getFateUrlNative(long ptr);

    private native long getFateIsRecommendNative(long ptr);

    private native String[] getFateMsgNative(long ptr);

    private native String getFateRecFidNative(long ptr);

    private native String getFateRecMsgNative(long ptr);

    private native ArrayList<FateInfo> getMyidolFateUserListNative(long ptr);

    private native ArrayList<FateInfo> getSurranderFateUserListNative(long ptr);

    private native int ReqReportGameScoreNative(long ptr, long score);

    private native int ReqFateSurrounderScoreListNative(long ptr);

    private native int ReqFateMyIdolScoreListNative(long ptr);
}
