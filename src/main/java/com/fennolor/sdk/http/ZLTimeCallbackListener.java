/*
 * Callback contract through which a timer reports being started, stopped and each per-period
 * change.
 */
package com.fennolor.sdk.http;

/**
 * 计时器回调
 */
public interface ZLTimeCallbackListener {

	void onStartTimer();

	void onStopTimer();

	void onPerTimeChange();
}
