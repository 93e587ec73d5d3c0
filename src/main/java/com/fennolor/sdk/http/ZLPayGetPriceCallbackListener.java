/*
 * Delivers looked-up prices as a map from product id to price text.
 */
package com.fennolor.sdk.http;

import java.util.Map;

/**
 * 获取商品价格回调，key为商品ID，value为价格
 */
public interface ZLPayGetPriceCallbackListener {

	void onGetPriceCallBack(Map<String, String> prices);
}
