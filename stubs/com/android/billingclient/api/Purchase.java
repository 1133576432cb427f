// Stand-in for Play Billing 1.x (com.android.billingclient:billing, not served): a subscription
// purchase, made only by the billing stand-in's test hook.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String mSku;
    private final String mOrderId;
    private final String mPurchaseToken;
    private final long mPurchaseTime;

    Purchase(String sku, String orderId, String purchaseToken, long purchaseTime) {
        mSku = sku;
        mOrderId = orderId;
        mPurchaseToken = purchaseToken;
        mPurchaseTime = purchaseTime;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchaseList;

        PurchasesResult(int responseCode, List<Purchase> purchaseList) {
            mResponseCode = responseCode;
            mPurchaseList = purchaseList;
        }

        @BillingClient.BillingResponse
        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }
}
