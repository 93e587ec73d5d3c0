/*
 * Notifies a listener that the login token changed, passing the token together with the user id.
 */
package com.fennolor.sharesdk;

/**
 * 第三方登录token变化：新token和用户id，登出时token为null
 */
public interface ZLThirdSDKTokenExpiredCallback {

    void onExpired(String token, String userId);
}
