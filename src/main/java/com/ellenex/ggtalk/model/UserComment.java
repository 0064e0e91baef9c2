/*
 * Read-only wrapper over a native comment object: each getter passes mNativePtr to a native method
 * and returns the result unchanged.
 */
package com.ellenex.ggtalk.model;

public class UserComment {
    private long mNativePtr;
	
	public UserComment(long nativePtr) { mNativePtr = nativePtr; }
	
    public int getIsCommit() {
        return getIsCommitNative(mNativePtr);
    }
    
    public String getCommitUrl() {
        return getCommitUrlNative(mNativePtr);
    }
    
    private native int getIsCommitNative(long ptr);
    
    private native String getCommitUrlNative(long ptr);
}
