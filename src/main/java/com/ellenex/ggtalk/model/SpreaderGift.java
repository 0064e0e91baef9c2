/*
 * Wraps a native gift object by handle. The two getters return integer values from native code for
 * its Weibo and WeiXin binding entries.
 */
package com.ellenex.ggtalk.model;

//推荐大使礼
public class SpreaderGift {
	private long	mNativePtr = 0;
	
	public SpreaderGift(long nativePtr)
	{
		this.mNativePtr =nativePtr;
	}
	
	public int getBindWeibo(){
		return getBindWeiboNative(mNativePtr);
	}
	
	public int getBindWeiXin(){
		return getBindWeiXinNative(mNativePtr);
	}
	
	private native int getBindWeiboNative(long nativePtr);
	private native int getBindWeiXinNative(long nativePtr);
}
