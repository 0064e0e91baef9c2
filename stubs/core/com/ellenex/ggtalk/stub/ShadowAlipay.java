package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Alipay;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.stub.ShadowRechargeProduct.Product;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Stands in for the native core's Alipay (the handle is the user's): step one places an order,
 * step two checks it. Orders stay unpaid unless a test's own call (markPaid) says the buyer pays;
 * the check then credits a paid order once: its G-coins, and VIP (account type 2) for VIP days.
 */
@Implements(Alipay.class)
public class ShadowAlipay {
    private static final HashMap<String, Order> sOrders = new HashMap<String, Order>();
    private static final HashSet<UserRecord> sPaying = new HashSet<UserRecord>();
    /** Per user: the order placed last and whether the last check found it paid. */
    private static final HashMap<UserRecord, String> sTradeNo = new HashMap<UserRecord, String>();
    private static final HashMap<UserRecord, Integer> sResult = new HashMap<UserRecord, Integer>();

    static final class Order {
        final UserRecord user;
        final Product product;
        final int num;
        boolean credited;

        Order(UserRecord user, Product product, int num) {
            this.user = user;
            this.product = product;
            this.num = num;
        }
    }

    /** For a test: the buyer pays in Alipay; the orders placed so far and from now on are paid. */
    public static void markPaid(User buyer) {
        sPaying.add(Server.<UserRecord>of(buyer));
    }

    /** A paid order's credit: its G-coins, and VIP (account type 2) for VIP days. */
    static void credit(UserRecord buyer, Product product, int num) {
        buyer.gcoins += product.gcoins * num;
        if (product.vipDays > 0) {
            buyer.accountType = 2;
        }
    }

    @Implementation
    protected int reqAndroidPayOneNative(long thiz, int payType, String productName, int num) {
        UserRecord u = Server.get(thiz);
        String no = "GG" + (sOrders.size() + 1);
        sOrders.put(no, new Order(u, ShadowRechargeProduct.product(productName), num));
        sTradeNo.put(u, no);
        return Server.reply(20106, 0, 0);
    }

    /** Transaction result 1 paid, 0 not paid. */
    @Implementation
    protected int reqAndroidPayTwoNative(long thiz, String out_trade_no) {
        Order o = sOrders.get(out_trade_no);
        boolean paid = sPaying.contains(o.user);
        if (paid && !o.credited) {
            o.credited = true;
            credit(o.user, o.product, o.num);
        }
        sResult.put(Server.<UserRecord>get(thiz), paid ? 1 : 0);
        return Server.reply(20107, 0, 0);
    }

    @Implementation
    protected String getTransactionIdNative(long thiz) {
        String no = sTradeNo.get(Server.<UserRecord>get(thiz));
        return no == null ? "" : no;
    }

    @Implementation
    protected int getTransactionResultNative(long thiz) {
        Integer r = sResult.get(Server.<UserRecord>get(thiz));
        return r == null ? 0 : r;
    }
}
