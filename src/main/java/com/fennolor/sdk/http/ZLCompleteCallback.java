/*
 * Reports the end of an operation with a single success flag.
 */
package com.fennolor.sdk.http;

/**
 * 操作完成回调
 */
public interface ZLCompleteCallback {

	void onComplete(boolean isSuccess);
}
