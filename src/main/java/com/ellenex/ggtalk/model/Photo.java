/*
 * Java view of a native photo record identified by a handle. Getters and setters for type, status,
 * size, file id, URL, local path and flag all read or write the native object. Every Photo
 * wrapping the same handle therefore sees the same values. The constants define photo types,
 * status codes, widths and topic image kinds. Only isZoom lives in Java, and it is not part of the
 * parcel.
 */
package com.ellenex.ggtalk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable{
	private long mNativePtr = 0;

	public static final int PHOTO_TYPE_OTHER = 0; // 其他照片
	public static final int PHOTO_TYPE_REAL = 1; // 真实照片

	// 本地照片状态
	public static final int PHOTO_STATUS_CHECK_SUCC = 0; // 状态：审核成功
	/**
	 * Review states for local photos use 0 to 2, while transfer states for remote photos use 11 to
	 * 16, so the two ranges never overlap.
	 */
	public static final int PHOTO_STATUS_CHECK_FAILED = 1; // 状态：审核失败
	public static final int PHOTO_STATUS_CHECKING = 2; // 状态：待审核
	// 远程照片状态
	public static final int PHOTO_STATUS_UPLOADING = 11; // 状态：正在上传
	public static final int PHOTO_STATUS_UPLOAD_FAILED = 12; // 状态：上传失败
	public static final int PHOTO_STATUS_UPLOAD_SUCC = 13; // 状态：上传成功
	public static final int PHOTO_STATUS_DOWNLOADING = 14; // 状态：正在下载
	public static final int PHOTO_STATUS_DOWNLOAD_FAILED = 15; // 状态：下载失败
	public static final int PHOTO_STATUS_DOWNLOAD_SUCC = 16; // 状态：下载成功

	// 照片尺寸（宽）
	public static final int PHOTO_SIZE_FLASH = 0;
	/**
	 * Width values for choosing a photo size. FLASH is 0 rather than a pixel width.
	 */
	public static final int PHOTO_SIZE_640 = 640;
	public static final int PHOTO_SIZE_320 = 320;
	public static final int PHOTO_SIZE_150 = 150;
	public static final int PHOTO_SIZE_300 = 300;
	public static final int PHOTO_SIZE_75 = 75;
	
	//Topic图片类型
	public static final int TOPIC_THUMBNAIL = 1;		//缩略图
	public static final int TOPIC_ORIGINAL_IMAGE = 2;	   //原始图

	/**
	 * Plain Java flag, not stored in the native object. It defaults to false and writeToParcel
	 * skips it, so a Photo rebuilt from a parcel starts with false.
	 */
	public boolean isZoom;
	
	
	public Photo(long nativePtr) {
		this.mNativePtr = nativePtr;
	}
	

	public int getType() {
		return getTypeNative(mNativePtr);
	}

	public int getStatus() {
		return getStatusNative(mNativePtr);		
	}

	// 设置照片宽
	public void setWidth(int width) {
		// Writes straight through to the native object. Any int, including 0 or a negative value,
		// is passed on without a check here.
		setWidthNative(mNativePtr,width);
	}
	
	public int getWidth() {
		return getWidthNative(mNativePtr);
	}

	// 设置照片高
	public void setHeight(int height) {
		// Same write-through as setWidth. The new height is visible to every wrapper of this
		// handle.
		setHeightNative(mNativePtr,height);
	}
	
	public int getHeight() {
		return getHeightNative(mNativePtr);		
	}

	
	//获取云存储图片id
	public String getFileid() {
		return getFileidNative(mNativePtr);
	}

	
	//获取图片url
	public String getImgurl() {
		return getImgurlNative(mNativePtr);
	}
	
	// 照片二进制数据，始终返回null
	public Byte[] getImgData() {
		return null;
	}

	// 获取本地文件保存路径
	public String getLocalFilePath() {
		return getLocalFilePathNative(mNativePtr);
	}

	// 设置照片状态
	public void setStatus(int status) {
		// Any int is passed to native code. The PHOTO_STATUS_ constants above are the only status
		// values defined in this class.
		setStatusNative(mNativePtr,status);
	}
	
	// 设置本地文件保存路径
	public void setLocalFilePath(String filepath) {
		// Replaces the path held natively. getLocalFilePath then reads from the same native
		// record.
		setLocalFilePathNative(mNativePtr,filepath);
	}
	
	
	public void setFileid(String fileid)
	{
		setFileidNative(mNativePtr,fileid);
	}

	public void setType(int type)
	{
		setTypeNative(mNativePtr, type);
	}

	public void setPhotoFlag(int flag)
	{
		// Stored on the native side and read back through getPhotoFlag.
		setPhotoFlagNative(mNativePtr, flag);
	}

	public int getPhotoFlag()
	{
		return getPhotoFlagNative(mNativePtr);
	}
		
	
	public void setImgurl(String url)
	{
		setImgurlNative(mNativePtr, url);
	}
	// 本地文件是否存在，始终返回false
	public boolean isLocalFileExist() {
		return false;
	}

	private native String getFileidNative(long nativePtr);
	private native String getImgurlNative(long nativePtr);
	private native int getTypeNative(long nativePtr);
	private native int getStatusNative(long nativePtr);
	private native int getWidthNative(long nativePtr);
	private native int getHeightNative(long nativePtr);
	private native String getLocalFilePathNative(long nativePtr);
	private native void setStatusNative(long nativePtr, int status);
	private native void setLocalFilePathNative(long nativePtr, String filepath);
	private native void setWidthNative(long nativePtr, int width);
	private native void setHeightNative(long nativePtr, int height);
	private native void setTypeNative(long nativePtr, int type);
	private native void setFileidNative(long nativePtr, String fileid);
	private native void setPhotoFlagNative(long nativePtr, int flag);
	private native int getPhotoFlagNative(long nativePtr);
	private native void setImgurlNative(long nativePtr, String url);


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds only the handle. createFromParcel wraps that same handle, so both
		// objects share one native record.
		dest.writeLong(mNativePtr);
	}

	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		public Photo createFromParcel(Parcel source) {
			Photo photo = new Photo(source.readLong());
			return photo;
		}

		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};
}
