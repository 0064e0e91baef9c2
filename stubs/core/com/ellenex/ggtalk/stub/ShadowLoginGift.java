package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.LoginGift;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native core's login gift: the G-coins for a login on the n-th day in a row. */
@Implements(LoginGift.class)
public class ShadowLoginGift {

    private int[] g(long ptr) {
        return Server.get(ptr);
    }

    @Implementation
    protected int getLoginDaysNative(long nativePtr) {
        return g(nativePtr)[0];
    }

    @Implementation
    protected int getLoginGiftNative(long nativePtr) {
        return g(nativePtr)[1];
    }
}
