/*
 * Wraps a native wallet handle. Getters read coin, flower, deadline and exchange figures from the
 * native side. Setters store an exchange type, product name and count there. reqGBExchange sends
 * an exchange request in one native call and ties the caller's listener to the returned sequence
 * number. This lets the response notification for that request reach that listener.
 */
package com.ellenex.ggtalk.model;

public class Wallet {

    /**
     * Native wallet handle, passed first to every native call.
     */
    private long mNativePtr;
    
    public Wallet(long ptr) {
        this.mNativePtr = ptr;
    }
    
    public int getGcoins() {
        return getGcoinsNative(mNativePtr);
    }

    public int getFlowers() {
        return getFlowersNative(mNativePtr);
    }

    public long getVipdDeadline() {
        return getVipdDeadlineNative(mNativePtr);
    }
    
    public int getGbRichExchange() {
    	return getGbRichExchangeNative(mNativePtr);
    }
    
    /**
     * These three setters store values on the native side separately. reqGBExchange takes its own
     * copies of the same values as arguments.
     */
    public void setGbExchangeType(int exchangeType) {
    	setGbExchangeTypeNative(mNativePtr, exchangeType);
    }
    
    
    public void setProductName(String productName) {
    	setGbProductNameNative(mNativePtr, productName);
    }
    
    
    public void setGbNum(int num) {
    	setGbNumNative(mNativePtr, num);
    }

	/**
	 * The listener is registered after the native call because the sequence number it is keyed by
	 * only exists once that call returns. The same number is returned to the caller.
	 */
	public int reqGBExchange(INotificationListener rspListener, int exchange_type, String product_name, int num) {
		int seq = reqGBExchangeNative(mNativePtr, exchange_type, product_name, num);
		// 10023: notification id of the exchange response
		MNotificationCenter.addListener(10023, seq, rspListener);
		return seq;
	}
	
	private native int getGcoinsNative(long ptr);

    private native int getFlowersNative(long ptr);

    private native long getVipdDeadlineNative(long ptr);
    
    private native int getGbRichExchangeNative(long ptr);
    
    private native void setGbExchangeTypeNative(long ptr, int exchangeType);
    
    private native void setGbProductNameNative(long ptr, String productName);
    
    private native void setGbNumNative(long ptr, int num);
    
    private native int reqGBExchangeNative(long ptr, int exchange_type, String product_name, int num);

}
