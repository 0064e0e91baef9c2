/*
 * Client for a native relationship store covering chat partners, visitors, fans, idols,
 * private-album sharers, blacklist and lover list. Count and list getters read from native code.
 * Req methods start a native request that returns a sequence number, then register the caller's
 * listener with MNotificationCenter under that number. Chat requests use code 20304, and the other
 * list requests use 20008. Two requests answer at once when native code reports the data is
 * already loaded.
 */
package com.ellenex.ggtalk.model;

import java.util.ArrayList;

public class RelationshipChain {
	private long mNativePtr = 0;

	public static int CHAT_LIST = 1; // 聊天列表
	public static int CHAT_MSG_WITH_ONE=2; // 和某人的聊天记录
	public static int CHAT_MSG_WITH_MORE=3; // 和多个人的聊天记录
	public static int CHAT_MSG_DELETE_WITH_ONE = 4; // 删除和某人的聊天记录

	public RelationshipChain(long nativePtr) {
		this.mNativePtr = nativePtr;
	}

	public int getNewMsgCount() {
		return getNewMsgCountNative(mNativePtr);
	}

	public long getRelationWithSomeBody(long uid) {
		// The native method takes the uid first and the handle second, the reverse of every other
		// native call here.
		return getRelationWithSomeBodyNative(uid, mNativePtr);
	}

	public int getChatGuysCount() {
		return getChatGuysCountNative(mNativePtr);
	}

	public int getVisitorsCount() {
		return getVisitorsCountNative(mNativePtr);
	}

	public int getFansCount() {
		return getFansCountNative(mNativePtr);
	}

	public int getMyidolsCount() {
		return getMyidolsCountNative(mNativePtr);
	}

	public int getSharePrivateAlbumGuysCount() {
		return getSharePrivateAlbumGuysCountNative(mNativePtr);
	}

	public int getBlacklistCount() {
		return getBlacklistCountNative(mNativePtr);
	}

	public int getViewTimes() {
		return getViewTimesNative(mNativePtr);
	}

	public ArrayList<Relation> getChatGuys() {
		// Returns whatever list the native side builds on this call. This class adds no caching.
		return getChatGuysNative(mNativePtr);
	}

	public ArrayList<Relation> getVisitors() {
		return getVisitorsNative(mNativePtr);
	}

	public ArrayList<Relation> getFans() {
		return getFansNative(mNativePtr);
	}

	public ArrayList<Relation> getMyidols() {
		return getMyidolsNative(mNativePtr);
	}

	public ArrayList<Relation> getSharePrivateAlbumGuys() {
		return getSharePrivateAlbumGuysNative(mNativePtr);
	}

	public ArrayList<Relation> getBlacklist() {
		return getBlacklistNative(mNativePtr);
	}
	
	public ArrayList<Relation> getLoverlist() {
		return getLoverlistNative(mNativePtr);
	}
	
	

	// 删除聊天对象
	public int ReqRemoveChatGuyRelation(INotificationListener rsplistener, long userid)
	{
		// The listener is added after the native call. A response posted in the meantime still
		// waits in the Handler queue, so it finds the listener when this code runs on the
		// Handler's thread.
		int seq = ReqRemoveChatGuyRelationNative(mNativePtr, userid);
		MNotificationCenter.addListener(20304, seq, rsplistener);
		return seq;
	}

	// 获取所有聊过的人
	public int ReqRelationChatGuys(INotificationListener rsplistener) {
		int seq = ReqRelationChatGuysNative(mNativePtr);
		// A native result of 0 marks the list as already loaded, with no request pending.
		if(seq == 0)	//已经加载
		{
			// Sequence 65534 is positive, so this registration is one-shot. It stays in the list
			// until a 20304 notification with seq 65534 is dispatched.
			seq = 65534;
			MessageArgument params =new MessageArgument();
			params.arg1=Relation.HAVE_NEXT_MESSAGE_NOT_VIP;
			MNotificationCenter.addListener(20304, seq, rsplistener);
			// Runs the callback synchronously on the calling thread with errcode 0, an empty
			// description and arg1 set to HAVE_NEXT_MESSAGE_NOT_VIP. This happens before the
			// method returns 65534.
			rsplistener.excute(20304, 0, "", seq,0,params);
		}else
		{
			MNotificationCenter.addListener(20304, seq,
				rsplistener);
		}
		
		return seq;
	}

