/*
 * Wraps a native account object behind a long handle and passes that handle to native code for
 * every read, write and request. Getters and setters forward straight to native methods. Each req
 * method first calls native code, which returns an int sequence number. It then registers the
 * caller's listener with MNotificationCenter under a fixed id paired with that number, and returns
 * the number. An Account either wraps a handle the caller already has or allocates one through
 * newInstance, and every wrapper method then uses that same handle.
 */
package com.ellenex.ggtalk.model;

import android.util.Log;

public class Account 
{
	/**
	 * Account type codes 1 to 4 for getAccountType and setAccountType; setAccountType passes any
	 * int through without checking it against these.
	 */
	public static final int ACCOUNT_TYPE_NORMAL = 1;
	public static final int ACCOUNT_TYPE_VIP = 2;
	public static final int ACCOUNT_TYPE_AD = 3;
	public static final int ACCOUNT_TYPE_VISITOR = 4;
	
	/**
	 * Handle of the native account, set once in a constructor and never reassigned, so every
	 * wrapper call reaches the same native object.
	 */
	private long mNativePtr;

	/**
	 * Wraps a handle obtained elsewhere; nothing is allocated here, so the native object's
	 * lifetime is decided outside this class.
	 */
	public Account(long nativePtr)
	{
		mNativePtr = nativePtr;
	}
	
	/**
	 * Allocates a fresh native account by calling newInstance from inside the constructor and
	 * keeps the returned handle.
	 */
	public Account()
	{
		mNativePtr = newInstance();
	}
		
	//function
	public native long newInstance();
	/**
	 * Apart from newInstance, each native method takes the handle as its first argument, so one
	 * native implementation serves every Account instance.
	 */
	private native long LogoutNative(long thiz);
	private native String getNameNative(long thiz);
	private native void setNameNative(long thiz, String name);
	private native void accountChangeNative(long thiz);
	private native String getPwdNative(long thiz);
	private native void setPwdNative(long thiz, String pwd);
	
	private native long getUseridNative(long thiz);
	private native void setUseridNative(long thiz, int userid);
	
	private native int getAccountTypeNative(long thiz);
	private native void setAccountTypeNative(long thiz, int value);
	
	private native int getAccountSexTypeNative(long thiz);
	private native void setAccountSexTypeNative(long thiz, int value);
	
	private native int getVipIndexNative(long thiz);
	
	private native int getKeepLoginTimesNative(long thiz);
	
	private native boolean isNewStylePwdNative(long thiz);
	private native boolean screenUnlockNative(long thiz, String pwd);
	
	private native int reqRegisterWithNamePasswordNative(long thiz, String name, String password);
	private native int reqPwdStyleNative(long thiz, String name);
	private native int reqLoginNative(long thiz, String name, String password, FilterFactor ff);
	private native int reqModifyPasswordNative(long thiz, String oldpwd, String newpwd);
	private native int reqCheckNameValidNative(long thiz, String name);
	private native int reqDeviceTokenNative(long thiz, String token);
	
	private native String getAppSecretNative(long thiz);
	
	//logout
	public void Logout()
	{
		// The long returned by the native logout is discarded.
		LogoutNative(mNativePtr);
	}
	
	public String getName()
	{
		return getNameNative(mNativePtr);
	}
	
	public void setName(String value)
	{
		setNameNative(mNativePtr, value);
	}
	
	public void AccountChange()
	{
		accountChangeNative(mNativePtr);
	}
	
	public String getPwd()
	{
		return getPwdNative(mNativePtr);
	}
	
	public void setPwd(String value)
	{
		setPwdNative(mNativePtr, value);
	}

	public long getUserid()
	{
		return getUseridNative(mNativePtr);
	}
	
	public void setUserid(int value)
	{
		setUseridNative(mNativePtr, value);
	}
	
	public int getAccountType()
	{
		return getAccountTypeNative(mNativePtr);
	}
	
	public void setAccountType(int value)
	{
		setAccountTypeNative(mNativePtr, value);
	}

	public int getAccountSexType()
	{
		return getAccountSexTypeNative(mNativePtr);
	}
	
	public void setAccountSexType(int value)
	{
		setAccountSexTypeNative(mNativePtr, value);
	}
	
	public int getVipIndex()
	{
		return getVipIndexNative(mNativePtr);
	}
	
	public int getKeepLoginTimes()
	{
		return getKeepLoginTimesNative(mNativePtr);
	}

	public boolean isNewStylePwd()
	{
		return isNewStylePwdNative(mNativePtr);
	}
	
	/**
	 * Returns the native verdict on pwd unchanged; the Java side adds no check of its own.
	 */
	public boolean screenUnlock(String pwd)
	{
		return screenUnlockNative(mNativePtr, pwd);
	}
	
	//---------reqs----------------
	public int reqRegisterWithNamePassword(String name, String password, INotificationListener rsplistener)
	{
		// The native call must come first because its sequence number is the key for the listener;
		// if it returns 7, the listener is filed under (10001, 7) and 7 also goes back to the
		// caller.
		int seq = reqRegisterWithNamePasswordNative(mNativePtr, name, password);
		MNotificationCenter.addListener(10001, seq, rsplistener);
		
		return seq;
	}
	
	public int reqPwdStyle(String account, INotificationListener rsplistener)  
	{
		int seq = reqPwdStyleNative(mNativePtr, account);
		MNotificationCenter.addListener(10021, seq, rsplistener);
		
		return seq;
	}
	
	public int reqLogin(String name, String password, FilterFactor ff,INotificationListener rsplistener)
	{
		// ff is handed to native code unchanged alongside the name and password; the listener is
		// then keyed on 10002 and the returned sequence number.
		int seq = reqLoginNative(mNativePtr,  name,  password, ff);
		MNotificationCenter.addListener(10002, seq, rsplistener);
		
		return seq;
	}
	
	public int reqModifyPassword(String oldPassword, String newPassword,INotificationListener rsplistener)
	{
		int seq =  reqModifyPasswordNative(mNativePtr,oldPassword,newPassword);
		MNotificationCenter.addListener(10003, seq, rsplistener);
		
		return seq;
	}
	
	public int reqCheckNameValid(String name, INotificationListener rsplistener)
	{
		// Logs the name at verbose level under the tag test before the request is sent.
		Log.v("test", "reqCheckNameValid"+name);
		
		int seq = reqCheckNameValidNative(mNativePtr, name);
		MNotificationCenter.addListener(10000, seq, rsplistener);
		
		return seq;
	}
	
	public int reqDeviceToken(String token, INotificationListener rsplistener)
	{
		int seq = reqDeviceTokenNative(mNativePtr, token);
		// Same request pattern as the others, keyed on 10009; the token string is passed through
		// without any processing.
		MNotificationCenter.addListener(10009, seq, rsplistener);
		
		return seq;
	}
	
	public String getAppSecret()
	{
		return getAppSecretNative(mNativePtr);
	}

}
