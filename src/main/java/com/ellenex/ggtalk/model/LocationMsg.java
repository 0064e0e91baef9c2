/*
 * Wraps a native location object by handle. Both getters pass the handle to native code and return
 * latitude or longitude as a double.
 */
package com.ellenex.ggtalk.model;

public class LocationMsg {		
	private long 	mNative  = 0;
	
	public LocationMsg(long ptr)
	{
		mNative = ptr;
	}
	
	public double getLatitude()
	{
		return getLatitudeNative(mNative);
	}
	
	public double getLongitude()
	{
		return getLongitudeNative(mNative);
	}
	
	
	private native double getLatitudeNative(long nativePtr);
	private native double getLongitudeNative(long nativePtr);
	
}
