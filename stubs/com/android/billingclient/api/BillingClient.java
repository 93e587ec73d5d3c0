// Stand-in for Google Play Billing (com.android.billingclient 3.x): BillingClient, connected to no store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BillingClient {

    /** Only tests set this: while false every purchase flow ends unpaid (USER_CANCELED). */
    public static boolean testPaid = false;

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike Play Billing, builds without enablePendingPurchases() or a listener instead of
         * throwing.
         */
        public BillingClient build() {
            return new BillingClient(context.getPackageName(), listener);
        }
    }

    private static int purchaseCount = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener listener;
    /** Purchases made and not consumed yet, by purchase token. */
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    /**
     * No call here checks ready, unlike Play Billing, which answers SERVICE_DISCONNECTED before a
     * connection is set up.
     */
    private boolean ready = false;

    private BillingClient(String packageName, PurchasesUpdatedListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK on the main thread, and this stub never calls
     * onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            // No catalogue: the price is worked out from the product id, 0.99 to 49.99 USD.
            long micros = ((sku.hashCode() & 0x7fffffff) % 50 + 1) * 1000000L - 10000L;
            list.add(new SkuDetails(sku, params.type, String.format(Locale.US, "$%.2f", micros / 1000000.0)));
        }
        handler.post(new Runnable() {
            public void run() {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
            }
        });
    }

    /**
     * Lists only this client's unconsumed purchases, not those Play holds for the signed-in
     * account.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (purchase.type.equals(skuType)) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(list);
    }

    /**
     * Answers OK for any feature, where Play Billing reports what the device's store supports.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Shows no purchase screen and ignores the activity; the outcome reaches the listener on the
     * main thread.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        if (!testPaid) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
            purchases = null;
        } else if (ownedSku(params.skuDetails.getSku())) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            purchases = null;
        } else {
            Purchase purchase = newPurchase(params);
            owned.put(purchase.getPurchaseToken(), purchase);
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(purchase);
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        final BillingResult result = owned.remove(token) != null ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        handler.post(new Runnable() {
            public void run() {
                consumeListener.onConsumeResponse(result, token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        final BillingResult result = owned.containsKey(params.purchaseToken) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        handler.post(new Runnable() {
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private boolean ownedSku(String sku) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** A paid purchase of the flow: its sku and ids, with a token, order id and signature made from them. */
    private Purchase newPurchase(BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        String seed = sku + "|" + params.accountId + "|" + params.profileId + "|" + (++purchaseCount);
        String token = hash(seed).replace('+', '-').replace('/', '_').replace("=", "");
        String orderId = "GPA." + (hash("order|" + seed).hashCode() & 0x7fffffff) + "-" + purchaseCount;
        String originalJson = new JSONObject(Map.of("orderId", orderId, "packageName", packageName, "productId", sku,
                "purchaseState", Purchase.PurchaseState.PURCHASED, "purchaseToken", token,
                "obfuscatedAccountId", params.accountId, "obfuscatedProfileId", params.profileId)).toString();
        return new Purchase(sku, params.skuDetails.getType(), token, originalJson, hash(packageName + originalJson),
                new AccountIdentifiers(params.accountId, params.profileId));
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
