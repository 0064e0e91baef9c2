/*
 * Read-only wrapper around a native gift object. The stored handle goes to native code to fetch
 * the login-day count and the gift value.
 */
package com.ellenex.ggtalk.model;

//登录豪礼
public class LoginGift {
	private long	mNativePtr = 0;
	
	public LoginGift(long nativePtr)
	{
		this.mNativePtr =nativePtr;
	}
	
	public int getLoginDays(){
		return getLoginDaysNative(mNativePtr);
	}
	
	public int getLoginGift(){
		return getLoginGiftNative(mNativePtr);
	}
	
	private native int getLoginDaysNative(long nativePtr);
	private native int getLoginGiftNative(long nativePtr);
	
}
