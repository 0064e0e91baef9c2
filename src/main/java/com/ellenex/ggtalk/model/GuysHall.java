/*
 * Runs paged user searches through a native object. reqSearchGuys and reqSearchGuysNextPage send a
 * FilterFactor natively and register the listener under kNotificationSearchGuysRsp with the
 * returned sequence number. The getters read all results, the current page's results and the page
 * index from native state. findUserWithUserid looks up one entry by user id.
 */
package com.ellenex.ggtalk.model;

import java.util.ArrayList;

public class GuysHall
{
    private long mNativePtr;

    /**
     * Role filter codes 0 to 3; the suffixes stand as written.
     */
    public static final int SEARCH_ROLE_FILTER_ALL = 0;
    public static final int SEARCH_ROLE_FILTER_1 = 1;
    public static final int SEARCH_ROLE_FILTER_0 = 2;
    public static final int SEARCH_ROLE_FILTER_1_0 = 3;

    /**
     * Sort feature codes 1 and 2.
     */
    public static final int SEARCH_SORT_FEATURE_DISTANCE = 1;
    public static final int SEARCH_SORT_FEATURE_POPULARITY = 2;

    public GuysHall(long nativePtr)
    {
        mNativePtr = nativePtr;
    }

    public ArrayList<Guys> getGuys()
    {
        return getGuysNative(mNativePtr);
    }

    public ArrayList<Guys> getCurrPageGuys()
    {
        return getCurrPageGuysNative(mNativePtr);
    }

    public boolean isFinish()
    {
        return false;
    }

    /**
     * Delegates to a private native overload of the same name that takes the handle first; nothing
     * here maps its result to null.
     */
    public Guys findUserWithUserid(long userid)
    {
        return findUserWithUserid(mNativePtr, userid);
    }

    public int getCurPageIndex()
    {
        return getCurPageIndexNative(mNativePtr);
    }

    /**
     * The FilterFactor object goes to native code as is, so its settings must be set before this
     * call.
     */
    public int reqSearchGuys(FilterFactor factor,
            INotificationListener rsplistener)
    {
        int seq = reqSearchGuysNative(mNativePtr, factor);
        MNotificationCenter.addListener(
                INotificationListener.kNotificationSearchGuysRsp, seq,
                rsplistener);

        return seq;
    }

    public int reqSearchGuysNextPage(FilterFactor factor,
            INotificationListener rsplistener)
    {
        // Registers under the same id as reqSearchGuys, so first-page and next-page replies differ
        // only by sequence number.
        int seq = reqSearchGuysNextPageNative(mNativePtr, factor);
        MNotificationCenter.addListener(
                INotificationListener.kNotificationSearchGuysRsp, seq,
                rsplistener);

        return seq;
    }

    /**
     * c => java native function define
     */
    private native int reqSearchGuysNative(long ptr, FilterFactor factor);

    private native int reqSearchGuysNextPageNative(long ptr, FilterFactor factor);

    private native ArrayList<Guys> getGuysNative(long ptr);

    private native ArrayList<Guys> getCurrPageGuysNative(long ptr);

    private native Guys findUserWithUserid(long ptr, long userid);

    private native int getCurPageIndexNative(long ptr);

}