	// 获取所有访客列表
	public int ReqRelationVisitors(INotificationListener rsplistener) {
		int seq = ReqRelationVisitorsNative(mNativePtr);
		// All list requests other than chat guys register under 20008. A returned seq of 0 or
		// below makes the registration permanent, because the center drops only positive-seq
		// listeners after they fire.
		MNotificationCenter.addListener(
				20008, seq,
				rsplistener);
		return seq;
	}

	// 获取所有粉丝列表
	public int ReqRelationFans(INotificationListener rsplistener) {
		int seq = ReqRelationFansNative(mNativePtr);
		MNotificationCenter.addListener(
				20008, seq,
				rsplistener);
		return seq;
	}

	// 获取所有偶像列表
	public int ReqRelationMyIdols(INotificationListener rsplistener) {
		int seq = ReqRelationMyIdolsNative(mNativePtr);
		MNotificationCenter.addListener(
				20008, seq,
				rsplistener);
		return seq;
	}

	// 获取所有分享过私密相册的人
	public int ReqRelationSharePrivateAlbumGuys(INotificationListener rsplistener) {
		int seq = ReqRelationSharePrivateAlbumGuysNative(mNativePtr);
		MNotificationCenter.addListener(
				20008, seq,
				rsplistener);
		return seq;
	}

	// 获取所有黑名单列表
	public int ReqRelationBlackList(INotificationListener rsplistener) {
		int seq = ReqRelationBlackListNative(mNativePtr);
		MNotificationCenter.addListener(
				20008, seq,
				rsplistener);
		return seq;
	}
	
	// 获取所有爱的名单的列表
	public int ReqRelationLoverList(INotificationListener rsplistener) {
		int seq = ReqRelationLoverListNative(mNativePtr);
		MNotificationCenter.addListener(
				20008, seq,
				rsplistener);
		return seq;
	}

	//获取和某人的聊天记录
	public int ReqChatMsgListWithOne(INotificationListener rsplistener, Relation rela)
	{
		int seq = ReqChatMsgListWithOneNative(mNativePtr, rela);
		// Follows the same already-loaded path as ReqRelationChatGuys, but the immediate callback
		// carries arg1 = 2.
		if(seq == 0)	//已经加载
		{
			seq = 65534;
			MessageArgument params =new MessageArgument();
			params.arg1=2;
			MNotificationCenter.addListener(20304, seq, rsplistener);
			rsplistener.excute(20304, 0, "", seq,0,params);
		}else
		{
			MNotificationCenter.addListener(20304, seq,
				rsplistener);
		}
			
		return seq;
	}
	
	public int getStopLoadMessage()
	{
		return getStopLoadMessageNative(mNativePtr);
	}


	/*---native接口-----begin*/
	private native int getStopLoadMessageNative(long nativePtr);
	private native int ReqChatMsgListWithOneNative(long nativePtr, Relation rela);
	private native int getNewMsgCountNative(long nativePtr);
	private native long getRelationWithSomeBodyNative(long uid, long nativePtr);
	private native int getChatGuysCountNative(long nativePtr);
	private native int getVisitorsCountNative(long nativePtr);
	private native int getFansCountNative(long nativePtr);
	private native int getMyidolsCountNative(long nativePtr);
	private native int getSharePrivateAlbumGuysCountNative(long nativePtr);
	private native int getBlacklistCountNative(long nativePtr);
	private native int getViewTimesNative(long nativePtr);
	private native int ReqRemoveChatGuyRelationNative(long nativePtr, long userid);
	private native int ReqRelationChatGuysNative(long nativePtr);
	private native int ReqRelationVisitorsNative(long nativePtr);
	private native int ReqRelationFansNative(long nativePtr);
	private native int ReqRelationMyIdolsNative(long nativePtr);
	private native int ReqRelationSharePrivateAlbumGuysNative(long nativePtr);
	private native int ReqRelationBlackListNative(long nativePtr);
	private native ArrayList<Relation> getChatGuysNative(long nativePtr);
	private native ArrayList<Relation> getVisitorsNative(long nativePtr);
	private native ArrayList<Relation> getFansNative(long nativePtr);
	private native ArrayList<Relation> getMyidolsNative(long nativePtr);
	private native ArrayList<Relation> getSharePrivateAlbumGuysNative(long nativePtr);
	private native ArrayList<Relation> getBlacklistNative(long nativePtr);
	private native int ReqRelationLoverListNative(long nativePtr);
	private native ArrayList<Relation> getLoverlistNative(long nativePtr);
	/*---native接口-----end*/

}
