/*
 * Each method reports one finished billing operation: setup, a purchase query, a product details
 * query, a payment with its purchase and pay info, or a consume.
 */
package com.zalmemex.googlepay.listeners;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zalmemex.googlepay.GooglePayInfo;

import java.util.List;

/**
 * GooglePayManager 的结果回调，结果码见 GooglePayManager
 */
public interface GooglePayCallBack {

    void onGooglePayInit(int code);

    void onQueryPurchasedList(List<Purchase> purchases);

    void onQueryDetailsList(List<SkuDetails> skuDetailsList);

    void onPay(int code, Purchase purchase, GooglePayInfo googlePayInfo);

    void onConsume(int code, Purchase purchase);
}
