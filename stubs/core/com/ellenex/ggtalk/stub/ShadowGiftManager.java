package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.GiftManager;
import com.ellenex.ggtalk.model.LoginGift;
import com.ellenex.ggtalk.model.RechargeProduct;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** Stands in for the native core's gifts: login gifts, invitations and recharge products. */
@Implements(GiftManager.class)
public class ShadowGiftManager {
    /** {days in a row, G-coins}, from catalogue.txt. */
    private static final ArrayList<int[]> sLoginGifts = ints("logingift");

    private static ArrayList<int[]> ints(String kind) {
        ArrayList<int[]> rows = new ArrayList<int[]>();
        for (String[] f : ShadowFateManager.catalogue(kind)) {
            rows.add(new int[] {Integer.parseInt(f[0]), Integer.parseInt(f[1])});
        }
        return rows;
    }

    /** For the login: the G-coins for logging in days days in a row (past the list, its last day's). */
    public static int loginGift(int days) {
        int gift = 0;
        for (int[] g : sLoginGifts) {
            if (g[0] <= days) {
                gift = g[1];
            }
        }
        return gift;
    }

    @Implementation
    protected static long shareInstanceNative() {
        return Server.handle(sLoginGifts);
    }

    @Implementation
    protected long getInviteRegNative(long ptr) {
        return Server.handle(ShadowInviteReg.invite(UserRecord.current()));
    }

    @Implementation
    protected ArrayList<LoginGift> getLoginGiftListNative(long ptr) {
        ArrayList<LoginGift> list = new ArrayList<LoginGift>();
        for (int[] g : sLoginGifts) {
            list.add(new LoginGift(Server.handle(g)));
        }
        return list;
    }

    @Implementation
    protected ArrayList<RechargeProduct> getRechargeProductListNative(long ptr) {
        return ShadowRechargeProduct.list();
    }

    @Implementation
    protected int reqInviteRegNative(long ptr) {
        return Server.reply(10025, 0, 0);
    }
}
