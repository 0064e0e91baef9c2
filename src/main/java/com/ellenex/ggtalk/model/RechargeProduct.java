/*
 * Read-only wrapper over a native product record. Each getter passes the stored handle to its own
 * native method and returns an amount, the price or the product name. There are no setters, so the
 * values change only on the native side.
 */
package com.ellenex.ggtalk.model;

//充值产品
public class RechargeProduct {
	private long	mNativePtr = 0;
	
	/**
	 * Private, so no other Java class can create an instance with new.
	 */
	private RechargeProduct(long nativePtr)
	{
		this.mNativePtr =nativePtr;
	}
	
	public int getRechargeGb(){
		return getRechargeGbNative(mNativePtr);
	}
	
	public int getRechargeVip(){
		return getRechargeVipNative(mNativePtr);
	}

	public int getExtraGiftGb(){
		return getExtraGiftGbNative(mNativePtr);
	}
	
	public int getExtraGiftVip(){
		return getExtraGiftVipNative(mNativePtr);
	}
	
	/**
	 * Calls getExtraRechangeGbNative, which is a native method separate from getExtraGiftGbNative
	 * and getRechargeGbNative despite the similar names.
	 */
	public int getExtraRechangeGb(){
		return getExtraRechangeGbNative(mNativePtr);
	}
	
	/**
	 * Likewise backed by its own native, getRechangeGbNative, not getRechargeGbNative.
	 */
	public int getRechangeGb(){
		return getRechangeGbNative(mNativePtr);
	}
	
	public int getSpendRmb(){
		return getSpendRmbNative(mNativePtr);
	}
	
	public String getProductName(){
		return getProductNameNative(mNativePtr);
	}

	private native int getRechargeGbNative(long nativePtr);
	private native int getRechargeVipNative(long nativePtr);
	private native int getExtraGiftGbNative(long nativePtr);
	private native int getExtraGiftVipNative(long nativePtr);
	private native int getExtraRechangeGbNative(long nativePtr);
	private native int getRechangeGbNative(long nativePtr);
	private native int getSpendRmbNative(long nativePtr);	
	private native String getProductNameNative(long nativePtr);
}
