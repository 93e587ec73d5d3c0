/*
 * Reports a third-party login result: credentials and user data on success, an error message on
 * failure, or a cancel.
 */
package com.fennolor.sharesdk;

/**
 * 第三方登录结果：token为平台账号id（Twitter为OAuth token），secret为平台凭证
 */
public interface ZLThirdSDKLoginCallback {

    void onSuccess(String token, String secret, String userid, String extendinfo);

    void onFailed(String error);

    void onCancel();
}
