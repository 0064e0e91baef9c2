/*
 * Wraps a native user object whose address is held in mNativePtr and forwards every call to native
 * methods that take that address as their first argument. Getters for related objects receive a
 * native handle, turn 0 into null, and otherwise build a fresh Java wrapper; the three album
 * getters also tag the Album with its kind. Request methods start a native request, receive a
 * sequence number, and register the caller's listener with MNotificationCenter under an event code
 * and that sequence, so the response is routed back to that listener. Parceling writes only the
 * native address, so an unparceled User wraps the same native object.
 */
package com.ellenex.ggtalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.fb.util.Log;

import java.util.ArrayList;

public class User implements Parcelable {
    /*USER STATUS*/
	public static final int USER_STATUS_ONLINE = 1;
	public static final int USER_STATUS_OFFLINE = 0;
	
	/*BACKLIST */
	public static final int TAKE_IN_BACKLIST = 1;
	public static final int TAKE_OUT_BACKLIST = 2;
	
	/*IDOL */
	public static final int INTEREST = 1;
	public static final int NOT_INTEREST = 2;
	
	/*CLIENT PLATFORM */
	public static final int CLINET_TYPE_IOS = 0;
	public static final int CLINET_TYPE_ANDRROID = 1;
	public static final int CLTNET_TYPE_UNKNOWN = -1;
	
    /**
     * Private tags set on Album wrappers by the three album getters so each Album records which
     * album it stands for.
     */
    private static final int PUBLIC_ALBUM = 1;
    private static final int PRIVATE_ALBUM = 2;
    private static final int TEMP_ALBUM = 3;
	
	/**
	 * Address of the native user object; every native call in this class receives it, and
	 * writeToParcel copies it as the User's entire state.
	 */
	private long mNativePtr;
	
	public long getPtr() { return mNativePtr; }
	
	/**
	 * The address is stored as given without a check, so a User built with 0 still forwards 0 to
	 * every native call.
	 */
	public User(long nativePtr) { this.mNativePtr = nativePtr; }
	
	/**
	 * Unlike the other getters, the Account comes back from native code already built, so no zero
	 * check or wrapper construction happens here.
	 */
	public Account getAccount() {
		return getAccountNative(mNativePtr);
	}
	
	/**
	 * The native call returns a handle rather than an object; 0 means there is no profile and
	 * yields null. Each call builds a new UserProfile, so two calls give distinct Java objects
	 * over the same handle and == comparison between them fails.
	 */
	public UserProfile getUserProfile() { 
        long id = getUserProfileNative(mNativePtr);
        
        return id != 0 ? new UserProfile(id) : null;
	}
	
	public Gtinder getUserGtinder() {
        long id = getUserGtinderNative(mNativePtr);

        return id != 0 ? new Gtinder(id) : null;
    }
	
	public FateManager getFateManager() {
        long id = getFateManagerNative(mNativePtr);

        return id != 0 ? new FateManager(id) : null;
	}
	
	public Alipay getAlipay() {
        long id = getAlipayNative(mNativePtr);
        
        return id != 0 ? new Alipay(id) : null;
	}
	
	/**
	 * The private, temp and public album getters share this shape and differ only in the native
	 * getter and the tag passed to setAlbumType, e.g. a nonzero handle here yields an Album tagged
	 * PRIVATE_ALBUM (2).
	 */
	public Album getPrivateAlbum() {
        long id = getPrivateAlbumNative(mNativePtr);
        
        if (id != 0) {
            Album album = new Album(id);
            album.setAlbumType(PRIVATE_ALBUM);
            return album;
        } else {
            return null;
        }
	}
	
	public Album getTempAlbum() {
        long id = getTempAlbumNative(mNativePtr);
        
        if (id != 0) {
            Album album = new Album(id);
            album.setAlbumType(TEMP_ALBUM);
            return album;
        } else {
            return null;
        }
	}
	
