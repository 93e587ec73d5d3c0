/*
 * Keeps up to ten saved login accounts, plus a signature, its expiry and free-form values, in one
 * SharedPreferences store shared by every instance. Each account's fields are stored as a JSON
 * object under the key string of its AccountKey. A JSON array under "_PLATFORM_ORDER" lists those
 * keys with the most recently saved or promoted account first. Every read and write goes through
 * getAccountList and getAccountMap, so index 0 of that list is the current account and the first
 * guest-type key in it is the guest account.
 */
package com.fennolor.sdk.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountSaveInfo {
    private static final String TAG = AccountSaveInfo.class.getSimpleName();
    /**
     * Static, so each new instance or reSetSharedPreferences call changes the store for all
     * instances; it must be set before any other method runs.
     */
    private static SharedPreferences mAccountInfo;
    private static final String OrderKey = "_PLATFORM_ORDER";

    public static final String SaveSignatureKey = "SIGNATURE";
    public static final String SaveSignLifeKey = "SIGN_LIFE";

    /**
     * Held only in memory and shared by all instances; nothing here writes it to the preferences.
     */
    private static boolean mIsLogined = false;

    public AccountSaveInfo(SharedPreferences sp){mAccountInfo = sp;}

    /**
     * 重新设置保存账号信息的SharedPreferences
     */
    public void reSetSharedPreferences(SharedPreferences sp)
    {
        mAccountInfo = sp;
    }

    /**
     * @param isLogined true登陆，false未登陆
     */
    public void setIsLogined(boolean isLogined) {
        mIsLogined = isLogined;
    }

    /**
     * @return 是否登陆返回
     */
    public boolean isLogined() {
        return mIsLogined;
    }

    /**
     * 通过accountType和userId获取用户信息
     * @param accountType 账号类型
     * @param userId 用户ID
     * @return
     */
    public Map<String, String> getAccountInfo(int accountType, String userId) {
        AccountKey key = new AccountKey(accountType, userId);
        return getAccountMap(key);
    }

    /**
     * 从SharedPreferences根据AccountKey取得具体的Account信息
     * @param accountKey key为AccountType和userid
     * @return key为参数名，value为参数值的账号信息
     */
    public Map<String, String> getAccountMap(AccountKey accountKey) {
        Map<String, String> map = new HashMap<String, String>();
        // Returns a new, possibly empty map, never null, so callers can call get on the result
        // directly.
        if (accountKey == null || accountKey.getUserId() == null) {
            LogUtil.LogE(TAG + "getAccountType accountKey or userId is null !");
            return map;
        }

        String content = mAccountInfo.getString(accountKey.getKeyString(), "");
        if (content == null || content.equals("")) {
            LogUtil.LogE(TAG + "getAccountType accountType is empty !");
            return map;
        }

        map.putAll(JSONUtil.getStringMap(content));

        return map;
    }

    /**
     * 是否是游客账号
     */
    public boolean checkGuestUser(String userid) {
        if (userid == null || "".equals(userid)) {
            LogUtil.LogE(TAG + "userName is null !");
            return false;
        }

        //从SharedPreferences取得accountkey
        AccountKey guestAccountKey = getGuestAccount();
        // Only the first guest-type key in the order list is checked, so an older guest entry
        // further down is never compared.
        if (guestAccountKey == null) {
            LogUtil.LogE(TAG + "guestAccountKey is null !");
            return false;
        }
        //根据accountkey在SharedPreferences中获取具体的account信息
        Map<String, String> map = getAccountMap(guestAccountKey);
        if (map == null) {
            LogUtil.LogE(TAG + "map is null !");
            return false;
        }

        // A missing "userid" entry gives null, and equals then returns false.
        return userid.equals(map.get("userid"));
    }

    /**
     * 把accountkey列表转为json字符串
     * @param keyList
     * @return 按keyList顺序排列的json字符串
     */
    private String getJsonString(List<AccountKey> keyList) {
        List<String> result = new ArrayList<String>();
        // An empty or null list still gives a valid empty JSON array, so the order key is never
        // written as an empty string.
        if (keyList == null || keyList.isEmpty()) {
            return JSONUtil.toJsonString(result);
        }
        for (AccountKey key : keyList) {
            result.add(key.toJson());
        }
        return JSONUtil.toJsonString(result);
    }

    /**
     * 把已保存的accountkey移到列表首位
     * @param key
     * @return
     */
    public boolean pollFirst(AccountKey key) {
        if (key == null) {
            return false;
        }
        List<AccountKey> keyList = getAccountList();
        // List.contains and remove match by AccountKey equality, so an equal but separate key
        // object is moved too; only the order changes and the stored account data stays as it was.
        if (keyList != null && keyList.contains(key)) {
            keyList.remove(key);
            keyList.add(0, key);
            Editor editor = mAccountInfo.edit();
            editor.putString(OrderKey, getJsonString(keyList));
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    private static final int Max_Count = 10;

    /**
     * 保存用户信息
     * @param accountType
     *            账号类型
     * @param map
     *            账号信息
     *
     * @return 是否保持成功
     */
    public boolean saveAccountInfo(int accountType, Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            LogUtil.LogE(TAG + "saveAccountInfo map is error !");
            return false;
        }

        // Negative account types are rejected, while zero and any positive value are accepted.
        if (accountType < 0) {
            LogUtil.LogE(TAG + "saveAccountTypeInfo accountType is error !");
            return false;
        }

        String userId = map.get("userid");
        if (StringUtil.isEmpty(userId)) {
            LogUtil.LogE(TAG + "saveAccountInfo userId error !");
            return false;
        }

        //更改顺序,把原来已经存在的保存用户信息删除
        AccountKey key = new AccountKey(accountType, userId);//根据AccountKey保存用户信息，usertype,userid
        List<AccountKey> keyList = getAccountList();
        // Removing before inserting at index 0 keeps each key in the list once; re-saving an
        // existing account only moves it to the front, so the size stays the same.
        keyList.remove(key);
        keyList.add(0, key);

        //保存
        Editor editor = mAccountInfo.edit();

        //超过Max_Count时删除最早的账号信息
        if (keyList.size() > Max_Count) {
            AccountKey removeKey = keyList.get(Max_Count);
            editor.remove(removeKey.getKeyString());
            keyList.remove(removeKey);
        }

        // Eviction, the account data and the new order are queued on one editor, so a single
        // commit writes them together.
        editor.putString(key.getKeyString(), JSONUtil.toJsonString(map));
        editor.putString(OrderKey, getJsonString(keyList));
        editor.commit();

        return true;
    }

    /**
     * 删除账号信息
     * @param key
     * @return 是否成功
     */
    public boolean removeAccountType(AccountKey key) {
        if (key == null) {
            LogUtil.LogE(TAG + "removeAccountType accountKey is null !");
            return false;
        }

        List<AccountKey> keyList = getAccountList();
        // Returns true even when the key was not saved; in that case the rewrite leaves the same
        // order list.
        keyList.remove(key);

        Editor editor = mAccountInfo.edit();
        editor.remove(key.getKeyString());

        editor.putString(OrderKey, getJsonString(keyList));
        editor.commit();

        return true;
    }

    /**
     * 从SharedPreferences中获取做有保存的accountkey
     */
    public List<AccountKey> getAccountList() {
        List<AccountKey> result = new ArrayList<AccountKey>();
        // When nothing is stored, an empty list is returned, so callers such as saveAccountInfo
        // can change it without a null check.
        String orderString = mAccountInfo.getString(OrderKey, "");

        if (orderString == null || orderString.equals("")) {
            LogUtil.LogE(TAG + "getAccountList orderString is empty !");
            return result;
        }

        List<String> orderList = JSONUtil.getStringList(orderString);
        for (String json : orderList) {
            AccountKey key = AccountKey.fromJson(json);
            // Entries that AccountKey.fromJson cannot turn into a key are skipped, so a damaged
            // entry is dropped from the order the next time it is written.
            if (key != null) {
                result.add(key);
            }
        }

        return result;

    }

    /**
     * 获取游客账号
     */
    public AccountKey getGuestAccount() {
        List<AccountKey> keyList = getAccountList();
        if (keyList == null || keyList.isEmpty()) {
            return null;
        }

        for (AccountKey key : keyList) {
            if (AccountType.isGuestUser(key.getAccountType())) {
                return key;
            }
        }

        return null;
    }

    /**
     * 获取当前账号
     */
    public AccountKey getCurAccount() {
        List<AccountKey> keyList = getAccountList();
        if (keyList == null || keyList.isEmpty()) {
            return null;
        }

        // The first key is the most recently saved or promoted account.
        return keyList.get(0);
    }

    /**
     * 把MAP变成JSONOBJECT.toString
     *
     * @param map
     *            entity
     * @return json字符串
     */
    public String getAccountInfoStr(Map<String, String> map) {
        // An empty or null argument falls back to the current account's stored map.
        if (map == null || map.isEmpty()) {
            //获取当前账户信息
            map = getAccountMap(getCurAccount());
        }
        if (map == null || map.isEmpty()) {
            LogUtil.LogE(TAG + "getSession platform is null !");
            return "";
        }
        try {
            Map<String, String> userinfoMap = new HashMap<String, String>();
            // Only this fixed set of fields is copied; other stored fields, such as "realname",
            // are left out of the result.
            if (map.containsKey("uni_userid")) {
                userinfoMap
                        .put("uni_userid", StringUtil.formatString(map.get("uni_userid")));
            }
            if (map.containsKey("userid")) {
                userinfoMap.put("userid", StringUtil.formatString(map.get("userid")));
            }
            if (map.containsKey("usertype")) {
                userinfoMap.put("usertype", StringUtil.formatString(map.get("usertype")));
            }
            if (map.containsKey("token")) {
                userinfoMap.put("token", StringUtil.formatString(map.get("token")));
            }
            if (map.containsKey("deviceId")) {
                userinfoMap.put("deviceId", StringUtil.formatString(map.get("deviceId")));
            }
            if (map.containsKey("username")) {
                userinfoMap.put("username", StringUtil.formatString(map.get("username")));
            }
            if (map.containsKey("nickname")) {
                userinfoMap.put("nickname", StringUtil.formatString(map.get("nickname")));
            }
            if (map.containsKey("showtype")) {
                userinfoMap.put("showtype", StringUtil.formatString(map.get("showtype")));
            }
            if (map.containsKey("showname")) {
                userinfoMap.put("showname", StringUtil.formatString(map.get("showname")));
            }
            if (map.containsKey("cellphone")) {
                userinfoMap
                        .put("cellphone", StringUtil.formatString(map.get("cellphone")));
            }
            if (map.containsKey("last_logintime")) {
                userinfoMap
                        .put("last_logintime", StringUtil.formatString(map.get("last_logintime")));
            }
            if (map.containsKey("userData")) {
                userinfoMap.put("userData", StringUtil.formatString(map.get("userData")));
            }
            // The output nests the field map as a JSON string under "accountinfo", beside
            // "accountype" taken from the raw "usertype" value.
            Map<String, String> accountMap = new HashMap<String, String>();
            accountMap.put("accountinfo", JSONUtil.toJsonString(userinfoMap));
            accountMap.put("accountype", map.get("usertype"));
            return JSONUtil.toJsonString(accountMap);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getAccountInfoStr get account info data error!");
        }
        return "";
    }

    /**
     * 获取用户昵称
     *
     * @param key
     * @return String
     */
    public String getNickname(AccountKey key) {
        if (key == null) {
            return "";
        }
        // Reads the "username" field.
        return StringUtil.formatString(getAccountMap(key).get("username"));
    }

    /**
     * 获取用户名
     *
     * @param key
     * @return String
     */
    public String getShowName(AccountKey key) {
        if (key == null) {
            return "";
        }
        Map<String, String> map = getAccountMap(key);
        String result = StringUtil.formatString(map.get("showname"));
        // Falls back to "username" when "showname" is missing or blank.
        if (result == null || result.equals("")) {
            result = StringUtil.formatString(map.get("username"));
        }
        return result;
    }

    /**
     * 获取姓名显示方式
     *
     * @param key
     * @return int
     */
    public int getShowType(AccountKey key) {
        if (key == null) {
            return 0;
        }

        int showType = 0;
        String showTypeStr = StringUtil.formatString(getAccountMap(key)
                .get("showtype"));
        // A missing or non-numeric "showtype" gives 0.
        if (showTypeStr == null || showTypeStr.isEmpty()) {
            return showType;
        }

        try {
            showType = Integer.parseInt(showTypeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return showType;
    }

    /**
     * 获取游戏内带保护玩家实名的 用户名
     *
     * @param key
     * @return String
     */
    public String getBaseName(AccountKey key) {
        if (key == null) {
            return "";
        }
        return StringUtil.formatString(getAccountMap(key).get("realname"));
    }

    /**
     * 获取token
     *
     * @param key
     * @return String
     */
    public String getSaveToken(AccountKey key) {
        if (key == null) {
            return "";
        }
        return StringUtil.formatString(getAccountMap(key).get("token"));
    }

    /**
     * 获取游客账号的token
     */
    public String getGuestToken() {
        List<AccountKey> keyList = getAccountList();

        // Like getGuestAccount, stops at the first guest-type key in order, so only the most
        // recent guest's token is returned.
        for (AccountKey key : keyList) {
            if (AccountType.isGuestUser(key.getAccountType())) {
                return StringUtil.formatString(getAccountMap(key).get("token"));
            }
        }
        return "";
    }

    /**
     * 获取指定accountkey的token
     */
    public String getToken(AccountKey accountKey) {

        // Unlike getSaveToken, this does not pass the value through formatString and gives null
        // when no token is stored.
        return getAccountMap(accountKey).get("token");
    }
    /**
     * 获取签名
     *
     * @return String
     */
    public String getSaveSignature() {
        String result = mAccountInfo.getString(SaveSignatureKey, "");

        if (result == null || result.equals("")) {
            LogUtil.LogE(TAG + "saveSignature is empty !");
            return "";
        }

        return result;
    }

    /**
     * 获取签名有效期
     *
     * @return String
     */
    public String getSaveSignLife() {
        String result = mAccountInfo.getString(SaveSignLifeKey, "");
        if (result == null || result.equals("")) {
            LogUtil.LogE(TAG + "saveLife is empty !");
            return "";
        }
        // The stored value is an absolute expiry in seconds since the epoch, written by
        // SaveSignLife. Example: saving "3600" at second 1000 stores "4600", and this returns
        // "4600" until the clock passes 4600 and "" after that.
        long currentTime = new Date(System.currentTimeMillis()).getTime() / 1000;
        if(Integer.parseInt(result) < currentTime)
        {
            LogUtil.LogE(TAG + "timeout request for new signature!");
            return "";
        }
        return result;
    }

    /**
     * 保存签名
     *
     * @param signature
     *            签名
     */
    public void SaveSignature(String signature) {
        if (signature == null || signature.equals("")) {
            LogUtil.LogE(TAG + " signature is empty !");
        }

        Editor editor = mAccountInfo.edit();
        editor.remove(SaveSignatureKey);

        editor.putString(SaveSignatureKey, signature);
        editor.commit();
    }

    /**
     * 保存签名有效期
     *
     * @param life
     *            签名有效期
     */
    public void SaveSignLife(String life) {
        if (life == null || life.equals("")) {
            LogUtil.LogE(TAG + " signature is empty !");
            return;
        }
        long currentTime = new Date(System.currentTimeMillis()).getTime() / 1000;
        // The given lifetime in seconds is turned into an absolute expiry by adding the current
        // time in seconds.
        long signLifeTime = currentTime + Integer.parseInt(life);

        Editor editor = mAccountInfo.edit();
        editor.remove(SaveSignLifeKey);

        editor.putString(SaveSignLifeKey, String.valueOf(signLifeTime));
        editor.commit();
    }

    /**
     * 通过key获取保存的数据
     *
     * @param key
     *            保存的key
     *
     * @return 获取的数据
     */
    public String getLocalSaveInfo(String key) {
        if (key == null || key.equals("")) {
            LogUtil.LogE(TAG + " saveKey is empty !");
            return "";
        }

        String result = mAccountInfo.getString(key, "");
        if (result == null || result.equals("")) {
            LogUtil.LogE(TAG + " saveInfo is empty !");
            return "";
        }

        return result;
    }

    /**
     * 保存key保存对应数据
     *
     * @param key
     *            保存key
     * @param saveInfo
     *            保存数据
     */
    public Boolean saveLocalInfo(String key, String saveInfo) {
        if (key == null || key.equals("") || saveInfo == null || saveInfo.equals("")) {
            LogUtil.LogE(TAG + " saveinfo is empty !");
            return false;
        }

        Editor editor = mAccountInfo.edit();
        // These keys share the preferences with account entries and the order list, so a key equal
        // to one of those overwrites it.
        editor.remove(key);

        editor.putString(key, saveInfo);
        editor.commit();

        return true;
    }
}
