/*
 * Wraps a native chat message through a long handle. Its type, ids, times, status, text,
 * share-photo status and system-message fields are each read or written by a native call. The
 * image, audio and location getters each ask native code for a second pointer and wrap it in a new
 * ImgMsg, AudioMsg or LocationMsg, so later reads through those objects go to native code by that
 * pointer. The image and audio setters hand the Java wrapper object itself to native code, while
 * every other setter passes plain values.
 */
package com.ellenex.ggtalk.model;

public class ChatMessage {
	
	public static final int MSG_STATUS_UNKNOWN = 0;
	public static final int MSG_STATUS_SENDING = 1;
	public static final int MSG_STATUS_SEND_SUCC = 2;
	public static final int MSG_STATUS_SEND_FAILED = 3;
	public static final int MSG_STATUS_LOADING = 4;
	public static final int MSG_STATUS_RECVD_SUCC = 5;
	public static final int MSG_STATUS_READ = 6;

	/**
	 * Share-photo states for getSharePhotoMsgStatus and setSharePhotoMsgStatus; -1 sits below the
	 * agree and not-agree values.
	 */
	public static final int MSG_SHARE_PHOTO_AGREE = 1;
	public static final int MSG_SHARE_PHOTO_NOT_AGREE = 0;
	public static final int MSG_SHARE_PHOTO_UNREAD = -1;
	
	/**
	 * Content type codes are not contiguous: most lie in 1 to 13, but AUDIO is 102, NOT_VIP is 269
	 * and TMSG_TYPE_AUDIO_SEG takes 2, so code that switches on type must use the constants.
	 */
	public static final int MSG_TYPE_UNKNOWN = 0;
	public static final int MSG_TYPE_TXT = 1;
	public static final int MSG_TYPE_AUDIO = 102;
	public static final int TMSG_TYPE_AUDIO_SEG = 2;
	public static final int MSG_TYPE_IMG = 3;
	public static final int MSG_TYPE_LOCATION = 4;
	public static final int MSG_TYPE_REQ_SHARE_PRIVATE_ALBUM = 5;
	public static final int MSG_TYPE_RSP_SHARE_PRIVATE_ALBUM = 6;
	public static final int MSG_TYPE_SNAPIMG = 7;
	public static final int MSG_TYPE_VIEW_SNAPIMG = 8;
	public static final int MSG_TYPE_SEND_FLOWER = 9;
	public static final int MSG_TYPE_NOT_VIP = 269;
	public static final int MSG_TYPE_CANCEL_SHARE_PRIVATE_ALBUM = 11;
	public static final int MSG_TYPE_FANS_CANCEL = 12;
	public static final int MSG_TYPE_SET_INTEREST = 13;
	
	//1-"你在另一部手机登录，请退出重新登录！”
	public static final int MSG_TYPE_SYS_LOGIN_OTHER = 10001;
	//2-"你已被对方拉入黑名单！”
	public static final int MSG_TYPE_SYS_INBLACKLIST = 10002;
	//3-“你收到了礼物"
	public static final int MSG_TYPE_SYS_GIFT = 10003;
	//4-"你的贵宾身份到期了。请续期后方可继续聊天"
	public static final int MSG_TYPE_SYS_VIP_EXPIRE = 10004;
	//5-"你的账号已被管理员锁定！"
	public static final int MSG_TYPE_SYS_LOGIN_FORBIDDEN = 10005;
	
	
	/**
	 * System message types are grouped by range: 10001 to 10005 above, 20001 to 20011 here, then
	 * 30001 and 30002, and 40001.
	 */
	public static final int MSG_TYPE_SYS_NEW_FANS = 20001;
	public static final int MSG_TYPE_SYS_UNSHARE_PRIVATE_ALBUM = 20002;
	public static final int MSG_TYPE_SYS_NEW_VISITOR = 20003;
	public static final int MSG_TYPE_SYS_RECEIVE_FLOWER = 20005;
	public static final int MSG_TYPE_SYS_RECHARGE_TIP = 20006;
	//////系统消息之轮播
	public static final int MSG_TYPE_SYS_ACTIVITY_URL = 20007;
	public static final int MSG_TYPE_SYS_GTINDER_MATCHED = 20008;
	public static final int MSG_TYPE_SYS_GTINDER_MATCH = 20008;
	
