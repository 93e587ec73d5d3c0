/*
 * Reports the outcome of a third-party logout as success or failure, each with a message.
 */
package com.fennolor.sharesdk;

/**
 * 第三方登出结果
 */
public interface ZLThirdSDKLogoutCallback {

    void onSuccess(String msg);

    void onFailed(String msg);
}
