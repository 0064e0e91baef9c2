package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Wallet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native core's wallet: a user's G-coins and flowers, kept on UserRecord. */
@Implements(Wallet.class)
public class ShadowWallet {

    @Implementation
    protected int getGcoinsNative(long ptr) {
        return Server.<UserRecord>get(ptr).gcoins;
    }

    @Implementation
    protected int getFlowersNative(long ptr) {
        return Server.<UserRecord>get(ptr).flowers;
    }
}
