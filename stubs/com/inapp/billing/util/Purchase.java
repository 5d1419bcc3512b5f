// Stand-in for an in-app billing purchase: the product (sku) that was paid for.
package com.inapp.billing.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
