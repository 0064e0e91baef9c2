/*
 * Wraps a native manager of users and exposes it through one lazily created shared instance.
 * Lookup methods receive native user handles and return a new User for each nonzero handle or null
 * for 0, so repeated lookups yield distinct User objects over the same native user.
 * RefreshCurUserInfo only registers a listener with MNotificationCenter and makes no native call.
 */
package com.ellenex.ggtalk.model;

import java.util.ArrayList;

public class UserManager {
	private long mNativePtr;
	private static UserManager m_shareInstance;
	private ArrayList<User> m_userList;

	public UserManager(long ptr) { this.mNativePtr = ptr; }
	
	/**
	 * The first call fetches the native instance address and wraps it, and later calls return that
	 * same wrapper; constructing UserManager directly bypasses this cache.
	 */
	public static UserManager shareInstance() {
	    if (m_shareInstance == null) {
	        m_shareInstance = new UserManager(shareInstanceNative());
	    }
	    
	    return m_shareInstance;
	}
	
	public User getCurrentLoginUser() {
		long id = getCurrentLoginUserNative(mNativePtr);
		
		return id != 0 ? new User(id) : null;
	}
	
	public GuysHall getGuysHall() {
	    // Unlike the user lookups, the handle is wrapped without a zero check, so a 0 handle still
	    // yields a GuysHall.
	    return new GuysHall(getGuysHallNative(mNativePtr));
	}
	
	public User addUser(String name) {
		long id = addUserNative(mNativePtr, name); 
		
		return id != 0 ? new User(id) : null;
	}
		
	public int removeUser(User user) {
		// Passes the User object itself, not its address, to native code and returns the native
		// int result.
		return removeUserNative(mNativePtr, user);
	}
	
	public User findUserWithUserid(long id) {
		// The parameter is overwritten with the native handle, so a zero result means no match and
		// yields null.
		id = findUserWithUseridNative(mNativePtr, id);
		
		return id != 0 ? new User(id) : null;
	}
	
	public User findUserWithAccountName(String name) {
	    long id = findUserWithAccountNameNative(mNativePtr, name);
	    
	    return id != 0 ? new User(id) : null;
	}
	
	public User userAtIndex(int index) {
		long id = userAtIndexNative(mNativePtr, index);
		
		return id != 0 ? new User(id) : null;
	}
	
	public ArrayList<User> allLocalUsers() {
	    return allLocalUsersNative(mNativePtr);
	}
	
	public User getFreshBeautyMan() {
	    long id = getFreshBeautyManNative(mNativePtr);
	    
	    return id != 0 ? new User(id) : null;
	}
	
	/**
	 * Makes no native call: the listener is registered under code 20019 with the fixed sequence
	 * 65500, which is returned.
	 */
	public int RefreshCurUserInfo(INotificationListener rspListener) {
	    int seq = 65500;
	    MNotificationCenter.addListener(20019, seq, rspListener);
	    return seq;
	}
	
	public long getBufferSize() {
	    return getBufferSizeNative(mNativePtr);
	}
	
	private static native long shareInstanceNative();
	
	private native long getCurrentLoginUserNative(long ptr);
	
	private native long getGuysHallNative(long ptr);
	
	private native long addUserNative(long ptr, String name);
	
	private native int removeUserNative(long ptr, User user);
	
	private native long findUserWithUseridNative(long ptr, long uid);
	
	private native long findUserWithAccountNameNative(long ptr, String name);
	
	private native long userAtIndexNative(long ptr, int index);
	
	private native ArrayList<User> allLocalUsersNative(long ptr);
	
	private native long getFreshBeautyManNative(long ptr);
	
	private native long getBufferSizeNative(long ptr);
}
