package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests only: the subscriptions the billing stand-in's user holds from now on (none: unpaid again).
 * A purchase flow for one of these SKUs then completes with its purchase.
 */
public class TestPurchases {

    public static void set(String... subsSkus) {
        List<Purchase> purchases = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < subsSkus.length; i++) {
            purchases.add(new Purchase(subsSkus[i], "GPA.0000-0000-0000-" + (10000 + i),
                    "test-token-" + subsSkus[i] + "-" + now, now));
        }
        synchronized (BillingClient.class) {
            BillingClient.sTestPurchases = purchases;
        }
    }
}
