package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.RechargeProduct;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/** Stands in for the native core's recharge product (catalogue.txt): G-coins or VIP days for RMB. */
@Implements(RechargeProduct.class)
public class ShadowRechargeProduct {
    static final ArrayList<Product> sProducts = new ArrayList<Product>();

    static {
        for (String[] f : ShadowFateManager.catalogue("product")) {
            sProducts.add(new Product(f));
        }
    }

    static final class Product {
        final String name;
        final int rmb, gcoins, vipDays;

        Product(String[] f) {
            name = f[0];
            rmb = Integer.parseInt(f[1]);
            gcoins = Integer.parseInt(f[2]);
            vipDays = Integer.parseInt(f[3]);
        }
    }

    static Product product(String name) {
        for (Product p : sProducts) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** The products, through RechargeProduct's private constructor. */
    static ArrayList<RechargeProduct> list() {
        ArrayList<RechargeProduct> list = new ArrayList<RechargeProduct>();
        try {
            Constructor<RechargeProduct> c = RechargeProduct.class.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            for (Product p : sProducts) {
                list.add(c.newInstance(Server.handle(p)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    @Implementation
    protected int getSpendRmbNative(long nativePtr) {
        return Server.<Product>get(nativePtr).rmb;
    }

    @Implementation
    protected String getProductNameNative(long nativePtr) {
        return Server.<Product>get(nativePtr).name;
    }
}
