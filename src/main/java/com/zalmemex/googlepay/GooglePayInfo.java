/*
 * Holds a product ID, an account ID and a profile ID, plus a message text and code, and converts
 * them to and from a flat JSON object. fromJson reads only the three IDs into a new instance.
 * toJson writes all five fields. The message getters turn null into an empty string, so toJson and
 * toString never show null for those two.
 */
package com.zalmemex.googlepay;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class GooglePayInfo implements Serializable {
    private String productId;//产品ID
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;

    /**
     * Neither constructor nor fromJson sets these; only their setters do.
     */
    private String msgInfo;
    private String msgCode;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public void setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    /**
     * An unset message comes back as "", not null.
     */
    public String getMsgInfo() {
        return msgInfo != null ? msgInfo : "";
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getMsgCode() {
        return msgCode != null ? msgCode : "";
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public GooglePayInfo() {
    }

    public GooglePayInfo(String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.setProductId(productId);
        this.setObfuscatedAccountId(obfuscatedAccountId);
        this.setObfuscatedProfileId(obfuscatedProfileId);
    }

    /**
     * Ignores this object's own fields and returns a new instance. It returns null for an empty or
     * null string, a missing key, or malformed JSON, because getString throws and the catch
     * returns null.
     */
    public GooglePayInfo fromJson(String jsonParams) {
        if (TextUtils.isEmpty(jsonParams))
            return null;
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            String productId = jsonObject.getString("productId");
            String obfuscatedAccountId = jsonObject.getString("obfuscatedAccountId");
            String obfuscatedProfileId = jsonObject.getString("obfuscatedProfileId");
            if ((productId == null || TextUtils.isEmpty(productId)) && (obfuscatedAccountId == null || TextUtils.isEmpty(obfuscatedAccountId)) && (obfuscatedProfileId == null || TextUtils.isEmpty(obfuscatedProfileId))) {
                Log.e("GooglePayInfo", "create fromJson string error! params error!");
                return null;
            }
            return new GooglePayInfo(productId, obfuscatedAccountId, obfuscatedProfileId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GooglePayInfo", "create fromJson string error!");
            return null;
        }
    }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Android's JSONObject.put drops the key when the value is null, so an unset ID is
            // left out of the output. msgInfo and msgCode always appear.
            jsonObject.put("productId", this.getProductId());
            jsonObject.put("obfuscatedAccountId", this.getObfuscatedAccountId());
            jsonObject.put("obfuscatedProfileId", this.getObfuscatedProfileId());
            jsonObject.put("msgInfo", this.getMsgInfo());
            jsonObject.put("msgCode", this.getMsgCode());

            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GooglePayInfo", "create fromJson string error!");
            return null;
        }
    }

    @Override
    public String toString() {
        return "GooglePayInfo[" +
                "productId=" + this.getProductId() + "," +
                "obfuscatedAccountId=" + this.getObfuscatedAccountId() + "," +
                "obfuscatedProfileId=" + this.getObfuscatedProfileId() + "," +
                "msgInfo=" + this.getMsgInfo() + "," +
                "msgCode=" + this.getMsgCode() +
                "']";
    }
}
