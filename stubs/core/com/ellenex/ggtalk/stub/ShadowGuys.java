package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Guys;
import com.ellenex.ggtalk.model.User;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: one user found by a search (handle: its UserRecord). */
@Implements(Guys.class)
public class ShadowGuys {
    @Implementation
    protected User getUserNative(long ptr) {
        return new User(ptr);
    }

    /** The head-photo index FindFragment shows; every account here has one head photo. */
    @Implementation
    protected int getIndexNative(long mNativePtr) {
        return 0;
    }
}