	public Album getPublicAlbum() {
        long id = getPublicAlbumNative(mNativePtr);
        
        if (id != 0) {
            Album album = new Album(id);
            album.setAlbumType(PUBLIC_ALBUM);
            return album;
        } else {
            return null;
        }
	}
	
	public RelationshipChain getRelationshipChain() {
        long id = getRelationshipChainNative(mNativePtr);
        
        return id != 0 ? new RelationshipChain(id) : null;
	}
	
	public Wallet getWallet() {
        long id = getWalletNative(mNativePtr);
        
        return id != 0 ? new Wallet(id) : null;
	}
	
	/**
	 * Returns the native status as is; see the USER_STATUS constants for the values it is compared
	 * with.
	 */
	public int getStatus() { return getStatusNative(mNativePtr); }
	
	public long getLastOnlineTime() { return getLastOnlineTimeNative(mNativePtr); }
	
	public long getTopicCommetCount() {
	    return getTopicCommentCountNative(mNativePtr);
	}
	
	public long getFansCount() { return getFansCountNative(mNativePtr); }
	
	public long getAttentionCount() { return getAttentionCountNative(mNativePtr);}
	
	/**
	 * Returns the ChatMessage built by native code with no null mapping on the Java side.
	 */
	public ChatMessage GetFrontSysNotification() {
	    return GetFrontSysNotificationNative(mNativePtr);
	}
	
	/**
	 * Hands the ChatMessage object back to native code together with this user's address and
	 * returns the native int result unchanged; no listener is registered.
	 */
	public int DropSysNotification(ChatMessage sys_msg) {
	    return DropSysNotificationNative(mNativePtr, sys_msg);
	}
	
	public ChatMessage GetFiveStarCommentSysNotification(){
	    return GetFiveStarCommentSysNotificationNative(mNativePtr);
	}
	
