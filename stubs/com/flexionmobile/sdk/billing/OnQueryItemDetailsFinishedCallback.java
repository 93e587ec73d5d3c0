// Stand-in for the Flexion billing SDK: OnQueryItemDetailsFinishedCallback.
package com.flexionmobile.sdk.billing;

import java.util.Map;

public interface OnQueryItemDetailsFinishedCallback {
    void onSuccess(ItemType itemType, Map<String, Item> itemDetails);

    void onError(BillingError error);
}