	public static final int MSG_TYPE_SYS_GTINDER_MATCH_ONLINE = 20009;
	public static final int MSG_TYPE_SYS_FRESH_BEAUTY_MAN = 20010;
	public static final int MSG_TYPE_SYS_SHARE_FAILED = 20011;
	
	
	
	
	
	public static final int MSG_TYPE_SYS_PUSHMSG = 30001;
	public static final int MSG_TYPE_SYS_NEW_VERSION = 30002;
	
	public static final int MSG_TYPE_SYS_FIVE_STAR_CMMENT = 40001;
	
	
	/**
	 * TIMEGAP takes 10, a value none of the numbered content types above use.
	 */
	public static final int MSG_TYPE_TIMEGAP = 10;
	
	
	/**
	 * Handle set once by the constructor; each method passes it to native code.
	 */
	private long mNativePtr;

	public ChatMessage(long nativePtr) {
		mNativePtr = nativePtr;
	}

	// message's type
	public int getMsgType() {
		// Calls the private native overload getMsgType(long), which has the same name; this is not
		// a recursive call.
		return getMsgType(mNativePtr);
	}

	public long getMsgId() {
		return getMsgIdNative(mNativePtr);
	}

	public long getSendTime() {
		return getSendTimeNative(mNativePtr);
	}

	public long getSenderUserId() {
		return getSenderUserIdNative(mNativePtr);
	}

	public long getReceiverUserId() {
		return getReceiverUserIdNative(mNativePtr);
	}

	public int getMsgStatus() {
		return getMsgStatusNative(mNativePtr);
	}

	public long getRid() {
		return getRidNative(mNativePtr);
	}

	public ImgMsg getImgMsg() {
		// A new wrapper is built on each call, so two calls give two distinct ImgMsg objects even
		// if native code returns the same pointer; the audio and location getters below behave the
		// same way.
		long ptr = getImgMsgNative(mNativePtr);
		return new ImgMsg(ptr);
	}

	public AudioMsg getAudioMsg()
	{
		
		long ptr=getAudioMsgNative(mNativePtr);
		return new AudioMsg(ptr);
	}
	
 public LocationMsg getLocationMsg()
 {
	 long ptr=getLocationMsgNative(mNativePtr);
	 return new LocationMsg(ptr);
 }
	public String getTxtMsg() {
		return getTxtMsgNative(mNativePtr);
	}

	public boolean isToMe() {
		return isToMeNative(mNativePtr);
	}

	public int haveRead() {
		return haveReadNative(mNativePtr);
	}

	/**
	 * The int status is passed to native code unchanged; haveRead returns the native value.
	 */
	public void setHaveRead(int status) {
		
		 setHaveReadNative(mNativePtr,status);
	}
	
	public void setRid(int rid)
	{
		setRidNative(mNativePtr,rid);
	}
	
	public void setMsgType(int type)
	{
		setMsgTypeNative(mNativePtr,type);
	}
	
	public void setMsgId()
	{
		// The id is the current wall-clock time in milliseconds, so a clock reading of 123456
		// gives msgId 123456, and two calls within the same millisecond give the same id.
		long msgId=System.currentTimeMillis();
		setMsgIdNative(mNativePtr,msgId);
	}
	public void setSendTime(long time)
	{
		setSendTimeNative(mNativePtr,time);
	}
	

	/**
	 * Overloaded: this form sets the text content and the ImgMsg form below sets the image
	 * content, while audio uses the separately named setAudioMessage.
	 */
	public void setChatMessage(String msg)
	{
		setTxtMsgNative(mNativePtr,msg);
	}
	
	public void setChatMessage(ImgMsg imgMsg)
	{
		setImgMsgNative(mNativePtr,imgMsg);
	}
	
