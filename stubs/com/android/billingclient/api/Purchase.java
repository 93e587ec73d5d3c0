// Stand-in for Google Play Billing (com.android.billingclient 3.x): Purchase.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String sku;
    final String type;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String sku, String type, String purchaseToken, String originalJson, String signature, AccountIdentifiers accountIdentifiers) {
        this.sku = sku;
        this.type = type;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
        this.accountIdentifiers = accountIdentifiers;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        // Always PURCHASED in this stub, whatever the purchase, unlike Play Billing, which reads
        // the state from the purchase JSON and can report PENDING.
        return PurchaseState.PURCHASED;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
