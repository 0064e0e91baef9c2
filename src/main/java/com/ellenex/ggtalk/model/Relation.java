/*
 * Wraps a native relation entry by handle. It exposes the entry's timestamp, the related user, the
 * relation type and a message manager, each fetched from native code on every call.
 */
package com.ellenex.ggtalk.model;

public class Relation  {
	private long mNativePtr = 0;			// native 对象指针
	public static final int HAVE_NEXT_MESSAGE_STOP = 0; // 没有下一页
	/**
	 * RelationshipChain puts this value into MessageArgument.arg1 when the chat-guys list is
	 * already loaded.
	 */
	public static final int HAVE_NEXT_MESSAGE_NOT_VIP = 1; // 有下一页
	
	/**
	 * Each type is a distinct single bit, from 1 up to 64.
	 */
	public static final int RELATION_TYPE_CHAT = 1; // 聊过
	public static final int RELATION_TYPE_VISITOR = 2; // 访问
	public static final int RELATION_TYPE_FANS = 4; // 粉丝
	public static final int RELATION_TYPE_MYIDOL = 8; // 我的偶像
	public static final int RELATION_TYPE_SHARE_PRIVATEALBUM = 16; // 分享过私有相册
	public static final int RELATION_TYPE_BLACKLIST = 32; // 黑名单
	public static final int RELATION_TYPE_LOVERLIST = 64;//爱的名单
	
	public Relation(long nativePtr)
	{
		this.mNativePtr =nativePtr;
	}
	
	
	public long getTimestamp() {
		return getTimestampNative(mNativePtr);
	}

	public User getUser() {
		return getUserNative(mNativePtr);
	}

	public int getRelationType() {
		// Calls the private native overload getRelationType(long), not this method itself, so
		// there is no recursion.
		return getRelationType(mNativePtr);
	}
	
	public MessageManager getMsgManager() {
		return getMsgManagerNative(mNativePtr);
	}

	/*---native接口-----begin*/

	private native MessageManager getMsgManagerNative(long nativePtr);
	private native long getTimestampNative(long nativePtr);
	private native User getUserNative(long nativePtr);
	private native int getRelationType(long nativePtr);
	/*---native接口-----end*/


}
