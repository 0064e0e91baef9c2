package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.MNotificationCenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: its notification side needs no set-up; answers go through Server.answer. */
@Implements(MNotificationCenter.class)
public class ShadowMNotificationCenter {
    @Implementation
    protected void init() {
    }
}
