// Stand-in for Play Billing 1.x (com.android.billingclient:billing, not served).
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    private String mSku;
    private String mSkuType;
    private ArrayList<String> mOldSkus;

    public String getSku() {
        return mSku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            mParams.mSkuType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            mParams.mOldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
