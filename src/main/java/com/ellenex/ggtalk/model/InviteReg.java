/*
 * Holds a native handle and reads an invite URL and several integer counts through it. Each getter
 * passes the stored handle unchanged to its own native method and returns that method's result.
 */
package com.ellenex.ggtalk.model;

//邀请注册
public class InviteReg {	
	/**
	 * Set once by the constructor. Every getter forwards this handle as is, including 0 when it
	 * was never given a real value.
	 */
	private long	mNativePtr = 0;
	
	public InviteReg(long nativePtr)
	{
		this.mNativePtr =nativePtr;
	}
	
	public String getInviteUrl(){
		return getInviteUrlNative(mNativePtr);
	}
	
	public int getTodayClick(){
		return getTodayClickNative(mNativePtr);
	}
	
	public int getTotalClick(){
		return getTotalClickNative(mNativePtr);
	}
	
	public int getGainGift(){
		return getGainGiftNative(mNativePtr);
	}
	
	public int getNewGift(){
		return getNewGiftNative(mNativePtr);		
	}
	
	public int getWillGift(){
		return getWillGiftNative(mNativePtr);
	}
	
	private native String getInviteUrlNative(long nativePtr);
	private native int getTodayClickNative(long nativePtr);
	private native int getTotalClickNative(long nativePtr);
	private native int getGainGiftNative(long nativePtr);
	private native int getNewGiftNative(long nativePtr);
	private native int getWillGiftNative(long nativePtr);
	
}
