/*
 * Reports an HTTP request as either result text or an error code.
 */
package com.fennolor.sdk.http;

/**
 * Http请求结果回调，onResponse返回服务器数据，onError返回错误信息的资源名
 */
public interface HttpResponseListener {

	void onResponse(String result);

	void onError(String errorCode);
}
