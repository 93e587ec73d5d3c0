/*
 * Signals completion only; the listener receives no data with it.
 */
package com.fennolor.sdk.http;

/**
 * 获取Http信息（签名）完成后的回调
 */
public interface ZLGetHttpInfoCallbackListener {

	void onResponse();
}
