/*
 * Wraps a native album object through a long handle and forwards photo list, capacity and count
 * reads, photo creation, upload status and album type to native code. ReqModifyAlbum follows the
 * request pattern: the native call returns a sequence number, and the caller's listener is
 * registered with MNotificationCenter under 20011 and that number.
 */
package com.ellenex.ggtalk.model;

import java.util.ArrayList;

public class Album {
	
	public static final int REALTIME_PHOTO = 1;
	public static final int FOUND_PHOTO = 0;
	
	public static final int PUBLIC_ALBUM = 1;
	public static final int PRIVATE_ALBUM = 2;
	
	public static final int OPERATION_ADD = 1;
	public static final int OPERATION_REMOVE = 2;
	
	/**
	 * Supplied by the caller and never reassigned; this class has no constructor that allocates a
	 * native album.
	 */
	private long mNativePtr;

	public Album(long nativePtr)
	{
		mNativePtr = nativePtr;
	}

	private native ArrayList<Photo> getPhotolistNative(long thiz);
	private native int getAlbumCapacityNative(long thiz);
	private native int getCurrentCountNative(long thiz);
	
	private native Photo addPhotoNative(long thiz);
	private native Photo getTempPhotoNative(long thiz);
	/**
	 * Unlike the other native methods here, this one takes the handle last, so the argument order
	 * must match the native signature.
	 */
	private native int ReqModifyAlbumNative(int operation, int album_type, Photo photo,long thiz);
	private native void setUploadStatusNative(long thiz, Photo photo);
	private native void setAlbumTypeNative(long thiz, int value);

	public ArrayList<Photo> getPhotolist()
	{
		return getPhotolistNative(mNativePtr);
	}

	public int getAlbumCapacity()
	{
		return getAlbumCapacityNative(mNativePtr);
	}
	
	public int getCurrentCount()
	{
		return getCurrentCountNative(mNativePtr);
	}
	
	public Photo addPhoto()
	{
		return addPhotoNative(mNativePtr);
	}
	
	public Photo getTempPhoto()
	{
		return  getTempPhotoNative(mNativePtr);
	}
	
	public int ReqModifyAlbum(int operation, int album_type, Photo photo,INotificationListener rsplistener)
	{
		// The operation codes above are 1 to add and 2 to remove, and the album types are 1 public
		// and 2 private; neither argument is checked here before it is passed on.
		int seq = ReqModifyAlbumNative(operation, album_type, photo, mNativePtr);
		MNotificationCenter.addListener(20011, seq, rsplistener);
		
		return seq;
	}
	
	public void setUploadStatus(Photo photo)
	{
		setUploadStatusNative(mNativePtr, photo);
	}
	
	public void setAlbumType(int value)
	{
		setAlbumTypeNative(mNativePtr, value);
	}
}
