// Stand-in for Google Play Billing (com.android.billingclient 3.x): BillingFlowParams.
package com.android.billingclient.api;

public class BillingFlowParams {

    final SkuDetails skuDetails;
    final String accountId;
    final String profileId;

    private BillingFlowParams(Builder builder) {
        skuDetails = builder.skuDetails;
        accountId = builder.accountId;
        profileId = builder.profileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String accountId;
        private String profileId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        /** The subscription being replaced; this stand-in keeps no subscriptions to replace. */
        public Builder setOldSku(String oldSku, String purchaseToken) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
