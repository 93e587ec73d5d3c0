/*
 * Identifies one saved account by its type and user id and gives three forms of that pair: a
 * SharedPreferences key string, a small JSON object, and value equality for use in sets and maps.
 * toJson and fromJson round-trip the pair. On failure they log and return an empty string or null
 * instead of throwing.
 */
package com.fennolor.sdk.util;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 已保存账号的key：账号类型和userid
 */
public class AccountKey implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = AccountKey.class.getSimpleName();
    private static final String TypeTag = "accounttype";
    private static final String UserIdTag = "userid";

    private final int accountType;
    private final String userId;

    public AccountKey(int accountType, String userId) {
        this.accountType = accountType;
        this.userId = userId;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 账号信息在SharedPreferences中的key
     */
    public String getKeyString() {
        // For type 1 and user id abc this gives _ACCOUNT_1_abc; a null user id becomes the text
        // null.
        return "_ACCOUNT_" + accountType + "_" + userId;
    }

    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put(TypeTag, accountType);
            object.put(UserIdTag, userId);
            return object.toString();
        } catch (Exception e) {
            LogUtil.LogE(TAG + " toJson error!", e);
            return "";
        }
    }

    /**
     * @return 解析失败返回null
     */
    public static AccountKey fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // getInt and getString throw when a field is missing or of the wrong kind, which lands
            // in the catch and yields null.
            return new AccountKey(object.getInt(TypeTag), object.getString(UserIdTag));
        } catch (Exception e) {
            LogUtil.LogE(TAG + " fromJson error!", e);
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountKey)) {
            return false;
        }
        AccountKey other = (AccountKey) obj;
        // Two null user ids compare equal, which matches hashCode mapping null to 0, so equal keys
        // always share a hash.
        return accountType == other.accountType
                && (userId == null ? other.userId == null : userId.equals(other.userId));
    }

    @Override
    public int hashCode() {
        return 31 * accountType + (userId == null ? 0 : userId.hashCode());
    }
}
