/*
 * Receives the result of a platform custom action as string key-value pairs.
 */
package com.fennolor.sharesdk;

import java.util.Map;

/**
 * 第三方SDK自定义接口的结果
 */
public interface ZLThirdSDKCustomActionCallback {

    void onCustomActionCallback(Map<String, String> params);
}
