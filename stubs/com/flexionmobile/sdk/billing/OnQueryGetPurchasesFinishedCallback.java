// Stand-in for the Flexion billing SDK: OnQueryGetPurchasesFinishedCallback.
package com.flexionmobile.sdk.billing;

import java.util.Map;

public interface OnQueryGetPurchasesFinishedCallback {
    void onSuccess(ItemType itemType, Map<String, Purchase> purchases);

    void onError(BillingError error);
}
