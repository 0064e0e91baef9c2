/*
 * Wraps a native message store by handle. It fetches the chat message list, counts new messages,
 * marks messages read and destroys a snapshot image, each by passing the handle to native code. It
 * is Parcelable, and the parcel carries only the handle.
 */
package com.ellenex.ggtalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MessageManager  implements Parcelable{
	private long	mNativePtr = 0;	
	
	public MessageManager(long nativePtr)
	{
		this.mNativePtr =nativePtr;
	}
	
	public ArrayList<ChatMessage> getChatMessageList(){
		return getChatMessageListNative(mNativePtr);
	}
		
	private native ArrayList<ChatMessage> getChatMessageListNative(long nativePtr);
	private native int destroySnapImgNative(long nativePtr,ChatMessage msg);
	private native int getNewMessageAccountNative(long nativePtr);
	private native int ModifyMessageReadNative(long nativePtr);
		
	public int destroySnapImg(ChatMessage msg){
		return destroySnapImgNative(mNativePtr,msg);
	}
	
	public int getNewMessageAccount(){
		return getNewMessageAccountNative(mNativePtr);
	}
	
	public int ModifyMessageRead(){
		return ModifyMessageReadNative(mNativePtr);
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the handle is written, so CREATOR rebuilds a wrapper around the same native object;
		// its data is not copied into the parcel.
		dest.writeLong(mNativePtr);
	}
	
    public static final Parcelable.Creator<MessageManager> CREATOR = new Parcelable.Creator<MessageManager>() {
        public MessageManager createFromParcel(Parcel source) {
        	MessageManager msg = new MessageManager(source.readLong());
            return msg;
        }

        public MessageManager[] newArray(int size) {
            return new MessageManager[size];
        }
    };
    
	
}
