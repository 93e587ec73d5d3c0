/*
 * Reads in-app and subscription product ids from an XML asset and hands them to GooglePayManager,
 * then reacts to its billing callbacks. Purchase results are reported to FennoLorSDK.mPayListener
 * with a status code and the purchase's account and profile ids. Each successful or already-owned
 * in-app purchase is posted to the SDK server for receipt checking, and only after that request
 * completes is it consumed. Price queries are answered through one shared static listener, so only
 * the most recent getProductPrice caller is notified. All billing work is delegated to the
 * GooglePayManager singleton.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zalmemex.googlepay.GooglePayInfo;
import com.zalmemex.googlepay.GooglePayManager;
import com.zalmemex.googlepay.listeners.GooglePayCallBack;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZLGooglePay {
    private static final String TAG = ZLGooglePay.class.getSimpleName();
    private static final String TAG_HEAD = "ZLGooglePay ";
    /**
     * Lazily created single instance; getInstance checks it again inside the class lock so two
     * threads cannot each build one.
     */
    private static ZLGooglePay mInstance = null;
    /**
     * Asset path, relative to the app's assets folder, of the XML that lists the product ids for
     * initGooglePay.
     */
    private static final String GOOGLEPAY_ITEM_CONFIG = "fennolor/googlepay.xml";
    /**
     * Static, so each getProductPrice call replaces the listener that onQueryDetailsList will
     * notify.
     */
    private static ZLPayGetPriceCallbackListener mZLPayGetPriceCallbackListener;
    private int mRestCheckCount = 0;
    private boolean mbCheckErrorHapped = false;

    public static ZLGooglePay getInstance() {
        if (mInstance == null) {
            synchronized (ZLGooglePay.class) {
                if (mInstance == null) {
                    mInstance = new ZLGooglePay();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before purchases can be checked or consumed through this class, because the
     * callback it registers drives receipt checking, consumption and price delivery. If the config
     * asset cannot be opened or parsed, it logs and returns without initialising billing at all.
     */
    public void initGooglePay(Activity mActivity) {
        ArrayList<String> skuListIn = new ArrayList<>();
        ArrayList<String> skuListSub = new ArrayList<>();
        try {
            InputStream is = mActivity.getResources().getAssets().open(GOOGLEPAY_ITEM_CONFIG);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            InputStreamReader streamReader = new InputStreamReader(is);
            xpp.setInput(streamReader);

            // These flags track whether the parser is currently inside an inapp or a subs section,
            // so an item is filed by its enclosing section.
            boolean isInappItem = false;
            boolean isSubsItem = false;
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("inapp".equals(xpp.getName())) {
                            isInappItem = true;
                        } else if ("subs".equals(xpp.getName())) {
                            isSubsItem = true;
                        }
                        // The product id is the item tag's first attribute, whatever its name. For
                        // example, an item whose first attribute holds a product id, inside an
                        // inapp section, adds that id to skuListIn. An item outside both sections
                        // is ignored.
                        if (isInappItem && xpp.getName().equals("item")) {
                            String sku = xpp.getAttributeValue(0);
                            skuListIn.add(sku);
                        }
                        if (isSubsItem && xpp.getName().equals("item")) {
                            String sku = xpp.getAttributeValue(0);
                            skuListSub.add(sku);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("inapp".equals(xpp.getName())) {
                            isInappItem = false;
                        } else if ("subs".equals(xpp.getName())) {
                            isSubsItem = false;
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "init error read googlepay.xml error!");
            return;
        }

        // The same callback object handles init, purchase queries, price queries, payment results
        // and consume results for the whole session.
        GooglePayManager.getInstance().initGooglePay(mActivity, skuListIn, skuListSub, new GooglePayCallBack() {
            @Override
            public void onGooglePayInit(int code) {
                // The init code is only logged. Unfinished purchases are queried after init
                // whatever its value.
                LogUtil.LogI(TAG + "google pay init state = " + code);
                // 从谷歌服务器查询批次列表
                GooglePayManager.getInstance().queryGooglePayPurchases(mActivity);
            }

            @Override
            public void onQueryPurchasedList(List<Purchase> purchases) {
                // 检查有效数据
                if (purchases != null && purchases.size() > 0) {
                    HashMap<String, SkuDetails> skuDetailsHashMap = GooglePayManager.getInstance().getCurSkuDetails();
                    for (Purchase purchase : purchases) {
                        if (skuDetailsHashMap != null && skuDetailsHashMap.size() > 0) {
                            SkuDetails skuDetails = skuDetailsHashMap.get(purchase.getSku());
                            if (skuDetails != null && skuDetails.getType().equals(BillingClient.SkuType.INAPP)) {
                                checkPurchaseReceipt(mActivity, purchase);
                            } else {
                                LogUtil.LogE(TAG + "subs billing not need consume" + " billid = " + purchase.getAccountIdentifiers().getObfuscatedAccountId() + " orderId = " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                            }
                        }
                    }
                }
            }

            @Override
            public void onQueryDetailsList(List<SkuDetails> skuDetailsList) {
                try {
                    // Maps each SKU to its formatted price string from the billing library.
                    HashMap<String, String> productPrices = new HashMap<>();
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        LogUtil.LogI(TAG + "onQueryDetailsList list size = !" + skuDetailsList.size());
                        for (SkuDetails skuDetails : skuDetailsList) {
                            productPrices.put(skuDetails.getSku(), (skuDetails.getPrice()));
                        }
                    }
                    // The listener is called even when no details came back, in which case it
                    // receives an empty map.
                    if (mZLPayGetPriceCallbackListener != null) {
                        mZLPayGetPriceCallbackListener.onGetPriceCallBack(productPrices);
                    }
                } catch (Exception ex) {
                    LogUtil.LogE(TAG + "onQueryProduct 解析异常了");
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPay(int code, Purchase purchase, GooglePayInfo googlePayInfo) {
                // The codes are matched as the switch shows: -3 consumes directly, -2 is a cancel,
                // -1 a failure, 0 a success and 1 pending. Any other code is only logged.
                switch (code) {
                    // This path consumes the purchase without sending it to the server for a
                    // receipt check first.
                    case -3:
                        if (purchase != null) {
                            consumePurchase(mActivity, purchase);
                        }
                        break;
                    case -2:
                        LogUtil.LogI(TAG + "onPay cancel billid = " + googlePayInfo.getObfuscatedAccountId() + "  orderId = " + googlePayInfo.getObfuscatedProfileId());
                        if (FennoLorSDK.mPayListener != null) {
                            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, googlePayInfo.getObfuscatedAccountId(), googlePayInfo.getObfuscatedProfileId());
                        }
                        break;
                    case -1:
                        // If googlePayInfo is null, both ids stay empty strings and the failure is
                        // still reported.
                        String billId = "", orderId = "";
                        try {
                            if (googlePayInfo != null) {
                                billId = googlePayInfo.getObfuscatedAccountId();
                                orderId = googlePayInfo.getObfuscatedProfileId();
                            }
                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, orderId, billId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Success is reported to the listener before the receipt check. Consumption
                    // happens only after the server request completes, through
                    // checkPurchaseReceipt.
                    case 0:
                        try {
                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
                            }
                            LogUtil.LogI(TAG + "onPay SUCCESS billid = " + purchase.getAccountIdentifiers().getObfuscatedAccountId() + "  orderId = " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                            checkPurchaseReceipt(mActivity, purchase);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // A pending purchase is reported and shown to the user as a dialog. It is
                    // neither checked nor consumed here.
                    case 1:
                        if (FennoLorSDK.mPayListener != null) {
                            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_PENDING, purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        }

                        FennoLorSDK.showDailogWithType(mActivity, FennoLorSDK.getResourceString("info_pay_pending"), null);
                        break;
                    default:
                        LogUtil.LogE(TAG + "onPay not know error! billid = " + googlePayInfo.getObfuscatedAccountId() + "  orderId = " + googlePayInfo.getObfuscatedProfileId());
                        break;
                }
            }

            @Override
            public void onConsume(int code, Purchase purchase) {
                // Only codes -1 and 0 reach the pay listener, as PAY_CONSUME_FAIL and
                // PAY_CONSUME_SUCCESS. Codes 10, 11 and any other value are only logged.
                switch (code) {
                    case -1:
                        if (FennoLorSDK.mPayListener != null) {
                            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        }
                        LogUtil.LogE(TAG + "onConsume 商品到货了，但是 Google 服务器他X有问题，消耗不掉商品…………导致你不能再次购买");
                        break;
                    case 0:
                        LogUtil.LogI(TAG + "onConsume 商品到货了，请查收…………");
                        if (FennoLorSDK.mPayListener != null) {
                            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        }
                        break;
                    case 10:
                        LogUtil.LogE(TAG + "onConsume 商品到货了，请查收…………");
                        break;
                    case 11:
                        LogUtil.LogE(TAG + "onConsume 商品到货了，但是 Google 服务器他X有问题，消耗不掉商品…………导致你不能再次购买");
                        break;
                    default:
                        LogUtil.LogE(TAG + "onConsume 其他错误。。。无法识别");
                        break;
                }
            }
        });
    }

    /**
     * 查询没处理的订单
     *
     * @param mActivity
     */
    public void queryGooglePayPurchases(Activity mActivity) {
        GooglePayManager.getInstance().queryGooglePayPurchases(mActivity);
    }

    public void pay(Activity mActivity, String productId, String orderId, String usrId, String itemName, String serverid) {
        GooglePayManager.getInstance().pay(mActivity, productId, orderId, usrId, itemName, serverid);
    }

    /**
     * 消耗订单数据
     *
     * @param mActivity
     * @param purchase
     */
    private void consumePurchase(Activity mActivity, Purchase purchase) {
        GooglePayManager.getInstance().consumePurchase(mActivity, purchase);
    }

    /**
     * Queries in-app product details for skuList. The prices arrive later through
     * onQueryDetailsList in the callback registered by initGooglePay. A null listener is logged
     * and no query is made.
     */
    public void getProductPrice(Activity mActivity, List<String> skuList, ZLPayGetPriceCallbackListener zlPayGetPriceCallbackListener) {
        LogUtil.LogE(TAG + "getProductPrice start!");
        if (zlPayGetPriceCallbackListener != null) {
            mZLPayGetPriceCallbackListener = zlPayGetPriceCallbackListener;
            GooglePayManager.getInstance().queryProductDetails(mActivity, BillingClient.SkuType.INAPP, skuList);
        } else {
            LogUtil.LogE(TAG + "getProductPrice ZLPayGetPriceCallbackListener is error!");
        }
    }

    /**
     * 校验购买商品是否正确放到 fennolor 服务器上了
     *
     * @param purchase
     */
    private void checkPurchaseReceipt(final Activity mActivity, final Purchase purchase) {
        LogUtil.LogI(TAG + "checkPurchaseReceipt start!");
        // The value sent as bill_id is the purchase's account id from its account identifiers.
        String signedData = purchase.getAccountIdentifiers().getObfuscatedAccountId();

        String signed_data = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        // The server receives the purchase's original JSON and its signature along with the app,
        // user, session and device identifiers.
        final Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "openid", FennoLorSDK.getUserId(), "sig", FennoLorSDK.getLocalSignature(), "token", FennoLorSDK.getAccessToken(), "bill_id", signedData, "device_uuid", FennoLorSDK.getDeviceId(), "signed_data", signed_data, "signature", signature);
        // the parameter table holds the access token and signature, so only the bill id is logged
        LogUtil.LogE(TAG + "谷歌支付成功！ bill_id：" + signedData);
        // The completion callback ignores isSuccess, so the purchase is consumed after the server
        // request whether or not the check passed.
        final CheckGoogleReceiptResponse response = new CheckGoogleReceiptResponse(mActivity, new ZLCompleteCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                // 消耗单据
                consumePurchase(mActivity, purchase);
            }
        });
        // The HTTP post is started from the UI thread. The response is handled by the
        // CheckGoogleReceiptResponse built above.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/check_google_receipt_with_openid", paramTable, response);
                LogUtil.LogE(TAG + "發起驗單流程！");
            }
        });
    }

    /**
     * Maps a server error code string to a boolean. Only "10123" returns false. "0", every other
     * listed code and any unlisted string return true. A null errorCode throws
     * NullPointerException at the first equals call.
     */
    public boolean checkGooglePayErrorCode(String errorCode) {
        if (errorCode.equals("0")) {
            return true;
        } else {
            if (errorCode.equals("10122")) {
                LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay signature error");
                return true;
            } else if (errorCode.equals("10123")) {
                LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay server no reply error");
                return false;
            } else if (errorCode.equals("10124")) {
                LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay payload invalid error");
                return true;
            } else if (errorCode.equals("10125")) {
                LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay procedure error");
                return true;
            } else if (errorCode.equals("10126")) {
                LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay failed already exist error");
                return true;
            } else if (errorCode.equals("10139")) {
                LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay packageName error");
                return true;
            } else if (errorCode.equals("10140")) {
                LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay parse data error");
                return true;
            } else if (errorCode.equals("10141")) {
                LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay product already consume error");
            }
            // Reached by "10141" after its log line, and by any unlisted code, such as "99999",
            // with no log at all.
            return true;
        }
    }
}
