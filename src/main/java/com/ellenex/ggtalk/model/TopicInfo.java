/*
 * Wraps a topic held by native code behind a long handle, with getters and setters that each
 * forward the handle to a native method. The req* methods start a request natively and get back a
 * sequence number. Each then registers the caller's listener with MNotificationCenter under a
 * fixed numeric code plus that sequence number, and returns the number. Object-valued getters turn
 * a 0 handle into null and otherwise wrap it in a new User, Photo, AudioMsg or TopicCommentInfo.
 * Parceling carries only the handle, as in TopicCommentInfo.
 */
package com.ellenex.ggtalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopicInfo implements Parcelable 
{
	/**
	 * Handle passed to every native method. It is set only by the constructor and never changed or
	 * checked for 0 in this class.
	 */
	private long mNativePtr;

    public TopicInfo(long ptr)
    {
        mNativePtr = ptr;
    }
	
	/**
	 * Builds a TopicCommentInfo from the handle the native side returns, or null when that handle
	 * is 0. TopicCommentInfo is also the type reqComment takes as its comment argument.
	 */
	public TopicCommentInfo CreateCommentInfo()
	{
		long ptr = CreateCommentInfoNative(mNativePtr);
		return ptr != 0 ? new TopicCommentInfo(ptr) : null;
	}

	private native long CreateCommentInfoNative(long nativePtr);
	
	/**
	 * Each non-zero handle gets a new User wrapper, so repeated calls return different objects
	 * over the same native data. getCreator works the same way.
	 */
	public User getAdministrator()
	{		
		long ptr = getAdministratorNative(mNativePtr);
		return ptr != 0 ? new User(ptr) : null;
	}
	private native long getAdministratorNative(long nativePtr);
	
	public User getCreator()
	{		
		long ptr = getCreatorNative(mNativePtr);
		return ptr != 0 ? new User(ptr) : null;
	}
	private native long getCreatorNative(long nativePtr);
	
	public void setTitle(String title)
	{
		setTitleNative(mNativePtr, title);
	}
	private native void setTitleNative(long nativePtr, String title);
	
	public String getTitle()
	{
		return getTitleNative(mNativePtr);     
	}
	private native String getTitleNative(long nativePtr);
	
	public void setText(String text)
	{
		setTextNative(mNativePtr, text);
	}
	private native void setTextNative(long nativePtr, String text);
	
	public String getText()
	{		
		return getTextNative(mNativePtr);     
	}
	private native String getTextNative(long nativePtr);
	
	public void setAddress(String address)
	{
		setAddressNative(mNativePtr, address);
	}
	
	private native void setAddressNative(long nativePtr, String address);

	public String getAddress()
	{
		return getAddressNative(mNativePtr);     
	}
	private native String getAddressNative(long nativePtr);
	
	public void setVoiceFid(String voiceid) 
	{
		setVoiceFidNative(mNativePtr, voiceid);
	}
	
	private native void setVoiceFidNative(long nativePtr, String voiceid);

	
	public String getVoiceFid()
	{		
		return getVoiceFidNative(mNativePtr);     
	}
	private native String getVoiceFidNative(long nativePtr);
	
	public ArrayList<Photo> getImages() 
	{
		return getImagesNative(mNativePtr);
	}
	private native ArrayList<Photo> getImagesNative(long nativePtr);

	public String[] getImageFids() 
	{
		return getImageFidsNative(mNativePtr);
	}
	private native String[] getImageFidsNative(long nativePtr);

	public void addImageFids(String fid) 
	{
		addImageFidsNative(mNativePtr, fid);
	}
	private native void addImageFidsNative(long nativePtr, String fid);
	
	public ArrayList<TopicCommentInfo> getCommentInfoList() 
	{
		return getCommentInfoListNative(mNativePtr);
	}
	private native ArrayList<TopicCommentInfo> getCommentInfoListNative(long nativePtr);
	
	public ArrayList<TopicCommentInfo> getAllCommentInfoList() 
	{
		return getAllCommentInfoListNative(mNativePtr);
	}
	private native ArrayList<TopicCommentInfo> getAllCommentInfoListNative(long nativePtr);
	
	public ArrayList<TopicCommentInfo> getReferList() 
	{
		return getReferListNative(mNativePtr);
	}
	private native ArrayList<TopicCommentInfo> getReferListNative(long nativePtr);
	
	public ArrayList<TopicCommentInfo> getAllReferList() 
	{
		return getAllReferListNative(mNativePtr);
	}
	private native ArrayList<TopicCommentInfo> getAllReferListNative(long nativePtr);
	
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

	public int getReaderNum()
	{
		return getReaderNumNative(mNativePtr);   
	}	
	private native int getReaderNumNative(long nativePtr);
	/**
	 * Has no access modifier, so only classes in this package can set the reader count, while
	 * getReaderNum is public. setDiscussNum, setFansNum, setTopicId, setTopicType and
	 * sethasCollected are restricted the same way.
	 */
	void setReaderNum(int readerNum)
	{
		setReaderNumNative(mNativePtr, readerNum);   
	}	
	private native void setReaderNumNative(long nativePtr, int readerNum);
	
	public int getBubbleNum()
	{
		return getBubbleNumNative(mNativePtr);    
	}
	private native int getBubbleNumNative(long nativePtr);
	/**
	 * The int argument is widened to long here because setBubbleNumNative declares a long
	 * parameter. Every int value fits, so nothing is lost.
	 */
	public void setBubbleNum(int bubbleNum)
	{
		setBubbleNumNative(mNativePtr, bubbleNum);    
	}
	private native void setBubbleNumNative(long nativePtr, long bubbleNum);
	
	void setDiscussNum(int discussNum)
	{
		setDiscussNumNative(mNativePtr, discussNum);    
	}
	private native void setDiscussNumNative(long nativePtr, int discussNum);
	
	public int getDiscussNum()
	{
		return getDiscussNumNative(mNativePtr);    
	}
	private native int getDiscussNumNative(long nativePtr);

	public int getFansNum()
	{
		return getFansNumNative(mNativePtr);   
	}
	private native int getFansNumNative(long nativePtr);
	void setFansNum(int fansNum)
	{
		setFansNumNative(mNativePtr, fansNum);   
	}
	private native void setFansNumNative(long nativePtr, int fansNum);
	
	public long getTopicId()
	{
		return getTopicIdNative(mNativePtr);     
	}
	private native long getTopicIdNative(long nativePtr);
	void setTopicId(long topicId)
	{
		setTopicIdNative(mNativePtr, topicId);     
	}
	private native void setTopicIdNative(long nativePtr, long topicId);
	
	public int getHotTopicSerial()
	{
		return getHotTopicSerialNative(mNativePtr);   
	}
	private native int getHotTopicSerialNative(long nativePtr);
	
	public int getAroundTopicSerial()
	{
		return getAroundTopicSerialNative(mNativePtr);   
	}
	private native int getAroundTopicSerialNative(long nativePtr);
	
	public String getVoiceUrl()
	{		
		return getVoiceUrlNative(mNativePtr);     
	}
	private native String getVoiceUrlNative(long nativePtr);

	public String getShareUrl()
	{		
		return getShareUrlNative(mNativePtr);     
	}
	private native String getShareUrlNative(long nativePtr);
	
	public int getTopicType()
	{
		return getTopicTypeNative(mNativePtr);     
	}
	private native int getTopicTypeNative(long nativePtr);
	void setTopicType(int type)
	{
		setTopicTypeNative(mNativePtr, type);     
	}
	private native void setTopicTypeNative(long nativePtr, int type);
	
	public long getTopicCreateTime()
	{
		return getTopicCreateTimeNative(mNativePtr);     
	}
	private native long getTopicCreateTimeNative(long nativePtr);
	
	public boolean hasCollected()
	{
		return hasCollectedNative(mNativePtr);     
	}
	private native boolean hasCollectedNative(long nativePtr);
	void sethasCollected(boolean bCollected)
	{
		sethasCollectedNative(mNativePtr, bCollected);     
	}
	private native void sethasCollectedNative(long nativePtr, boolean bCollected);
	
	/**
	 * The int result of the native setter is dropped. Callers get no status back from setLatitude
	 * or setLongitude.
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
	 * The native call must run first because it produces the sequence number. The listener is then
	 * stored under code 40003 with that number, and the same number is returned so the caller can
	 * match the later notification.
	 */
	public int reqComment(TopicCommentInfo comment_info, INotificationListener rsplistener)
	{
		int seq = ReqCommentNative(mNativePtr, comment_info);
		
		MNotificationCenter.addListener(40003, seq, rsplistener);
		
		return seq;
	}
	private native int ReqCommentNative(long nativePtr, TopicCommentInfo comment_info);
	
	/**
	 * Registers under code 40014. The next-page variant below uses the same code, so only the
	 * sequence number separates the first-page response from a later page.
	 */
	public int reqTopicReferList(INotificationListener rsplistener)
	{
		int seq = ReqTopicReferListNative(mNativePtr);
		
		MNotificationCenter.addListener(40014, seq, rsplistener);
		
		return seq;
	}
	private native int ReqTopicReferListNative(long nativePtr);
	
	public int reqTopicReferListNextPage(INotificationListener rsplistener)
	{
		int seq = ReqTopicReferListNextPageNative(mNativePtr);
		
		MNotificationCenter.addListener(40014, seq, rsplistener);
		
		return seq;
	}
	private native int ReqTopicReferListNextPageNative(long nativePtr);
	
	/**
	 * Takes comment_obj_id, passes it to native code and registers under code 40004.
	 */
	public int reqQueryCommentList(long comment_obj_id, INotificationListener rsplistener)
	{
		int seq = ReqQueryCommentListNative(mNativePtr, comment_obj_id);
		
		MNotificationCenter.addListener(40004, seq, rsplistener);
		
		return seq;
	}
	private native int ReqQueryCommentListNative(long nativePtr, long comment_obj_id);
	
	public int reqQueryCommentListNextPage(long comment_obj_id, INotificationListener rsplistener)
	{
		int seq = ReqQueryCommentListNextPageNative(mNativePtr, comment_obj_id);
		
		MNotificationCenter.addListener(40004, seq, rsplistener);
		
		return seq;
	}
	private native int ReqQueryCommentListNextPageNative(long nativePtr, long comment_obj_id);
	
	/**
	 * Uses the same code 40004 as the comment list requests even though it takes a comment id.
	 * Listeners for these four requests are therefore told apart only by their sequence numbers.
	 */
	public int reqQueryChildCommentList(long comment_id, INotificationListener rsplistener)
	{
		int seq = ReqQueryChildCommentListNative(mNativePtr, comment_id);
		
		MNotificationCenter.addListener(40004, seq, rsplistener);
		
		return seq;
	}
	private native int ReqQueryChildCommentListNative(long nativePtr, long comment_id);
	
	public int reqQueryChildCommentListNextPage(long comment_id, INotificationListener rsplistener)
	{
		int seq = ReqQueryChildCommentListNextPageNative(mNativePtr, comment_id);
		
		MNotificationCenter.addListener(40004, seq, rsplistener);
		
		return seq;
	}
	private native int ReqQueryChildCommentListNextPageNative(long nativePtr, long comment_id);
	
	/**
	 * Registers under code 40005 with the sequence number from the native delete call.
	 */
	public int reqDeleteComment(long comment_id, INotificationListener rsplistener)
	{
		int seq = ReqDeleteCommentNative(mNativePtr, comment_id);
		
		MNotificationCenter.addListener(40005, seq, rsplistener);
		
		return seq;
	}
	private native int ReqDeleteCommentNative(long nativePtr, long comment_id);
	
	/**
	 * Registers under code 20012, unlike the 400xx codes used by the other requests in this class.
	 * The flow is the same: native call, then listener registration, then return of the sequence
	 * number.
	 */
	public int reqSendFlower(long comment_id, INotificationListener rsplistener)
	{
		int seq = ReqSendFlowerNative(mNativePtr, comment_id);
		
		MNotificationCenter.addListener(20012, seq, rsplistener);
		
		return seq;
	}
	private native int ReqSendFlowerNative(long nativePtr, long comment_id);
	
	/**
	 * Asks native code for the handle of an added image and wraps it in a Photo. It returns null
	 * when the handle is 0.
	 */
	public Photo addImages()
	{
		long ptr = addImagesNative(mNativePtr);
		return ptr != 0 ? new Photo(ptr) : null;
	}
	private native long addImagesNative(long nativePtr);
	
	public AudioMsg getAudio()
	{
		long ptr = getAudioNative(mNativePtr);
		return ptr != 0 ? new AudioMsg(ptr) : null;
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
	
	public boolean getIsBlack()
	{
		return getIsBlackNative(mNativePtr);
	}
	private native boolean getIsBlackNative(long nativePtr);
	
	/**
	 * Hands the Photo object itself to native code rather than a handle, leaving the native side
	 * to read the photo from the object.
	 */
	public  void deleteImages(Photo image)
	{
		deleteImagesNative(mNativePtr, image);
	}

	private native void deleteImagesNative(long nativePtr, Photo image);
	
	@Override
	public int describeContents()
	{
		return 0;  
	}

	/**
	 * Rebuilds a TopicInfo from the single long that writeToParcel writes. The new instance holds
	 * the same handle value as the object that was parceled.
	 */
	public static final Creator<TopicInfo> CREATOR = new Creator<TopicInfo>()
	{
		@Override
		public TopicInfo createFromParcel(Parcel source)
		{
			return new TopicInfo(source.readLong());
		}

		@Override
		public TopicInfo[] newArray(int size)
		{
			return new TopicInfo[size];
		}		
	};
	
	/**
	 * Writes only the handle and ignores flags. No title, text or counts go into the parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeLong(mNativePtr);
	}
}
