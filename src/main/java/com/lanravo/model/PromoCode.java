package com.lanravo.model;

import com.facebook.react.bridge.ReadableMap;

import java.io.Serializable;

/**
 * A promo code the user claimed in JS.
 */
public class PromoCode implements Serializable {
    public String code;
    public double amount;
    /** The balance it adds to, e.g. "cash" or "Z". */
    public String type;

    public static PromoCode createFromReadableMap(ReadableMap map) {
        PromoCode promo = new PromoCode();
        promo.code = map.getString("code");
        promo.amount = map.getDouble("amount");
        promo.type = map.getString("type");
        return promo;
    }
}
