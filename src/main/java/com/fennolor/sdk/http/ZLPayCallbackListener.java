/*
 * Reports a payment as a status code plus two identifiers, billid and orderid.
 */
package com.fennolor.sdk.http;

/**
 * 支付回调，code见ZLSDKStatusCode
 */
public interface ZLPayCallbackListener {

	void onResponse(int code, String billid, String orderid);
}
