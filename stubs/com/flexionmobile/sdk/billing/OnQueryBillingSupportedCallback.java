// Stand-in for the Flexion billing SDK: OnQueryBillingSupportedCallback.
package com.flexionmobile.sdk.billing;

public interface OnQueryBillingSupportedCallback {
    void onSuccess(ItemType itemType);

    void onError(BillingError error);
}
