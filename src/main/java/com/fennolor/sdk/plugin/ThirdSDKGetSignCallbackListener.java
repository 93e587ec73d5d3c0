/*
 * Turns the code and token returned by a third-party platform into one of three server requests,
 * chosen by two static FennoLorSDK flags. If is_guest_login_bind is set, the platform account is
 * bound to the saved guest openid and token; otherwise, if is_bind_account_flag is set, it is
 * bound to the saved user-center account; otherwise the user logs in with the platform credentials
 * through /account2/media_user_login. The flag that selects a branch is cleared before its request
 * is sent, so one call consumes it, and the guest bind takes priority when both flags are set.
 * Each request is built inside a checkSignature callback and posted on the activity's UI thread to
 * its own response class.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

public class ThirdSDKGetSignCallbackListener implements ZLGetHttpInfoCallbackListener {

    private Activity activity;
    private String code;
    private String token;
    private String platform;

    /**
     * The constructor is package-private, so instances are created from within the plugin package;
     * the platform credentials are stored unchanged for whichever request is sent.
     */
    ThirdSDKGetSignCallbackListener(Activity activity, String code, String token, String platform) {
        this.code = code;
        this.token = token;
        this.activity = activity;
        this.platform = platform;
    }

    @Override
    public void onResponse() {
        // The loading dialog opened here is closed by ThirdSDKLoginResponse when a login reply
        // arrives.
        FennoLorSDK.showDailogLoading(activity,FennoLorSDK.getResourceMsg("info_msg_signing_in"));
        // 拼接info
        String memory = DeviceUtil.getSystemMemory(FennoLorSDK.mContext);
        String network_access = DeviceUtil.getNetworkAccess(FennoLorSDK.mContext);
        String idfa = "";
        // extend_infoStr is sent only in the login branch; both bind requests send an empty info
        // value.
        String extend_infoStr = JSONUtil.toJsonString(StringUtil.ofTable("memory", memory, "network_access", network_access, "idfa", idfa));
        // 当前活动为游客绑定，游客为游戏帐号的一种登陆方式，在此做单独处理
        if (FennoLorSDK.is_guest_login_bind) {
            // The flag is cleared first, so a later callback with no bind in progress falls
            // through to the plain login branch.
            FennoLorSDK.is_guest_login_bind = false;
            // 签名
            FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                @Override
                public void onResponse() {
                    // The guest bind sends the guest's saved openid and token together with the
                    // platform's code and token, the device fields and the local signature.
                    Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "openid", FennoLorSDK.saveBindGuestOpenid, "token",
                        FennoLorSDK.saveBindGuestToken, "media_plat", platform, "media_code", code, "media_token", token, "dev_id",
                        FennoLorSDK.getDeviceId(), "dev_type", DeviceUtil.getDeviceType(activity), "dev_model", DeviceUtil.getDeviceModel(),
                        "dev_sys", DeviceUtil.getAndroidSysVersion(), "dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext), "info",
                        "", "sig", FennoLorSDK.getLocalSignature());
                    GuestBindThirdAccountResponse responseListener = new GuestBindThirdAccountResponse(activity);
                    // 在UI线程发起绑定请求
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_media_account", paramTable, responseListener);
                        }
                    });
                }
            });
            // Handling ends here; the reply goes to GuestBindThirdAccountResponse.
            return;
        // 用户中心绑定第三方账号
        } else if (FennoLorSDK.is_bind_account_flag) {
            // Cleared for the same reason as the guest flag, so this bind is sent only once per
            // setting.
            FennoLorSDK.is_bind_account_flag = false;
            // 签名
            FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                @Override
                public void onResponse() {
                    // Unlike the guest bind, the user-center bind sends dev_id as its only device
                    // field.
                    Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "openid", FennoLorSDK.saveBindAccountOpenid, "token",
                        FennoLorSDK.saveBindAccountToken, "media_plat", platform, "media_code", code, "media_token", token, "dev_id",
                        FennoLorSDK.getDeviceId(), "info", "", "sig", FennoLorSDK.getLocalSignature());
                    UserCenterBindThirdAccountResponse responseListener = new UserCenterBindThirdAccountResponse(activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_media_account", paramTable, responseListener);
                        }
                    });
                }
            });
            return;
        } else {
            // 签名
            FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                @Override
                public void onResponse() {
                    // The login request has no openid or token of its own, and info falls back to
                    // an empty string when toJsonString returns null.
                    Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "media_plat", platform, "media_code", code,
                        "media_token", token, "dev_id", FennoLorSDK.getDeviceId(), "dev_type", DeviceUtil.getDeviceType(activity), "dev_model",
                        DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(), "dev_carrier",
                        DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext), "info", extend_infoStr != null ? extend_infoStr : "", "sig",
                        FennoLorSDK.getLocalSignature());
                    // The platform code, token and name are handed to ThirdSDKLoginResponse along
                    // with the activity.
                    ThirdSDKLoginResponse responseListener = new ThirdSDKLoginResponse(activity, code, token, platform);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/media_user_login", paramTable, responseListener);
                        }
                    });
                }
            });
        }
    }
}
