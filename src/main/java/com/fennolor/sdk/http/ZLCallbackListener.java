/*
 * Reports a result as an integer code and a message.
 */
package com.fennolor.sdk.http;

/**
 * SDK回调，code见ZLSDKStatusCode
 */
public interface ZLCallbackListener {

	void onResponse(int code, String msg);
}
