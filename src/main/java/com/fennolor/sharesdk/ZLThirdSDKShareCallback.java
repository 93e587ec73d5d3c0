/*
 * Reports a share result as success with a message, a user cancel with no data, or failure with a
 * message.
 */
package com.fennolor.sharesdk;

/**
 * 第三方分享结果
 */
public interface ZLThirdSDKShareCallback {

    void onSuccess(String msg);

    void onCancel();

    void onFailed(String msg);
}
