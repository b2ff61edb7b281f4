package com.meltatia.legend.utils.billing;

/**
 * Test-only: records a purchase in the billing stand-in's store, or forgets them all.
 */
public final class Store {
    private Store() {
    }

    public static void buy(String sku) {
        IabHelper.ownedSkus.add(sku);
    }

    public static void reset() {
        IabHelper.ownedSkus.clear();
    }
}
