/*
 * Wraps a native user profile addressed by a long handle and holds no other state in Java. Each
 * getter and setter passes the handle, plus any value, to the matching native method and returns
 * the result as is. Photos come back in two ways: as Photo objects built on the native side (the
 * list, and addHeadPhoto), or, for the main photo, as a raw handle that is wrapped in a new Photo
 * here. The handle must point at a live native profile for as long as this wrapper is used.
 */
package com.ellenex.ggtalk.model;

import android.util.Log;

import java.util.ArrayList;

public class UserProfile {

    /**
     * Native handle given to the constructor. It is the first argument of every native call and is
     * not reassigned anywhere else in this class.
     */
    private long               mNativePtr;

    /**
     * Stores the handle exactly as passed, with no check for zero.
     */
    public UserProfile(long ptr) {
        this.mNativePtr = ptr;
    }

    public int getRole() {
        return getRoleNative(mNativePtr);
    }
    
    public void setRole(int role) {
    	setRoleNative(mNativePtr, role);
    }

    public int getHeight() {
        return getHeightNative(mNativePtr);
    }
    
    public void setHeight(int height) {
    	setHeightNative(mNativePtr, height);
    }

    public int getWeight() {
        return getWeightNative(mNativePtr);
    }
    
    public void setWeight(int weight) {
    	setWeightNative(mNativePtr, weight);
    }
    
    /**
     * The native side returns an int, which is widened to long here. The value is not interpreted
     * in Java.
     */
    public long getBirthday() {
    	return getBirthdayNative(mNativePtr);
    }
    
    /**
     * Age has its own native getter and setter, and setAge does not go through the birthday value.
     */
    public int getAge() {
    	return getAgeNative(mNativePtr);
    }
    
    public void setAge(int age) {
    	setAgeNative(mNativePtr, age);
    }
    
    public String getSignature() {
    	return getSignatureNative(mNativePtr);
    }
    
    public String getAudioSignature(){
        return getAudioSignatureNative(mNativePtr);
    }
    
    public String getNickname() {
    	return getNicknameNative(mNativePtr);
    }
    
    public void setNickname(String nickname) {
    	setNicknameNative(mNativePtr, nickname);
    }

    /**
     * The list and its Photo elements are created by the native method, not assembled here.
     */
    public ArrayList<Photo> getHeadPhoto(){
        return getHeadPhotoNative(mNativePtr);
    }
    /**
     * A zero handle from native means there is no main photo, so the method returns null.
     * Otherwise each call builds a new Photo around the handle, so two calls give distinct
     * wrappers for the same native photo.
     */
    public Photo getMainHeadPhoto(){
        long photoNativePtr= getMainHeadPhotoNative(mNativePtr);
        return photoNativePtr!= 0? new Photo(photoNativePtr) : null;
    }

    /**
     * Passes the Photo object itself to native code, not its handle.
     */
    public void setMainHeadPhoto(Photo mainPhoto){
        setMainHeadPhotoNative(mNativePtr,mainPhoto);
    }
    
    
    public double getLatitude() {
    	double ret = getLatitudeNative(mNativePtr);
    	return ret;
    }
    
    
    public double getLongitude() {
    	double ret = getLongitudeNative(mNativePtr);
    	return ret;
    }

	/**
	 * Distance is read-only here because no setter pairs with it.
	 */
	public double getDistance() {
    	double ret = getDistanceNative(mNativePtr);
    	return ret;
    }
	
	/**
	 * setLatitudeNative returns an int, and that int is discarded.
	 */
	public void setLatitude(double latitude) {
		setLatitudeNative(mNativePtr, latitude);
	}
	
	public void setLongitude(double longitude) {
		setLongitudeNative(mNativePtr, longitude);
	}
    
    public String getEmail() {
    	return getEmailNative(mNativePtr);
    }
    
    public void setEmail(String email) {
        Log.v("test","test account is"+email);
    	setEmailNative(mNativePtr, email);
    }
    
    public String getWeixin(){
        return getWeixinNative(mNativePtr);
    }
    
    public void setWeixin(String weixin){
        setWeixinNative(mNativePtr, weixin);
    }
    
    public String getWeibo(){
        return getWeiboNative(mNativePtr);
    }
    
    public void setWeibo(String weibo){
        setWeiboNative(mNativePtr, weibo);
    }
    
    public String getTel(){
        return getTelNative(mNativePtr);
    }
    
    public void setTel(String tel){
    	setTelNative(mNativePtr, tel);
    }
    
    /**
     * setSignatureNative returns a long, and that long is discarded.
     */
    public void setSignature(String signature) {
        setSignatureNative(mNativePtr, signature);
    }
    
    /**
     * Characteristic is carried as a full 64-bit value in both directions.
     */
    public long getCharacteristic() {
        return getCharacteristicNative(mNativePtr);
    }
    
    public void setCharacteristic(long characteristic) {
        setCharacteristicNative(mNativePtr, characteristic);
    }
    
    public String getHomepage() {
        return getHomepageNative(mNativePtr);
    }
    
