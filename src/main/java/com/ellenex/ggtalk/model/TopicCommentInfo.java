/*
 * Wraps a comment held by native code, reached through the long handle given to the constructor.
 * Every getter and setter forwards that handle and its arguments to a matching native method, so
 * no field value lives in Java. Methods returning User, Photo or AudioMsg get a handle back, map 0
 * to null and otherwise build a fresh wrapper around it. Parceling writes only the handle, so a
 * rebuilt instance shares the same native handle and sees the same data as the original.
 */
package com.ellenex.ggtalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopicCommentInfo implements Parcelable 
{
	/**
	 * Passed as the first argument to every native call. It is assigned only in the constructor
	 * and not checked for 0 anywhere in this class.
	 */
	private long mNativePtr;

    /**
     * Allocates nothing; it only wraps a handle that already exists on the native side.
     * createFromParcel also reaches it, with whatever long the parcel holds.
     */
    public TopicCommentInfo(long ptr)
    {
        mNativePtr = ptr;
    }
	
	public static int COMMENT_TOPIC = 1;
	public static int COMMENT_COMMENT = 2;
	
	public long getCommentId() 
	{
		return getCommentIdNatvie(mNativePtr);
	}
	private native long getCommentIdNatvie(long nativePtr);

	public void setCommentId(long commentId) 
	{
		setCommentIdNatvie(mNativePtr, commentId);
	}
	private native void setCommentIdNatvie(long nativePtr, long commentId);

	public boolean getIsTop() 
	{
		return getIsTopNative(mNativePtr);
	}
	private native boolean getIsTopNative(long nativePtr);

	public long getCommentObjId() 
	{
		return getCommentObjIdNative(mNativePtr);
	}
	private native long getCommentObjIdNative(long nativePtr);

	public void setCommentObjId(long commentObjId) 
	{
		setCommentObjIdNative(mNativePtr, commentObjId);
	}
	private native void setCommentObjIdNative(long nativePtr, long commentObjId);

	public long getCommentTime() 
	{
		return getCommentTimeNative(mNativePtr);
	}
	private native long getCommentTimeNative(long nativePtr);

	public void setCommentTime(long commentTime) 
	{
		setCommentTimeNative(mNativePtr, commentTime);
	}
	private native void setCommentTimeNative(long nativePtr, long commentTime);

	public boolean getObjSecret() 
	{
		return getObjSecretNative(mNativePtr);
	}
	private native boolean getObjSecretNative(long nativePtr);

	public int getCommentObjType() 
	{
		return getCommentObjTypeNative(mNativePtr);
	}
	private native int getCommentObjTypeNative(long nativePtr);
	
	public void setCommentObjType(int commentObjType) 
	{
		setCommentObjTypeNative(mNativePtr, commentObjType);
	}
	private native void setCommentObjTypeNative(long nativePtr, int commentObjType);
	
	public String getText() 
	{
		return getTextNative(mNativePtr);
	}
	private native String getTextNative(long nativePtr);

	public void setText(String text) 
	{
		setTextNative(mNativePtr, text);
	}
	private native void setTextNative(long nativePtr, String text);
 
	public long getTopicId() 
	{
		return getTopicIdNative(mNativePtr);
	}
	private native long getTopicIdNative(long nativePtr);

	public void setTopicId(long topicId) 
	{
		setTopicIdNative(mNativePtr, topicId);
	}
	private native void setTopicIdNative(long nativePtr, long topicId);

	public String getTopicTitle() {
		return getTopicTitleNative(mNativePtr);
	}
	private native String getTopicTitleNative(long nativePtr);

	public long getTopicReaderNum() {
		return getTopicReaderNumNative(mNativePtr);
	}
	private native long getTopicReaderNumNative(long nativePtr);
	
	public String getVoiceFid() 
	{
		return getVoiceFidNative(mNativePtr);
	}
	private native String getVoiceFidNative(long nativePtr);

	public void setVoiceFid(String voiceFid) 
	{
		setVoiceFidNative(mNativePtr, voiceFid);
	}
	private native void setVoiceFidNative(long nativePtr, String voiceFid);
	
	public String getAddress() 
	{
		return getAddressNative(mNativePtr);
	}
	private native String getAddressNative(long nativePtr);
	
	public String getVoiceUrl() 
	{
		return getVoiceUrlNative(mNativePtr);
	}
	private native String getVoiceUrlNative(long nativePtr);

	public void setAddress(String address) 
	{
		setAddressNative(mNativePtr, address);
	}
	private native void setAddressNative(long nativePtr, String address);

	/**
	 * The native value is returned unchanged. This class does no range check or conversion of
	 * latitude or longitude.
	 */
	public double getLatitude() 
	{
		double result = getLatitudeNative(mNativePtr);
		return result;
	}
	private native double getLatitudeNative(long nativePtr);

	public double getLongitude() 
	{
		double result = getLongitudeNative(mNativePtr);
		return result;
	}
	private native double getLongitudeNative(long nativePtr);
	
	public ArrayList<Photo> getImages() 
	{
		return getImagesNative(mNativePtr);
	}
	private native ArrayList<Photo> getImagesNative(long nativePtr);

	public String[] getImageFileids() 
	{
		return getImageFidsNative(mNativePtr);
	}
	private native String[] getImageFidsNative(long nativePtr);

	public void addImageFileids(String fid) 
	{
		addImageFidsNative(mNativePtr, fid);
	}
	private native void addImageFidsNative(long nativePtr, String fid);
	
	/**
	 * The int returned by setLatitudeNative is discarded, so a caller cannot tell from this method
	 * whether the native side accepted the value. setLongitude does the same.
	 */
	public void setLatitude(double latitude) 
	{
		setLatitudeNative(mNativePtr, latitude);
	}
	private native int setLatitudeNative(long nativePtr, double latitude);

	public void setLongitude(double longitude) 
	{
		setLongitudeNative(mNativePtr, longitude);
	}
	private native int setLongitudeNative(long nativePtr, double longitude);

	/**
	 * A returned handle of 0 becomes null. Any other value gets a new User on each call, so two
	 * calls yield distinct wrapper objects over the same handle.
	 */
	public User getCreator() 
	{
		long result = getCreatorNative(mNativePtr);
		return result != 0 ? new User(result) : null;
	}
	private native long getCreatorNative(long nativePtr);
	
	public User getCommentator() 
	{
		long result = getCommentatorNative(mNativePtr);
		return result != 0 ? new User(result) : null;
	}
	private native long getCommentatorNative(long nativePtr);
	
	/**
	 * The native side supplies the handle for the added image. A handle of 0 gives null, so
	 * callers must check before filling in the returned Photo.
	 */
	public Photo addImages() 
	{
		long result = addImagesNative(mNativePtr);
		return result != 0 ? new Photo(result) : null;
	}
	private native long addImagesNative(long nativePtr);
	
	/**
	 * Passes the Photo object itself rather than a handle, so the native side has to read the
	 * photo from the Java object it receives.
	 */
	public void deleteImages(Photo image) 
	{
		 deleteImagesNative(mNativePtr, image);
	}
	private native void deleteImagesNative(long nativePtr, Photo image);

	/**
	 * The list and its elements are built by native code and returned as is. Java adds no
	 * filtering or copying.
	 */
	public ArrayList<TopicCommentInfo> getChildCommentInfoList() 
	{
		return getChildCommentInfoListNative(mNativePtr);
	}
	private native ArrayList<TopicCommentInfo> getChildCommentInfoListNative(long nativePtr);
	
	public ArrayList<TopicCommentInfo> getCommentInfoList() 
	{
		return getCommentInfoListNative(mNativePtr);
	}
	private native ArrayList<TopicCommentInfo> getCommentInfoListNative(long nativePtr);

	public ArrayList<User> getFlowerSenderList() 
	{
		return getFlowerSenderListNative(mNativePtr);
	}
	private native ArrayList<User> getFlowerSenderListNative(long nativePtr);
	
	public AudioMsg getAudio() 
	{
		long result = getAudioNative(mNativePtr);
		return result != 0 ? new AudioMsg(result) : null;
	}
	private native long getAudioNative(long nativePtr);
	
	public void setIsSecret(boolean isSecret) 
	{
		setIsSecretNative(mNativePtr, isSecret);
	}
	private native void setIsSecretNative(long nativePtr, boolean isSecret);
	
	public boolean getIsSecret() 
	{
		return getIsSecretNative(mNativePtr);
	}
	private native boolean getIsSecretNative(long nativePtr);
	
	public boolean getDel() 
	{
		return getDelNative(mNativePtr);
	}
	private native boolean getDelNative(long nativePtr);
	
	public int getFlowerNum() 
	{
		return getFlowerNumNative(mNativePtr);
	}
	private native int getFlowerNumNative(long nativePtr);
	
	public int getDiscussNum() 
	{
		return getDiscussNumNative(mNativePtr);
	}
	private native int getDiscussNumNative(long nativePtr);

	public boolean getIsBlack() 
	{
		return getIsBlackNative(mNativePtr);
	}
	private native boolean getIsBlackNative(long nativePtr);
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	/**
	 * Reads exactly one long, matching the single writeLong in writeToParcel. The read and the
	 * write must stay in the same order and type, or the rebuilt object would hold a wrong handle.
	 */
	public static final Creator<TopicCommentInfo> CREATOR = new Creator<TopicCommentInfo>(){
		
		@Override
		public TopicCommentInfo createFromParcel(Parcel source) 
		{
			return new TopicCommentInfo(source.readLong());
		}

		@Override
		public TopicCommentInfo[] newArray(int size) 
		{
			return new TopicCommentInfo[size];
		}
	};

	/**
	 * Only the handle goes into the parcel, never field values. flags is ignored.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeLong(mNativePtr);
	}
}
