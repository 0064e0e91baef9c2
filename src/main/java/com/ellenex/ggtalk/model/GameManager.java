/*
 * Starts game requests and reads the game list from native code. Each Req method calls its native
 * counterpart to get a sequence number and registers the listener with MNotificationCenter under a
 * notification id and that number before returning it. getGameList returns the list currently held
 * natively.
 */
package com.ellenex.ggtalk.model;

import java.util.ArrayList;

public class GameManager {
    private long mNativePtr;

    public GameManager(long nativePtr) {
        mNativePtr = nativePtr;
    }

    /**
     * Uses kNotificationGameReqList, the same id FateManager.ReqFateList registers under, so those
     * replies are distinguished only by sequence number.
     */
    public int ReqGameList(INotificationListener rsplistener) {
        int seq = ReqGameListNative(mNativePtr);
        MNotificationCenter.addListener(INotificationListener.kNotificationGameReqList, seq,
                rsplistener);
        return seq;
    }

    /**
     * Takes no score argument, unlike Fate.ReqReportGameScore, which passes one to native code.
     */
    public int ReqReportGameScore(INotificationListener rsplistener) {
        int seq = ReqReportGameScoreNative(mNativePtr);
        MNotificationCenter.addListener(INotificationListener.kNotificationGameScoreReport, seq,
                rsplistener);

        return seq;
    }

    /**
     * This method and ReqFateMyIdolScoreList both register under kNotificationGameScoreList, as do
     * Fate's two score-list requests.
     */
    public int ReqFateSurrounderScoreList(INotificationListener rsplistener) {
        int seq = ReqFateSurrounderScoreListNative(mNativePtr);
        MNotificationCenter.addListener(INotificationListener.kNotificationGameScoreList, seq,
                rsplistener);

        return seq;
    }

    public int ReqFateMyIdolScoreList(INotificationListener rsplistener) {
        int seq = ReqFateMyIdolScoreListNative(mNativePtr);
        MNotificationCenter.addListener(INotificationListener.kNotificationGameScoreList, seq,
                rsplistener);

        return seq;
    }

    public ArrayList<Game> getGameList() {
        return getGameListNative(mNativePtr);
    }

    private native int ReqReportGameScoreNative(long ptr);

    private native int ReqFateSurrounderScoreListNative(long ptr);

    private native int ReqFateMyIdolScoreListNative(long ptr);

    private native int ReqGameListNative(long ptr);

    private native ArrayList<Game> getGameListNative(long ptr);

}
