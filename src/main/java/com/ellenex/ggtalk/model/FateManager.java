/*
 * Requests a page of fates of a given type and exposes the list held natively. The request
 * registers the listener under kNotificationGameReqList, keyed by a sequence number that is
 * returned to the caller.
 */
package com.ellenex.ggtalk.model;

import android.util.Log;

import java.util.ArrayList;

public class FateManager
{
    public static int SURROUNDER = 1;
    public static int MY_IDOL = 2;

    private long mNativePtr;

    public FateManager(long nativePtr)
    {
        mNativePtr = nativePtr;
    }

    public int ReqFateList(int type, int page,
            INotificationListener rsplistener)
    {
        AppInfo.setCurrentLanguage(AppInfo.getCurrentLanguage());
        Log.e("test", AppInfo.getCurrentLanguage());
        int seq = ReqFateListNative(mNativePtr, type, page);
        // When the native call returns 0, the method substitutes kNotificationSysMessageThreshold
        // - 1 (65534) as the sequence number. It registers the listener under that number and
        // calls the listener at once with error code 0, an empty message and a null payload. The
        // caller therefore gets a callback and a non-zero number either way.
        if (seq == 0)
        {
            seq = INotificationListener.kNotificationSysMessageThreshold - 1;
            MNotificationCenter.addListener(
                    INotificationListener.kNotificationGameReqList, seq,
                    rsplistener);

            rsplistener.excute(INotificationListener.kNotificationGameReqList,
                    0, "", seq, 0, null);
        }
        else
        {
            MNotificationCenter.addListener(
                    INotificationListener.kNotificationGameReqList, seq,
                    rsplistener);
        }

        return seq;
    }

    public ArrayList<Fate> getFateList()
    {
        // Returns whatever list the native side currently holds; this method starts no request.
        return getFateListNative(mNativePtr);
    }

    /**
     * c => java native function define
     */
    private native int ReqFateListNative(long ptr, int type, int page);

    private native ArrayList<Fate> getFateListNative(long ptr);

}