    public void setHomepage(String homepage) {
        setHomepageNative(mNativePtr, homepage);
    }
    
    public String getJob() {
        return getJobNative(mNativePtr);
    }
    
    public void setJob(String job) {
        setJobNative(mNativePtr, job);
    }
    
    public int getConstellation() {
        return getConstellationNative(mNativePtr);
    }
    
    /**
     * Compare the result with FRESH_BEAUTY_MAN_FLAG_YES, which is 1.
     */
    public int getFreshBeautyManFlag() {
        return getFreshBeautyManFlagNative(mNativePtr);
    }
    
    public void setConstellation(int consetellation) {
        setConstellationNative(mNativePtr, consetellation);
    }
    
    /**
     * Returns whatever Photo the native side creates. Unlike getMainHeadPhoto, there is no null
     * mapping here.
     */
    public Photo addHeadPhoto() {
    	return addHeadPhotoNative(mNativePtr);
    }
	
	public void setUploadStatus(Photo photo) {
		setUploadStatusNative(mNativePtr, photo);
	}
    
    public int getBlueVip(){
        return  getBlueVipNative(mNativePtr);
    }
    
    public String getBlueVName(){
        return getBlueVNameNative(mNativePtr);
    }
    
    /**
     * The single and married flags are stored separately, and neither setter touches the other
     * flag.
     */
    public boolean isSingle(){
        return isSingleNative(mNativePtr);
    }
    
    public boolean isMarry(){
        return isMarryNative(mNativePtr);
    }
    
    public void setIsSingle(boolean isSingle){
        setIsSingleNative(mNativePtr,isSingle);
    }
    
    public void setIsMarry(boolean isMarry) {
    	setIsMarryNative(mNativePtr,isMarry);
    }
    
    /**
     * Value that getFreshBeautyManFlag returns for the "yes" case.
     */
    public static int FRESH_BEAUTY_MAN_FLAG_YES = 1;

    /**
     * Native methods are implemented outside Java through JNI. Each takes the profile handle as
     * its first parameter.
     */
    private native int       getRoleNative(long ptr);
    
    private native void      setRoleNative(long ptr, int role);
    
    private native int       getHeightNative(long ptr);
    
    private native void      setHeightNative(long ptr, int height);
    
    private native int       getWeightNative(long ptr);
    
    private native void      setWeightNative(long ptr, int weight);
    
    /**
     * Declared as int even though the public getBirthday returns long.
     */
    private native int       getBirthdayNative(long ptr);
    
    private native int       getAgeNative(long ptr);
    
    private native void      setAgeNative(long ptr, int age);
    
    private native String    getSignatureNative(long ptr);
    
    private native String    getAudioSignatureNative(long ptr);

    private native String    getNicknameNative(long ptr);
    
    private native void      setNicknameNative(long ptr, String nickname);

    private native ArrayList<Photo>  getHeadPhotoNative(long ptr);
    
    /**
     * Returns a raw handle, where 0 means none. getMainHeadPhoto turns this into a Photo or null.
     */
    private native long      getMainHeadPhotoNative(long ptr);

    private native void      setMainHeadPhotoNative(long nativePtr,Photo mainPhoto); 
    
    private native double    getLatitudeNative(long ptr);
    
    private native double    getLongitudeNative(long ptr);
     
    private native String    getEmailNative(long ptr);
    
    private native void      setEmailNative(long ptr, String email);
    
    private native double    getDistanceNative(long ptr);
    
    private native int setLatitudeNative(long ptr, double latitude);
    
    private native int setLongitudeNative(long ptr, double longitude);
    
    private native String    getWeixinNative(long ptr);
        
    private native void      setWeixinNative(long ptr, String weixin);
    
    private native String    getWeiboNative(long ptr);
        
    private native void      setWeiboNative(long ptr, String Weibo);
    
    private native String    getTelNative(long ptr);
    
    private native void      setTelNative(long ptr, String tel);
    
    private native long      setSignatureNative(long ptr, String signature);
    
    private native long      getCharacteristicNative(long ptr);
    
    private native void      setCharacteristicNative(long ptr, long characteristic);
    
    private native String    getHomepageNative(long ptr);
    
    private native void      setHomepageNative(long ptr, String signature);
    
    private native String    getJobNative(long ptr);
    
    private native void      setJobNative(long ptr, String signature);
    
    private native int       getConstellationNative(long ptr);
    
    private native int    getFreshBeautyManFlagNative(long ptr);
    
    private native void      setConstellationNative(long ptr,int constellation);
    
    private native Photo       addHeadPhotoNative(long ptr);

    private native void        setUploadStatusNative(long ptr, Photo photo);
    
    private native int        getBlueVipNative(long ptr);
    
    private native String        getBlueVNameNative(long ptr);
    
    private native boolean        isSingleNative(long ptr);
    
    private native boolean        isMarryNative(long ptr);
    
    private native void        setIsSingleNative(long ptr, boolean isSingle);
    
    private native void        setIsMarryNative(long ptr, boolean isMarry);
}
