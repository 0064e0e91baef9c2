package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Model;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: start-up and network changes (Model's System.loadLibrary calls are no-ops once shadowed). */
@Implements(Model.class)
public class ShadowModel {
    /** A new app process: the core has loaded no topic lists yet. */
    @Implementation
    protected static int initNative() {
        ShadowTopicManager.forgetLoaded();
        return 0;
    }

    /** The in-memory server is always reachable, so a network change changes nothing. */
    @Implementation
    protected static int notifyNetWorkChangeNative(int networkType, boolean isAvaliable, int ISP) {
        return 0;
    }
}
