/*
 * Stand-in for in-app billing: what the store says the user owns (see IabHelper).
 */
package com.meltatia.legend.utils.billing;

import java.util.Set;

public class Inventory {
    private final Set<String> ownedSkus;

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
