/*
 * Reads gift, invite, comment and recharge data from a native object and sends two requests.
 * shareInstance lazily wraps a handle from shareInstanceNative and returns the same wrapper on
 * later calls. Three getters turn native handles into wrappers, or null when the handle is 0. The
 * two list getters return native-built lists. reqInviteReg and reqComment register the listener
 * with MNotificationCenter under their notification id and the returned sequence number.
 */
package com.ellenex.ggtalk.model;

import java.util.ArrayList;

public class GiftManager
{
    private long mNativePtr;

    /**
     * Shared wrapper, null until the first shareInstance call.
     */
    private static GiftManager m_shareInstance = null;

    public static GiftManager shareInstance()
    {

        // Only the first call reaches native code; later calls reuse the wrapper and its handle.
        if (m_shareInstance == null)
        {
            m_shareInstance = new GiftManager(shareInstanceNative());
        }

        return m_shareInstance;
    }

    public GiftManager(long nativePtr)
    {
        mNativePtr = nativePtr;
    }

    public SpreaderGift getSpreaderGift()
    {
        long giftPtr = getSpreaderGiftNative(mNativePtr);
        // A handle of 0 gives null, so callers must null-check. Each call builds a new wrapper
        // around the handle current at that moment.
        return giftPtr != 0 ? new SpreaderGift(giftPtr) : null;
    }

    public InviteReg getInviteReg()
    {

        long inviteRegPtr = getInviteRegNative(mNativePtr);
        return inviteRegPtr != 0 ? new InviteReg(inviteRegPtr) : null;
    }

    public UserComment getUserComment()
    {

        long userCommentPtr = getUserCommentNative(mNativePtr);
        return userCommentPtr != 0 ? new UserComment(userCommentPtr) : null;
    }

    public ArrayList<LoginGift> getLoginGiftList()
    {

        return getLoginGiftListNative(mNativePtr);
    }

    public ArrayList<RechargeProduct> getRechargeProductList()
    {

        return getRechargeProductListNative(mNativePtr);
    }

    public int reqInviteReg(INotificationListener rsplistener)
    {
        int seq = reqInviteRegNative(mNativePtr);

        MNotificationCenter.addListener(
                INotificationListener.kNotificationInviteReg, seq, rsplistener);

        return seq;
    }

    /**
     * uin_status goes to native code unchanged; the reply arrives under kNotificationComment,
     * which is 10022.
     */
    public int reqComment(INotificationListener rsplistener, int uin_status)
    {
        int seq = reqCommentNative(mNativePtr, uin_status);

        MNotificationCenter.addListener(
                INotificationListener.kNotificationComment, seq, rsplistener);

        return seq;
    }

    private static native long shareInstanceNative();

    private native long getSpreaderGiftNative(long ptr);

    private native long getInviteRegNative(long ptr);

    private native long getUserCommentNative(long ptr);

    private native ArrayList<LoginGift> getLoginGiftListNative(long ptr);

    private native ArrayList<RechargeProduct> getRechargeProductListNative(
            long ptr);

    private native int reqInviteRegNative(long ptr);

    private native int reqCommentNative(long ptr, int uin_status);
}
