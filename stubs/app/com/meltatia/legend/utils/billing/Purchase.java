/*
 * Stand-in for in-app billing: one purchase the store recorded (see IabHelper).
 */
package com.meltatia.legend.utils.billing;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
