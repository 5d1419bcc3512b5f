// Stand-in for the in-app billing inventory: the paid purchases and the product prices a query found.
package com.inapp.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<>();
    final Map<String, SkuDetails> skuDetails = new HashMap<>();

    Inventory() {
    }

    /** The details of a product, or null when the query found none for it. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /** The paid, not yet consumed purchase of a product, or null when there is none. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
