// Stand-in for the Flexion billing SDK: Purchase.
package com.flexionmobile.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    final String itemId;
    final ItemType itemType;
    private final String orderId;
    private final String token;
    private final String developerPayload;
    private final String signature;

    Purchase(String itemId, ItemType itemType, String orderId, String token, String developerPayload, String signature) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.orderId = orderId;
        this.token = token;
        this.developerPayload = developerPayload;
        this.signature = signature;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSignature() {
        return signature;
    }

    public String toJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("itemId", itemId).put("itemType", itemType.name())
                    .put("token", token).put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
