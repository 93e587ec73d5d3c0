// Stand-in for the Flexion billing SDK: BillingError.
package com.flexionmobile.sdk.billing;

public class BillingError {

    public enum ResponseType {
        ITEM_ALREADY_OWNED,
        ITEM_NOT_OWNED
    }

    private final ResponseType responseType;
    private final String description;

    BillingError(ResponseType responseType, String description) {
        this.responseType = responseType;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public ResponseType getResponseType() {
        return responseType;
    }
}