	/**
	 * The native call takes only the user address, so the values sent come from native state and
	 * not from arguments. The returned sequence number and event code 10005 key the listener;
	 * every reqModifyUser* method, including reqModifyUserHeadPhoto, uses code 10005, so only the
	 * sequence number tells their responses apart.
	 */
	public int reqModifyUserProfile(INotificationListener rspListener) {
	    int seq = reqModifyUserProfileNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserEmail(INotificationListener rspListener) {
	    int seq = reqModifyUserEmailNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserSign(INotificationListener rspListener) {
	    int seq = reqModifyUserSignNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserIsSingle(INotificationListener rspListener) {
	    int seq = reqModifyUserIsSingleNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserIsMarried(INotificationListener rspListener) {
	    int seq = reqModifyUserIsMarriedNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserNickName(INotificationListener rspListener) {
	    int seq = reqModifyUserNickNameNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserRole(INotificationListener rspListener) {
	    int seq = reqModifyUserRoleNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserHeight(INotificationListener rspListener) {
	    int seq = reqModifyUserHeightNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserWeight(INotificationListener rspListener) {
	    int seq = reqModifyUserWeightNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserAge(INotificationListener rspListener) {
	    int seq = reqModifyUserAgeNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserWeiXin(INotificationListener rspListener) {
	    int seq = reqModifyUserWeiXinNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserWeiBo(INotificationListener rspListener) {
	    int seq = reqModifyUserWeiBoNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserTel(INotificationListener rspListener) {
	    int seq = reqModifyUserTelNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserCharacteristic(INotificationListener rspListener) {
	    int seq = reqModifyUserCharacteristicNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserJob(INotificationListener rspListener) {
	    int seq = reqModifyUserJobNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserConstellation(INotificationListener rspListener) {
	    int seq = reqModifyUserConstellationNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	/**
	 * Same request pattern as the profile edits, but the listener is keyed by code 20004.
	 */
	public int reqVisit(INotificationListener rspListener) {
	    int seq = reqVisitNative(mNativePtr);
	    MNotificationCenter.addListener(20004, seq, rspListener);
	    return seq;
	}
	
	/**
	 * The target user id goes to native code; the listener waits under code 20012 with the
	 * returned sequence.
	 */
	public int reqSendFlower(long touserid, INotificationListener rspListener) {
	    int seq = reqSendFlowerNative(mNativePtr, touserid);
	    MNotificationCenter.addListener(20012, seq, rspListener);
	    return seq;
	}
	
	/**
	 * Passes the raw buffer with its length, offset and segment type straight to native code
	 * without checking them on the Java side. Like the image, text and location senders, it
	 * registers under code 30001, so responses to all message sends are separated only by sequence
	 * number.
	 */
	public int reqSendAudioMessage(byte[] audioData, int dataLen, int offset, int segType, 
	                               long toUserId, INotificationListener rspListener) {
	    int seq = reqSendAudioMessageNative(mNativePtr, audioData, dataLen, offset, segType, toUserId);
	    MNotificationCenter.addListener(30001, seq, rspListener);
		Log.i("test","start send audiomessage");
	    return seq;
	}
	
	/**
	 * The Photo object and file id string are handed to native code as they are; the listener uses
	 * code 30001.
	 */
	public int reqSendImgMessage(Photo photo, String fileid, long to_userid,INotificationListener rspListener) {
	    int seq = reqSendImgMessageNative(mNativePtr, photo, fileid, to_userid);
        MNotificationCenter.addListener(30001, seq, rspListener);
	    return seq;
	}
	
	public int reqSendTxtMessage(String txt, long toUserId, INotificationListener rspListener) {
	    int seq = reqSendTxtMessageNative(mNativePtr, txt, toUserId);
	    MNotificationCenter.addListener(30001, seq, rspListener);
	    return seq;
	}
	
	/**
	 * Coordinates are passed as doubles without range checks; the listener uses code 30001.
	 */
	public int reqSendLocationMessage(double latitude, double longtitude, long toUserId, 
	                                  INotificationListener rspListener) {
	    int seq = reqSendLocationMessageNative(mNativePtr, latitude, longtitude, toUserId);
	    MNotificationCenter.addListener(30001, seq, rspListener);
	    return seq;
	}
	
	/**
	 * Runs synchronously: the native int result is returned and no listener is registered.
	 */
	public int deleteMessage(ChatMessage msg) {
	    return deleteMessageNative(mNativePtr, msg);
	}
	
	/**
	 * The reported user id goes to native code; the listener is keyed by code 20013 and the
	 * returned sequence.
	 */
	public int reqReport(long uid, INotificationListener rspListener) {
	    int seq = reqReportNative(mNativePtr, uid);
	    MNotificationCenter.addListener(20013, seq, rspListener);
	    return seq;
	}
	
	public int reqBaseConfig(long uid, INotificationListener rspListener) {
	    int seq = reqReportNative(mNativePtr, uid);
	    MNotificationCenter.addListener(20013, seq, rspListener);
	    return seq;
	}
	
	/**
	 * Answers a share request carried by msg, with status as the accept or decline flag passed to
	 * native code. The listener shares code 30001 with the chat message sends.
	 */
	public int rspSharePrivateAlbum(ChatMessage msg, boolean status, long userid,
	                                INotificationListener rspListener) {
	    int seq = rspSharePrivateAlbumNative(mNativePtr, msg, status, userid);
	    MNotificationCenter.addListener(30001, seq, rspListener);
	    return seq;
	}
	
	/**
	 * Requesting a share registers under 30001, while cancelling below registers under 20103, so
	 * the two kinds of response arrive under different codes.
	 */
	public int reqSharePrivateAlbum(long userid, INotificationListener rspListener) {
	    int seq = reqSharePrivateAlbumNative(mNativePtr, userid);
	    MNotificationCenter.addListener(30001, seq, rspListener);
	    return seq;
	}
	
	public int reqCancelSharePrivateAlbum(long userid, INotificationListener rspListener) {
	    int seq = reqCancelSharePrivateAlbumNative(mNativePtr, userid);
	    MNotificationCenter.addListener(20103, seq, rspListener);
	    return seq;
	}
	
	/**
	 * Makes no native call: the listener is registered under code 20003 with sequence 0, and 0 is
	 * always returned. reqRecvMessage and reqRecvSysMessage follow the same pattern with codes
	 * 25001 and 25002.
	 */
	public int reqVisitorView(INotificationListener rspListener) {
	    int seq = 0;
	    MNotificationCenter.addListener(20003, seq, rspListener);
	    return seq;
	}
	
	public int reqRecvMessage(INotificationListener rspListener) {
	    int seq = 0;
	    MNotificationCenter.addListener(25001, seq, rspListener);
	    return seq;
	}
	
	public int reqRecvSysMessage(INotificationListener rspListener) {
	    int seq = 0;
	    MNotificationCenter.addListener(25002, seq, rspListener);
	    return seq;
	}
	
	/**
	 * Edit my  blacklist  operation = TAKE_IN_BACKLIST| TAKE_OUT_BACKLIST; 
	 */
	public int reqModifyBlackList(int operation, long userid, INotificationListener rspListener) {
	    // The operation int goes to native code unchecked; the listener uses code 20007.
	    int seq = reqModifyBlackListNative(mNativePtr, operation, userid);
	    MNotificationCenter.addListener(20007, seq, rspListener);
	    return seq;
	}
	
	/**
	 * Edit my idol  operation = INTEREST | NOT_INTEREST; 
	 */
	public int reqModifyIdol(int operation, long userid, INotificationListener rspListener) {
	    // The operation int goes to native code unchecked; the listener uses code 20006.
	    int seq = reqModifyIdolNative(mNativePtr, operation, userid);
	    MNotificationCenter.addListener(20006, seq, rspListener);
	    return seq;
	}

	/**
	 * Sends the Photo and target id to native code and registers under 30001, the code used by the
	 * message sends.
	 */
	public int reqViewSnapImg(Photo photo, long to_userid, INotificationListener rspListener) {
	    int seq = reqViewSnapImgNative(mNativePtr, photo, to_userid);
	    MNotificationCenter.addListener(30001, seq, rspListener);
	    return seq;
	}
	
	public int reqModifyUserHeadPhoto(INotificationListener rspListener) {
	    int seq = reqModifyUserHeadPhotoNative(mNativePtr);
	    MNotificationCenter.addListener(10005, seq, rspListener);
	    return seq;
	}
	
	/**
	 * Returns the raw native value; compare it with the CLINET_TYPE constants.
	 */
	public int getClientPlatform() {
	    return getClientPlatformNative(mNativePtr);
	}
	
	/**
	 * The list is built by native code and returned directly, without copying or null mapping.
	 */
	public ArrayList<TopicCommentInfo> getUserCommentList() {
	    return getUserCommentListNative(mNativePtr);
	}

	public ArrayList<TopicCommentInfo> getUserCurrentCommentList() {
	    return getUserCurrentCommentListNative(mNativePtr);
	}
	
	/**
	 * The comment id goes to native code, which returns a topic handle; 0 becomes null, otherwise
	 * a new TopicInfo wraps the handle.
	 */
	public TopicInfo getUserCommentTopic(long commentid) {
	    long id = getUserCommentTopicNative(mNativePtr, commentid);
	    
	    return id != 0 ? new TopicInfo(id) : null;
	}
	
	/**
	 * Native entry points, each taking mNativePtr first; those returning long give a handle, with
	 * 0 meaning none, which the public methods map to null.
	 */
	private native Account getAccountNative(long ptr);
	
	private native long getUserProfileNative(long ptr);
	
	private native long getUserGtinderNative(long ptr);
	
	private native long getFateManagerNative(long ptr);
	
	private native long getAlipayNative(long ptr);
	
	private native long getPrivateAlbumNative(long ptr);
	
	private native long getTempAlbumNative(long ptr);
	
	private native long getPublicAlbumNative(long ptr);
	
	private native long getRelationshipChainNative(long ptr);
	
	private native long getWalletNative(long ptr);
	
	private native int getStatusNative(long ptr);
	
	private native long getLastOnlineTimeNative(long ptr);

	private native long getTopicCommentCountNative(long ptr);
	
	private native long getFansCountNative(long ptr);
	
	private native long getAttentionCountNative(long ptr);

	private native ChatMessage GetFrontSysNotificationNative(long ptr);
	
	private native int DropSysNotificationNative(long ptr, ChatMessage sys_msg);
	
	private native ChatMessage GetFiveStarCommentSysNotificationNative(long ptr);
	
	private native int reqModifyUserProfileNative(long ptr);
	
	private native int reqModifyUserEmailNative(long ptr);
	
	private native int reqModifyUserSignNative(long ptr);
	
	private native int reqModifyUserIsSingleNative(long ptr);
	
	private native int reqModifyUserIsMarriedNative(long ptr);
	
	private native int reqModifyUserNickNameNative(long ptr);
	
	private native int reqModifyUserRoleNative(long ptr);
	
	private native int reqModifyUserHeightNative(long ptr);
	
	private native int reqModifyUserWeightNative(long ptr);
	
	private native int reqModifyUserAgeNative(long ptr);
	
	private native int reqModifyUserWeiXinNative(long ptr);
	
	private native int reqModifyUserWeiBoNative(long ptr);
	
	private native int reqModifyUserTelNative(long ptr);

	private native int reqModifyUserCharacteristicNative(long ptr);
	
	private native int reqModifyUserJobNative(long ptr);
	
	private native int reqModifyUserConstellationNative(long ptr);

	private native int reqVisitNative(long ptr);
	
	private native int reqSendFlowerNative(long ptr, long touserid);
	
	private native int reqSendAudioMessageNative(long ptr, byte[] audioData, int dataLen, int offset, 
	        int segType, long to_userid);
	
	private native int reqSendImgMessageNative(long ptr, Photo photo, String fileid, long to_userid);
	
	private native int reqSendTxtMessageNative(long ptr, String txt, long to_userid);
	
	private native int reqSendLocationMessageNative(long ptr, double latitude, double longtitude, 
	        long to_userid);
	
	private native int deleteMessageNative(long ptr, ChatMessage msg);
	
	private native int reqReportNative(long ptr, long uid);
	
	private native int rspSharePrivateAlbumNative(long ptr, ChatMessage msg, boolean status, 
	        long userid);
	
	private native int reqSharePrivateAlbumNative(long ptr, long userid);
	
	private native int reqCancelSharePrivateAlbumNative(long ptr, long userid);
	
	private native int reqModifyBlackListNative(long ptr, int operation, long userid);
	
	private native int reqModifyIdolNative(long ptr, int operation, long userid);
	
	private native int reqViewSnapImgNative(long ptr, Photo photo, long to_userid);
	
	private native long newInstance();
	
	private native int getClientPlatformNative(long ptr);
	
	private native ArrayList<TopicCommentInfo> getUserCommentListNative(long ptr);

	private native ArrayList<TopicCommentInfo> getUserCurrentCommentListNative(long ptr);
    
    private native long getUserCommentTopicNative(long ptr, long commentid);
	
	public native int reqModifyUserHeadPhotoNative(long ptr);
	
	/**
	 * Returns 0 because the parcel holds only a long and no file descriptors.
	 */
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the address is written, so the receiver must read exactly one long, as
        // createFromParcel does.
        dest.writeLong(mNativePtr);
    }
    
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        
        @Override
        public User[] newArray(int size) {
        
            return new User[size];
        }
        
        @Override
        public User createFromParcel(Parcel source) {
        
            // Reads back the single long written by writeToParcel and wraps it in a new User
            // pointing at the same native object.
            long ptr = source.readLong();
            
            return new User(ptr);
        }
    };
}