	public void setAudioMessage(AudioMsg msg)
	{
		setAudioMsgNative(mNativePtr,msg);
	}
	
	
	public int getSharePhotoMsgStatus()
	{
		return getSharePhotoMsgStatusNative(mNativePtr);
	}
	
	
	/**
	 * Takes a long status and passes it to native code unchanged; the MSG_SHARE_PHOTO constants
	 * above are the values named for it.
	 */
	public void setSharePhotoMsgStatus(long status)
	{
		setSharePhotoMsgStatusNative(mNativePtr,status);
	}
	
	
	//system messag for url get
	public String getSystemMsgUrl()
	{
		// System-message fields are read straight from native code, with no check that the message
		// is a system type.
		return getSystemMsgUrlNative(mNativePtr);
	}
	
	public String getSystemMsgdescription()
	{
		return getSystemMsgdescriptionNative(mNativePtr);
	}
	
	
	public int getSystemMsgClientShow()
	{
		
		return  getSystemMsgClientShowNative(mNativePtr);
	}
	
	public int getSystemMsgStatus()
	{
		return getSystemMsgStatusNative(mNativePtr);
	}
	
	public int getSystemMsgType()
	{
		return getSystemMsgTypeNative(mNativePtr);
	}
	
	public String getSystemMsgActiveTitle()
	{
		return getSystemMsgActiveTitleNative(mNativePtr);
	}
	
	public String getSystemMsgActiveText()
	{
		return getSystemMsgActiveTextNative(mNativePtr);
	}
	
	public String getSystemMsgActiveVercode()
	{
		return getSystemMsgActiveVercodeNative(mNativePtr);
	}
	
	public String getSystemMsgActiveButtonShow()
	{
		return getSystemMsgActiveButtonShowNative(mNativePtr);
	}
	
	
	/**
	 * Returns the native result as it is; this class attaches no meaning to it.
	 */
	public int ModifyMessageStatus(int status)
	{
		return ModifyMessageStatusNative(mNativePtr,status);
	}
	
	// Java的功能是由C层实现的，作下一步的封装，让Java方便使用
	private native int ModifyMessageStatusNative(long thiz, int status);
	private native int getMsgType(long thiz);
	private native long getMsgIdNative(long thiz);
	private native long getSendTimeNative(long thiz);
	private native long getSenderUserIdNative(long thiz);
	private native long getReceiverUserIdNative(long thiz);
	private native int getMsgStatusNative(long thiz);
	private native long getRidNative(long thiz);
	private native long getImgMsgNative(long thiz);
    private native long getAudioMsgNative(long thiz);
    private native long getLocationMsgNative(long thiz);
	private native String getTxtMsgNative(long thiz);
	private native boolean isToMeNative(long thiz);
	private native int haveReadNative(long thiz);
	private native void setHaveReadNative(long thiz,int status);
	private native void setMsgTypeNative(long thiz,int type);
	private native void setRidNative(long thiz,int rid);
	private native void setMsgIdNative(long thiz,long msgid);
	private native void setSendTimeNative(long thiz,long time);
	private native void setTxtMsgNative(long thiz,String msg);
	private native void setImgMsgNative(long thiz,ImgMsg msg);
	private native void setAudioMsgNative(long thiz,AudioMsg msg);
	private native int getSharePhotoMsgStatusNative(long thiz);
	private native void setSharePhotoMsgStatusNative(long thiz,long status);
	
	private native String getSystemMsgUrlNative(long thiz);
	private native String getSystemMsgdescriptionNative(long thiz);
	private native int getSystemMsgClientShowNative(long thiz);
	private native int getSystemMsgStatusNative(long thiz);
	private native int getSystemMsgTypeNative(long thiz);
	private native String getSystemMsgActiveTitleNative(long thiz); 
	private native String getSystemMsgActiveTextNative(long thiz); 
	private native String getSystemMsgActiveVercodeNative(long thiz);
	private native String getSystemMsgActiveButtonShowNative(long thiz);
}
