package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.LocationMsg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: a chat location (handle: its message's MessageRecord). */
@Implements(LocationMsg.class)
public class ShadowLocationMsg {
    @Implementation
    protected double getLatitudeNative(long nativePtr) {
        return Server.<MessageRecord>get(nativePtr).latitude;
    }

    @Implementation
    protected double getLongitudeNative(long nativePtr) {
        return Server.<MessageRecord>get(nativePtr).longitude;
    }
}
