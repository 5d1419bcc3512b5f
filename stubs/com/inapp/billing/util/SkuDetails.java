// Stand-in for in-app billing product details: the product's price as the store shows it.
package com.inapp.billing.util;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
