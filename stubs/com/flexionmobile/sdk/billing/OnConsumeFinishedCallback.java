// Stand-in for the Flexion billing SDK: OnConsumeFinishedCallback.
package com.flexionmobile.sdk.billing;

public interface OnConsumeFinishedCallback {
    void onSuccess();

    void onError(BillingError error);
}
