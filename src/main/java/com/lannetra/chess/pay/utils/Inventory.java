package com.lannetra.chess.pay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, as the inventory query found them.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** The purchase of this sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
