/*
 * Reports whether a platform SDK's init succeeded or failed, with a message either way.
 */
package com.fennolor.sharesdk;

/**
 * 第三方SDK初始化结果
 */
public interface ZLThirdSDKInitCallBack {

    void onSuccess(String msg);

    void onFailed(String msg);
}
