// Stand-in for the Flexion billing SDK: the billing service, answering from the ids it is asked about.
package com.flexionmobile.sdk.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.flexionmobile.sdk.Flexion;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FlexionBillingServiceAsync {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String packageName;
    /** Purchases made and not consumed yet, by item id. */
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private int purchaseCount = 0;

    public FlexionBillingServiceAsync(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Answers onSuccess for every item type and never calls onError, where a real store could
     * report billing as unsupported.
     */
    public void isBillingSupported(final ItemType itemType, final OnQueryBillingSupportedCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.onSuccess(itemType);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String itemId, ItemType itemType, String developerPayload,
                                   final OnPurchaseFinishedCallback callback) {
        if (!Flexion.testPaid) {
            handler.post(new Runnable() {
                public void run() {
                    callback.onUserCanceled();
                }
            });
            return;
        }
        if (owned.containsKey(itemId)) {
            handler.post(new Runnable() {
                public void run() {
                    callback.onError(new BillingError(BillingError.ResponseType.ITEM_ALREADY_OWNED, "Item already owned: " + itemId));
                }
            });
            return;
        }
        String seed = packageName + "|" + itemId + "|" + developerPayload + "|" + (++purchaseCount);
        String token = UUID.nameUUIDFromBytes(seed.getBytes()).toString();
        String orderId = "FX." + UUID.nameUUIDFromBytes(("order|" + seed).getBytes()).toString().substring(0, 18);
        final Purchase purchase = new Purchase(itemId, itemType, orderId, token, developerPayload,
                UUID.nameUUIDFromBytes(("sign|" + token).getBytes()).toString().replace("-", ""));
        owned.put(itemId, purchase);
        handler.post(new Runnable() {
            public void run() {
                callback.onSuccess(purchase);
            }
        });
    }

    /** An empty id list asks for every owned purchase of the type. */
    public void getPurchases(final ItemType itemType, List<String> itemIds, final OnQueryGetPurchasesFinishedCallback callback) {
        final Map<String, Purchase> purchases = new LinkedHashMap<>();
        for (Purchase purchase : owned.values()) {
            if (purchase.itemType == itemType && (itemIds.isEmpty() || itemIds.contains(purchase.itemId))) {
                purchases.put(purchase.itemId, purchase);
            }
        }
        handler.post(new Runnable() {
            public void run() {
                callback.onSuccess(itemType, purchases);
            }
        });
    }

    public void consumePurchase(final String purchaseToken, final OnConsumeFinishedCallback callback) {
        Purchase found = null;
        for (Purchase purchase : owned.values()) {
            if (purchase.getToken().equals(purchaseToken)) {
                found = purchase;
            }
        }
        final boolean consumed = found != null && owned.remove(found.itemId) != null;
        handler.post(new Runnable() {
            public void run() {
                if (consumed) {
                    callback.onSuccess();
                } else {
                    callback.onError(new BillingError(BillingError.ResponseType.ITEM_NOT_OWNED, "No purchase with token " + purchaseToken));
                }
            }
        });
    }

    /**
     * Invents an entry for every id it is given rather than reading a store catalogue, so an
     * unknown id still comes back with a price, and its title and description are the id itself.
     */
    public void getItemDetails(final ItemType itemType, List<String> itemIds, final OnQueryItemDetailsFinishedCallback callback) {
        final Map<String, Item> items = new LinkedHashMap<>();
        for (String id : itemIds) {
            // No catalogue: the price is worked out from the item id, 0.99 to 49.99 EUR.
            long micros = ((id.hashCode() & 0x7fffffff) % 50 + 1) * 1000000L - 10000L;
            items.put(id, new Item(id, id, id, String.format(Locale.US, "\u20ac%.2f", micros / 1000000.0), "EUR", micros, itemType));
        }
        handler.post(new Runnable() {
            public void run() {
                callback.onSuccess(itemType, items);
            }
        });
    }
}
