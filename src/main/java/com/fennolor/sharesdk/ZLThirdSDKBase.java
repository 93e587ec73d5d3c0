/*
 * Supplies the default behaviour that every third-party platform SDK wrapper inherits. A subclass
 * gives its platform id through getType(). Each action method only logs through ZLThirdLogUtil,
 * and each lifecycle hook does nothing, so a platform overrides just what it supports. None of the
 * defaults invokes the callback it receives, so a caller gets no answer for a feature its platform
 * does not override.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * 第三方平台SDK基类，由ZLThirdParty按平台id创建并转发生命周期和界面结果。
 * 各平台覆盖自己支持的功能，这里的默认实现只打印日志。
 */
public abstract class ZLThirdSDKBase {

    /**
     * Prefix of every default log line, which also ends with the platform id; e.g. a subclass
     * returning 1004 logs "ZLThirdSDKBase login platform 1004".
     */
    private static final String TAG_HEAD = "ZLThirdSDKBase ";

    /**
     * 登录token变化时通知
     */
    protected ZLThirdSDKTokenExpiredCallback mTokenExpiredCallback = null;

    /**
     * 平台id：1004 Facebook，1005 Google，1006 VK，1014 Twitter
     */
    public abstract int getType();

    /**
     * @param appId 平台的appid
     * @param appKey 平台的appkey
     */
    public void init(Activity activity, String appId, String appKey, ZLThirdSDKInitCallBack callback) {
        ZLThirdLogUtil.logD(TAG_HEAD + "init platform " + getType());
    }

    /**
     * Defaults to true, so a platform with no init state of its own always reports itself ready.
     */
    public boolean isInitted() {
        return true;
    }

    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
        ZLThirdLogUtil.logD(TAG_HEAD + "login platform " + getType());
    }

    public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
        ZLThirdLogUtil.logD(TAG_HEAD + "logout platform " + getType());
    }

    /**
     * Logs at error level, as customAction does, because the base has no user-info behaviour at
     * all; init, login, logout and share log at debug level.
     */
    public void getUserInfo(Activity activity, ZLThirdSDKLoginCallback callback) {
        ZLThirdLogUtil.logE(TAG_HEAD + "getUserInfo unsupported, platform " + getType());
    }

    public void share(Activity activity, ZLThirdSDKShareInfo shareInfo, ZLThirdSDKShareCallback callback) {
        ZLThirdLogUtil.logD(TAG_HEAD + "share platform " + getType());
    }

    public void customAction(Activity activity, String functionName, Map<String, String> params,
                             ZLThirdSDKCustomActionCallback callback) {
        ZLThirdLogUtil.logE(TAG_HEAD + "customAction " + functionName + " unsupported, platform " + getType());
    }

    /**
     * The lifecycle and result hooks are empty, so a subclass overrides only the ones its SDK
     * needs.
     */
    public void onCreate(Activity activity, Bundle saveInstanceState) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outBundle) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
