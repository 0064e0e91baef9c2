/*
 * Wraps a native audio message through a long handle, with getters and setters for duration, local
 * path, file id, status and url. Each getter reads the value from native code and also stores it
 * in the matching field. Setters write only to native code, so the fields hold whatever was last
 * read, not what was last set.
 */
package com.ellenex.ggtalk.model;

public class AudioMsg {
	private String locationpath;
	private String fileid;
	private int duration;
	private int status;
	private String url;

	
	/**
	 * Status codes for getStatus and setStatus; PLAYING is 10, leaving a gap after LOAD_FAILED at
	 * 4.
	 */
	public static final int AUDIO_MSG_LOCAL = 1;
	public static final int AUDIO_MSG_URL = 2;
	public static final int AUDIO_MSG_LOADING = 3;
	public static final int AUDIO_MSG_LOAD_FAILED = 4;
	public static final int AUDIO_MSG_PLAYING = 10;
	
	/**
	 * Supplied by the caller and never reassigned; every accessor passes it to native code.
	 */
	private long mNativePtr;

	public AudioMsg(long nativePtr)
	{
		mNativePtr = nativePtr;
	}
	

	private native int getDurationNative(long thiz);
	private native String  getLocalPathNative(long thiz);
	private native String  getFileIdNative(long thiz);
	private native int getStatusNative(long thiz);
	private native String getUrlNative(long thiz);
	private native void setStatusNative(long thiz, int status);
	private native void setUrlNative(long thiz, String url);
	private native void setDurationNative(long thiz, int duration);
	private native void setFileIdNative(long thiz, String fileid);
	private native void  setLocalPathNative(long thiz,String  locationpath);
	
	public int getDuration()
	{
		// The native value is cached in duration before being returned; the other getters cache
		// their fields the same way.
		duration=getDurationNative(mNativePtr);
		return duration;
	}
	
	public String getLocalPath()
	{
		locationpath=getLocalPathNative(mNativePtr);
		return locationpath;
	}
	
	public String getFileId()
	{
		fileid=getFileIdNative(mNativePtr);
		return fileid;
	}
	
	public int getStatus()
	{
		status=getStatusNative(mNativePtr);
		return status;
	}
	
	public String getUrl()
	{
		url=getUrlNative(mNativePtr);
		return url;
	}
	
	
	/**
	 * The parameter shadows the status field, and only native code is written, so the field keeps
	 * its last read value.
	 */
	public void setStatus(int status)
	{
		
		setStatusNative(mNativePtr,status);
	}
	
	public void setUrl(String url)
	{
		setUrlNative(mNativePtr,url);
	}
	
	public void setDuration(int duration)
	{
		setDurationNative(mNativePtr,duration);
	}
	
	public void setFileId(String fileid)
	{
		setFileIdNative(mNativePtr,fileid);
	}
	
	
	public void setLocalPath(String path)
	{
		setLocalPathNative(mNativePtr,path);
	}
	
}
