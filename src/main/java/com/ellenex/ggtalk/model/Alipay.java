/*
 * Wraps a native payment object through a long handle and offers two request methods plus
 * accessors for its fields. ReqAndroidPayOne sends a pay type, product name and quantity, and
 * ReqAndroidPayTwo sends a trade number. Each gets a sequence number from native code and files
 * the listener with MNotificationCenter under its own fixed id, 20106 or 20107, together with that
 * number. The url, rich, diamond, richAdd, vip, vipDeadline and transaction-result values have
 * getters but no Java setter, so they can only be read from native state.
 */
package com.ellenex.ggtalk.model;

public class Alipay
{
	/**
	 * Handle supplied by the caller; this class never allocates the native object.
	 */
	private long mNativePtr;
	
	public Alipay(long nativePtr)
	{
		mNativePtr = nativePtr;
	}
	
	private native int reqAndroidPayOneNative(long thiz, int payType, String productName, int num);
	private native int reqAndroidPayTwoNative(long thiz, String out_trade_no);
	
	private native int getNumNative(long thiz);
	private native void setNumNative(long thiz, int num);
	
	private native int getPayTypeNative(long thiz);
	private native void setPayTypeNative(long thiz, int payType);
	
	private native String getTransactionIdNative(long thiz);
	private native void setTransactionIdNative(long thiz, String transactionId);
	
	private native String getProductNameNative(long thiz);
	private native void setProductNameNative(long thiz, String productName);
	
	private native String getUrlNative(long thiz);
	
	private native int getRichNative(long thiz);
	private native int getDiamondNative(long thiz);
	private native int getRichAddNative(long thiz);
	private native int getVipNative(long thiz);
	private native long getVipDeadlineNative(long thiz);
	private native int getTransactionResultNative(long thiz);
	
	public int ReqAndroidPayOne(int payType, String productName, int num ,INotificationListener rsplistener)
	{
		// The returned sequence number is both the caller's result and the listener key; a
		// returned 3 files the listener under (20106, 3).
		int seq =  reqAndroidPayOneNative(mNativePtr, payType, productName, num);
		MNotificationCenter.addListener(20106, seq, rsplistener);
		
		return seq;
	}
	
	public int ReqAndroidPayTwo(String out_trade_no, INotificationListener rsplistener)
	{
		// out_trade_no is passed to native code unchanged, and the listener is keyed on 20107 and
		// the returned sequence number.
		int seq = reqAndroidPayTwoNative(mNativePtr, out_trade_no);
		MNotificationCenter.addListener(20107, seq, rsplistener);
		
		return seq;
	}
	
	public int getNum()
	{
		return getNumNative(mNativePtr);
	}
	
	public void setNum(int value)
	{
		setNumNative(mNativePtr, value);
	}
	
	public int getPayType()
	{
		return getPayTypeNative(mNativePtr);
	}
	
	public void setPayType(int value)
	{
		setPayTypeNative(mNativePtr, value);
	}
	
	public String getTransactionId()
	{
		return getTransactionIdNative(mNativePtr);
	}
	
	public void setTransactionId(String value)
	{
		setTransactionIdNative(mNativePtr, value);
	}
	
	public String getProductName()
	{
		return getProductNameNative(mNativePtr);
	}
	
	public void setProductName(String value)
	{
		setProductNameNative(mNativePtr, value);
	}
	
	public String getUrl()
	{
		return getUrlNative(mNativePtr);
	}
	
	public int getRich()
	{
		return getRichNative(mNativePtr);
	}
	
	public int getDiamond()
	{
		return getDiamondNative(mNativePtr);
	}
	
	public int getRichAdd()
	{
		return getRichAddNative(mNativePtr);
	}
	
	public int getVip()
	{
		return getVipNative(mNativePtr);
	}
	
	/**
	 * Returned as a long, unlike the int getters around it, straight from native code.
	 */
	public long getVipDeadline()
	{
		return getVipDeadlineNative(mNativePtr);
	}
	
	public int getTransactionResult()
	{
		return getTransactionResultNative(mNativePtr);
	}
}
