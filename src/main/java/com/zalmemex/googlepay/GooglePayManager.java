/*
 * Wraps the Play Billing client as a process-wide singleton that connects, loads product details,
 * launches purchases, restores owned purchases and consumes or acknowledges them, reporting
 * results through one registered GooglePayCallBack. initGooglePay must run first: it stores the
 * product ID lists and the callback, builds a new client on the UI thread and calls
 * connectGooglePay, whose setup callback loads details for each list into curSkuDetailsMap and
 * reports init success once. pay needs the product's details in curSkuDetailsMap and refuses
 * products already in curOwnPurchaseMap. Purchases enter that map from purchase updates and
 * queryGooglePayPurchases, and leave it after a successful consumePurchase. Results arrive
 * asynchronously on library callbacks, so callers act inside the callback methods rather than on
 * return values.
 */
package com.zalmemex.googlepay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalmemex.googlepay.listeners.GooglePayCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GooglePayManager {

    private static final String TAG = "GooglePayManager";

    /**
     * volatile makes the instance written inside the lock in getInstance fully visible to threads
     * that read it in the unlocked first check.
     */
    private volatile static GooglePayManager single = null;


    /**
     * Product type strings passed to SkuDetailsParams.setType and compared with
     * SkuDetails.getType(); queryProductDetails treats any productType other than SUBS as in-app.
     */
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    /**
     * Set once the first successful product-details query has reported init success. Only
     * initGooglePay clears it, so later queries and reconnects do not report onGooglePayInit(0)
     * again through this path, while each init's callback hears it once.
     */
    private boolean initNoticFlag = false;

    /**
     * Private so that getInstance is the only way to obtain the shared manager.
     */
    private GooglePayManager() {

    }

    public static GooglePayManager getInstance() {

        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating an instance.
        if (single == null) {
            synchronized (GooglePayManager.class) {
                if (single == null) {
                    single = new GooglePayManager();
                }
            }
        }
        return single;
    }

    /**
     * Replaced by every initGooglePay call; each of the other methods reads it, and
     * connectGooglePay assumes it is non-null.
     */
    private BillingClient mBillingClient = null;
    /**
     * Receives every init, pay, query and consume result, including those from client callbacks
     * created before a later init replaced it.
     */
    private GooglePayCallBack mGooglePayListener = null;
    /**
     * Created by pay just before the billing flow launches, then annotated by onPurchasesUpdated
     * with the response message and code, so the callback can match a purchase result to the
     * product and ids it was started with.
     */
    private GooglePayInfo curGooglePayInfo = null;
    /**
     * Kept so that every successful reconnect in connectGooglePay can load the product details
     * again.
     */
    private List<String> curInAppProductIdList = null;
    /**
     * Only overwritten when a non-empty list is passed, so an init without subscription ids keeps
     * the list from an earlier init.
     */
    private List<String> curSubsProductIdList = null;
    /**
     * Product details keyed by product id. The first entry stored for an id is kept and later
     * queries do not replace it; the class itself adds entries but never removes them.
     */
    private HashMap<String, SkuDetails> curSkuDetailsMap = new HashMap<>();
    /**
     * Purchases keyed by product id. pay uses it to refuse buying a product again, and a
     * successful consume or acknowledge removes the entry.
     */
    private HashMap<String,Purchase> curOwnPurchaseMap = new HashMap<>();
    /**
     * 获取 GooglePay 初始化状态
     * @return false 未初始化 true 已初始化
     */
    public boolean isGooglePayInit(){

        // Both the client and the callback are required, and isReady goes false after a
        // disconnect, so this reports false until the reconnect succeeds.
        if (mBillingClient == null || mGooglePayListener == null){
            Log.e(TAG,"mBillingClient mGooglePayListener params error! plese init again!");
            return false;
        }
        if (!mBillingClient.isReady()) {
            Log.e(TAG,"mBillingClient is not ready plese init again!");
            return false;
        }
        return true;
    }

    /**
     * Google Pay 初始化方法
     *
     * 需要商品的ID List (必选项)
     * 若需要查询订阅商品 则需要传入订阅商品的 ID List (可选项，不需要订阅可传入 null )
     * GooglePayCallBack Google Pay 初始化回调
     */
    public void initGooglePay(final Activity mActivity , List<String> productIdList, List<String> subProductIdList, final GooglePayCallBack listener) {

        Log.i("GooglePayManager","initGooglePay start");
        // Without a callback there is nowhere to report failure, so the call just returns.
        if (listener == null) {

            Log.e(TAG,"initGooglePay GooglePayCallBack is null!");
            return;
        }
        if (mActivity == null) {

            Log.e(TAG,"initGooglePay mActivity is null!");
            listener.onGooglePayInit(-1);
            return;
        }

        // The in-app list is required; an empty list fails init with -1 before any state is
        // changed.
        if (productIdList == null || productIdList.size() == 0) {

            Log.e(TAG,"initGooglePay productIdList is null!");
            listener.onGooglePayInit(-1);
            return;
        }

        // Stored before the client is built because the asynchronous setup callback reads these
        // fields to query details.
        curInAppProductIdList = productIdList;
        mGooglePayListener = listener;
        // Reset so that the callback registered by this init hears onGooglePayInit(0) once, from
        // the first successful details response.
        initNoticFlag = false;
        if (subProductIdList != null && subProductIdList.size() > 0) {

            curSubsProductIdList = subProductIdList;
        }

        // The client and its purchase listener are created on the UI thread. Each init call builds
        // a new client, which replaces the previous one after that one's connection is ended.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                try {

                    // The old client's connection is ended before the field points at the new
                    // client.
                    if (mBillingClient != null) {
                        mBillingClient.endConnection();
                    }
                    mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

                            // Response codes map to onPay codes: 0 purchased, 1 pending, -2
                            // cancelled, -1 unavailable or other errors. An already-owned item is
                            // reported through onQueryPurchasedList instead, and a service
                            // disconnect triggers a reconnect with no onPay.
                            int responseCode = billingResult.getResponseCode();
                            // Null when an update arrives before any pay call; the callback then
                            // receives null info.
                            if (curGooglePayInfo != null) {

                                curGooglePayInfo.setMsgInfo(billingResult.getDebugMessage());
                                curGooglePayInfo.setMsgCode(String.valueOf(responseCode));
                            }
                            Log.i(TAG,"onPurchasesUpdated responseCode: " + responseCode + " responseMsg: " + billingResult.getDebugMessage());
                            JSONObject jsonObject = new JSONObject();
                            try {

                                switch (responseCode) {

                                    // Refreshes curOwnPurchaseMap from the service so the caller
                                    // gets the owning purchase through onQueryPurchasedList and
                                    // can consume it.
                                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:

                                        queryGooglePayPurchases(mActivity);
                                        break;
                                    case BillingClient.BillingResponseCode.USER_CANCELED:

                                        mGooglePayListener.onPay(-2,null,curGooglePayInfo);
                                        break;
                                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:

                                        mGooglePayListener.onPay(-1,null,curGooglePayInfo);
                                        break;
                                    case BillingClient.BillingResponseCode.OK:
                                        // Each PURCHASED entry gets onPay(0) and is recorded as
                                        // owned. A PENDING entry gets onPay(1) but is not
                                        // recorded, so pay does not refuse that product yet.
                                        // Entries in other states produce no callback.
                                        if (list != null) {

                                            Iterator<Purchase> iterator = list.iterator();
                                            while (iterator.hasNext()){

                                                Purchase purchase = iterator.next();
                                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                                    mGooglePayListener.onPay(0,purchase,curGooglePayInfo);
                                                    curOwnPurchaseMap.put(purchase.getSku(),purchase);
                                                }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){

                                                    mGooglePayListener.onPay(1,purchase,curGooglePayInfo);
                                                }
                                            }
                                        }else{

                                            mGooglePayListener.onPay(-1,null,curGooglePayInfo);
                                        }
                                        break;
                                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:

                                        // Once reconnected, setup loads details again;
                                        // initNoticFlag is already set, so the details response
                                        // does not repeat onGooglePayInit(0).
                                        connectGooglePay();
                                        break;
                                    default:

                                        mGooglePayListener.onPay(-1,null,curGooglePayInfo);
                                        break;
                                }
                            }catch (Exception e){

                                // Exceptions thrown inside the caller's callbacks are only logged
                                // and are not reported again.
                                Log.e(TAG,"onPurchasesUpdated error!");
                                e.printStackTrace();
                            }
                        }
                    }).build();
                    // Init success is not reported here; it arrives later from the details
                    // response triggered by the connection setup.
                    connectGooglePay();
                    Log.i("GooglePayManager","initGooglePay end");
                }catch (Exception e){

                    e.printStackTrace();
                    Log.e(TAG,"initGooglePay error message = " + e.getMessage());
                    // Client build or connection start failures are reported as init failure -1.
                    listener.onGooglePayInit(-1);
                }
            }
        });
    }

    /**
     * 连接 Google Play 服务
     */
    private void connectGooglePay(){

        // Called from initGooglePay, from disconnect handling and from isSupportedSubscription;
        // all of these need mBillingClient already built.
        Log.i(TAG,"connectGooglePay called Google Pay isReady: " + mBillingClient.isReady());
        if (!mBillingClient.isReady()) {

            // Each call registers a new state listener, so every disconnect starts a fresh
            // connection attempt.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    Log.i(TAG,"onBillingSetupFinished");
                    int errorCode = billingResult.getResponseCode();
                    switch (errorCode) {
                        // Details for the in-app and subscription lists are queried separately and
                        // concurrently. Whichever succeeds first reports init success; if every
                        // query fails, onGooglePayInit is not called from here.
                        case BillingClient.BillingResponseCode.OK:

                            if (curInAppProductIdList != null && curInAppProductIdList.size() > 0) {

                                getCurSkuDetails(INAPP,curInAppProductIdList);
                            }
                            if (curSubsProductIdList != null && curSubsProductIdList.size() > 0) {

                                getCurSkuDetails(SUBS,curSubsProductIdList);
                            }
                            break;
                        // The Billing API version on the device does not support the request, so
                        // init fails with -2.
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            Log.e(TAG, "onBillingSetupFinished 该版本 Billing API 不支持该请求");
                            mGooglePayListener.onGooglePayInit(-2);
                            break;
                        // Other setup errors are only logged: no init callback is sent and no
                        // retry is started.
                        default:
                            Log.e(TAG, "onBillingSetupFinished errorCode: " + errorCode + " errorMsg: " + billingResult.getDebugMessage());
                            break;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                    Log.e(TAG,"onBillingServiceDisconnected");
                    // Reconnects right away on every disconnect, with no delay or attempt limit.
                    connectGooglePay();
                }
            });
        }else {

            // An already-connected client reports success directly without checking initNoticFlag,
            // so a call made while ready, such as one from isSupportedSubscription, notifies
            // onGooglePayInit(0) again.
            mGooglePayListener.onGooglePayInit(0);
            Log.i("GooglePayManager","onGooglePayInit success!");
        }
    }

    /**
     * 获取产品详情 （根据产品类型）
     *
     * 需要 内购(INAPP) or 订阅(SUBS) 参数
     * 需要 商品ID集合 参数
     */
    private void getCurSkuDetails(String productType, List<String> itemIdList){

        try {

            // One query covers all ids of one type; the type string decides whether the service
            // looks them up as in-app products or subscriptions.
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(itemIdList).setType(productType).build();
            mBillingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                    int errorCode = billingResult.getResponseCode();
                    Log.i(TAG,"onSkuDetailsResponse responseCode: " + errorCode + " responseMsg: " + billingResult.getDebugMessage());
                    JSONObject jsonObject = new JSONObject();
                    try {

                        if (errorCode == BillingClient.BillingResponseCode.OK) {

                            Log.i(TAG,"onSkuDetailsResponse OK list is " + list);
                            Iterator<SkuDetails> iterator = list.iterator();
                            while (iterator.hasNext()) {

                                SkuDetails skuDetails = iterator.next();
                                // First-seen wins: if id "a" was cached by an earlier query, a
                                // later response for "a" leaves the cached details unchanged.
                                if (!curSkuDetailsMap.containsKey(skuDetails.getSku())) {

                                    curSkuDetailsMap.put(skuDetails.getSku(),skuDetails);
                                }
                            }
                            // Only the first successful response after an init reports success;
                            // for example, with both lists set, the in-app and subscription
                            // responses both land here, but only the earlier one notifies.
                            if (initNoticFlag == false) {

                                mGooglePayListener.onGooglePayInit(0);
                                Log.i("GooglePayManager","onGooglePayInit success!");
                                initNoticFlag = true;
                            }
                        }else {

                            // A failed details query is only logged, so the affected products stay
                            // missing from curSkuDetailsMap and pay reports -1 for them.
                            Log.e(TAG,"onSkuDetailsResponse errorCode: " + errorCode + " errorMsg: " + billingResult.getDebugMessage());
                        }
                    }catch (Exception e){

                        Log.e(TAG,"onSkuDetailsResponse 存在 JSON 异常");
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){

            e.printStackTrace();
            // Errors while building or sending the query are logged only; init then gets no
            // success notice from this query.
            Log.e(TAG,"getCurSkuDetails error = " + e.getMessage());
        }
    }

    /**
     * 查询 GooglePay 购买结果以及未消耗信息
     *
     * @param mActivity Activity 实例
     */
    public void queryGooglePayPurchases(final Activity mActivity) {

        // Results from both types are merged into one list, in-app first. Failures are delivered
        // as a null list, while no purchases gives an empty list.
        // Before initGooglePay has registered a callback there is no one to tell.
        if (!isGooglePayInit()) {
            // Without a registered callback there is nowhere to report the failure.
            if (mGooglePayListener != null)
                mGooglePayListener.onQueryPurchasedList(null);
            return;
        }
        Log.i(TAG,"queryGooglePayPurchases called");
        if (mActivity == null) {

            Log.e(TAG,"queryGooglePayPurchases mActivity content is null!");
            mGooglePayListener.onQueryPurchasedList(null);
            return;
        }
        // Runs on the UI thread, and the result is delivered to onQueryPurchasedList from there.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                try {

                    List<Purchase> purchaseList = new ArrayList<>();
                    List<Purchase> inAppResults = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                    if (inAppResults != null) {

                        Log.i(TAG,"queryGooglePayPurchases inApp results size: " + inAppResults.size());
                        purchaseList.addAll(inAppResults);
                    }
                    // Subscription purchases are added only when the feature check returns OK;
                    // otherwise the result holds in-app purchases alone.
                    if (isSupportedSubscription()) {

                        List<Purchase> subscriptionsResults = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
                        if (subscriptionsResults != null) {

                            Log.i(TAG,"queryGooglePayPurchases subs results size: " + subscriptionsResults.size());
                            purchaseList.addAll(subscriptionsResults);
                        }
                    }

                    // Purchases of every state, including pending ones, are recorded by product
                    // id, so pay refuses them afterwards. A later entry for the same id overwrites
                    // an earlier one, so a subscription entry replaces an in-app entry with the
                    // same id.
                    if (purchaseList.size() > 0) {

                        Iterator<Purchase> iterator = purchaseList.iterator();
                        while(iterator.hasNext()){

                            Purchase purchase = iterator.next();
                            curOwnPurchaseMap.put(purchase.getSku(),purchase);
                        }
                    }
                    // An empty list means the query succeeded and nothing is owned.
                    mGooglePayListener.onQueryPurchasedList(purchaseList);
                }catch (Exception e){

                    e.printStackTrace();
                    Log.e(TAG,"queryGooglePayPurchases error message = " + e.getMessage());
                    mGooglePayListener.onQueryPurchasedList(null);
                }
            }
        });
    }

    /**
     * Returns true only for an OK feature check; on a disconnect it starts a reconnect and returns
     * false, and any other code is logged and returns false.
     */
    private boolean isSupportedSubscription() {

        Log.i(TAG,"isSupportedSubscription called");
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int errorCode = billingResult.getResponseCode();
        switch (errorCode) {
            case BillingClient.BillingResponseCode.OK:

                return true;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:

                connectGooglePay();
                break;
            default:

                Log.e(TAG,"isSupportedSubscription errorCode: " + errorCode + " errorMsg: " + billingResult.getDebugMessage());
                break;
        }
        return false;
    }

    /**
     *
     * 查询商品信息详情
     *
     * @param mActivity    Activity 实例
     * @param productType  商品类型
     * @param productIdList 商品ID集合
     */
    public void queryProductDetails(final Activity mActivity, final String productType, final List<String> productIdList) {

        // Before init has registered a callback there is no one to tell, so the call just returns.
        if (!isGooglePayInit()) {

            if (mGooglePayListener != null)
                mGooglePayListener.onQueryDetailsList(null);
            return;
        }
        Log.i(TAG,"queryProductDetails called productType: " + productType + " productIdList: " + productIdList.toString());
        if (mActivity == null) {

            Log.e(TAG,"queryProductDetails mActivity content is null!");
            mGooglePayListener.onQueryDetailsList(null);
            return;
        }
        // An empty id list fails with null instead of querying the service.
        if (productIdList.size() <= 0){

            Log.e(TAG,"queryProductDetails productIdList size is zero!");
            mGooglePayListener.onQueryDetailsList(null);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                try {

                    String skuType = null;
                    // Only the exact string SUBS selects subscriptions; null or any other value,
                    // such as "inapp" or "", is queried as in-app.
                    if (productType != null && productType.equals(SUBS)){

                        skuType = BillingClient.SkuType.SUBS;
                    }else {

                        skuType = BillingClient.SkuType.INAPP;
                    }
                    SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(productIdList).setType(skuType).build();
                    mBillingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                            int errorCode = billingResult.getResponseCode();
                            Log.i(TAG,"onSkuDetailsResponse responseCode: " + errorCode + " responseMsg: " + billingResult.getDebugMessage());
                            try {

                                if (errorCode == BillingClient.BillingResponseCode.OK) {

                                    Log.i(TAG, "onSkuDetailsResponse OK list is " + list);
                                    // The caller receives the full response, while the cache below
                                    // keeps only ids it has not seen, so it can differ from this
                                    // list for ids cached earlier.
                                    mGooglePayListener.onQueryDetailsList(list);
                                    Iterator<SkuDetails> iterator = list.iterator();
                                    while (iterator.hasNext()){

                                        SkuDetails skuDetails = iterator.next();
                                        if (!curSkuDetailsMap.containsKey(skuDetails.getSku())){

                                            curSkuDetailsMap.put(skuDetails.getSku(),skuDetails);
                                        }
                                    }
                                } else {

                                    Log.e(TAG, "onSkuDetailsResponse errorCode: " + errorCode + " errorMsg: " + billingResult.getDebugMessage());
                                    // Service errors are delivered as a null list, the same as
                                    // parameter errors.
                                    mGooglePayListener.onQueryDetailsList(null);
                                }
                            }catch (Exception e){

                                Log.e(TAG,"onSkuDetailsResponse 存在异常");
                                e.printStackTrace();
                            }

                        }
                    });
                }catch (Exception e){

                    e.printStackTrace();
                    Log.e(TAG,"queryProductDetails error message = " + e.getMessage());
                    // Errors while building or sending the query are reported as a null list.
                    mGooglePayListener.onQueryDetailsList(null);
                }
            }
        });
    }

    /**
     * 启动购买流程。
     */
    public void pay(final Activity mActivity, final String productId, final String obfuscatedAccountId, final String obfuscatedProfileId, final String oldProductId, final String oldPurchaseToken){

        // A product already recorded as owned is refused with code -3 and the owning purchase so
        // the caller can consume it first. This check runs before the init check.
        if (curOwnPurchaseMap.size() > 0) {

            Purchase purchase = curOwnPurchaseMap.get(productId);
            if (purchase != null) {

                mGooglePayListener.onPay(-3,purchase,null);
                Log.e(TAG,"prudoct is payed need consume first productId = " + productId);
                return;
            }
        }
        // Failures detected by pay itself carry msgCode -1000 in the info object, which keeps them
        // apart from service response codes set by onPurchasesUpdated.
        if (!isGooglePayInit()) {

            GooglePayInfo googlePayInfo = new GooglePayInfo();
            googlePayInfo.setMsgInfo("GooglePay is not Inited!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            if (mGooglePayListener != null)
                mGooglePayListener.onPay(-1,null,googlePayInfo);
            return;
        }
        if (mActivity == null ){

            GooglePayInfo googlePayInfo = new GooglePayInfo();
            googlePayInfo.setMsgInfo("params error! activity is null!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1,null,googlePayInfo);
            Log.e(TAG,"pay start activity is null!");
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                try {

                    // Product id, account id and profile id are required; the old product id and
                    // token are optional and only used for non-in-app types.
                    if (productId == null || TextUtils.isEmpty(productId) || obfuscatedAccountId == null || TextUtils.isEmpty(obfuscatedAccountId)
                            || obfuscatedProfileId == null || TextUtils.isEmpty(obfuscatedProfileId)){

                        Log.e(TAG,"pay called productId: " + productId + " obfuscatedAccountId: " + obfuscatedAccountId + " obfuscatedProfileId: " + obfuscatedProfileId + " oldProductId: " + oldProductId + " oldPurchaseToken: " + oldPurchaseToken);
                        GooglePayInfo googlePayInfo = new GooglePayInfo();
                        googlePayInfo.setMsgInfo("params error! need params is null!");
                        googlePayInfo.setMsgCode(String.valueOf(-1000));
                        mGooglePayListener.onPay(-1,null,googlePayInfo);
                        return;
                    }
                    // Details must already be loaded by init or queryProductDetails; a product id
                    // not in either list fails here with -1.
                    SkuDetails skuDetails = curSkuDetailsMap.get(productId);
                    if (skuDetails == null) {

                        GooglePayInfo googlePayInfo = new GooglePayInfo();
                        googlePayInfo.setMsgInfo("not find skuDetails in curSkuDetailsMap pleas try again!");
                        googlePayInfo.setMsgCode(String.valueOf(-1000));
                        mGooglePayListener.onPay(-1,null,googlePayInfo);
                        return;
                    }
                    BillingFlowParams billingFlowParams = null;
                    // In-app products launch without a replaced product. Other types, such as
                    // subscriptions, pass oldProductId and oldPurchaseToken to setOldSku so the
                    // new purchase replaces an existing one.
                    if (skuDetails.getType().equals(BillingClient.SkuType.INAPP)){

                        billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(obfuscatedAccountId).setObfuscatedProfileId(obfuscatedProfileId).build();
                    }else {

                        billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(obfuscatedAccountId).setObfuscatedProfileId(obfuscatedProfileId).setOldSku(oldProductId,oldPurchaseToken).build();
                    }
                    // Replaced before launch so onPurchasesUpdated annotates and returns the info
                    // for this attempt; the purchase result itself arrives only through that
                    // listener.
                    curGooglePayInfo = new GooglePayInfo(productId,obfuscatedAccountId,obfuscatedProfileId);
                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                }catch (Exception e){

                    Log.e(TAG,"pay on catch some error!");
                    e.printStackTrace();
                    GooglePayInfo googlePayInfo = new GooglePayInfo();
                    googlePayInfo.setMsgInfo("pay on catch some error!");
                    googlePayInfo.setMsgCode(String.valueOf(-1000));
                    // Launch errors are reported as -1 with msgCode -1000.
                    mGooglePayListener.onPay(-1,null,googlePayInfo);
                }
            }
        });


    }

    /**
     *
     * 消耗商品
     *
     * @param mActivity Activity 实例
     * @param purchase 用户购买的商品详情
     */
    public void consumePurchase(final Activity mActivity, final Purchase purchase) {

        Log.i(TAG,"consumablePurchase called productId: " + purchase.getSku() + " isConsume: " + purchase.getPurchaseState());
        // Both early failures report -1 with the same purchase.
        if (mActivity == null) {

            mGooglePayListener.onConsume(-1,purchase);
            Log.e(TAG,"consumablePurchase activity is null!");
            return;
        }
        if (!isGooglePayInit()) {

            mGooglePayListener.onConsume(-1,purchase);
            Log.e(TAG,"consumablePurchase GooglePay not init!");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                try {

                    // A purchase counts as consumable unless cached details mark its product as
                    // SUBS. A product with no cached details is consumed as in-app.
                    boolean isConsumable = true;
                    SkuDetails skuDetails = curSkuDetailsMap.get(purchase.getSku());
                    if (skuDetails != null && skuDetails.getType().equals(SUBS)){

                        isConsumable = false;
                    }
                    if (isConsumable) {

                        // Consuming uses the purchase token, after which the product can be bought
                        // again.
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken) {

                                int errorCode = billingResult.getResponseCode();
                                Log.i(TAG,"onConsumeResponse responseCode: " + errorCode + " responseMsg: " + billingResult.getDebugMessage());
                                JSONObject jsonObject = new JSONObject();
                                try {

                                    if (errorCode == BillingClient.BillingResponseCode.OK) {

                                        // Success passes the OK response code to onConsume; any
                                        // failure passes -1.
                                        mGooglePayListener.onConsume(errorCode,purchase);
                                        // Removing the entry lets pay accept this product again.
                                        if (curOwnPurchaseMap != null && curOwnPurchaseMap.size() > 0 && curOwnPurchaseMap.containsKey(purchase.getSku())){

                                            curOwnPurchaseMap.remove(purchase.getSku());
                                        }
                                    }else {

                                        mGooglePayListener.onConsume(-1,purchase);
                                    }
                                }catch (Exception e){

                                    Log.e(TAG,"onConsumeResponse error!");
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else {

                        // Subscriptions are acknowledged rather than consumed, using the same
                        // token.
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                int errorCode = billingResult.getResponseCode();
                                Log.i(TAG,"onAcknowledgePurchaseResponse responseCode: " + errorCode + " responseMsg: " + billingResult.getDebugMessage());
                                try {

                                    if (errorCode == BillingClient.BillingResponseCode.OK) {

                                        // Acknowledge results use their own codes, 10 for success
                                        // and 11 for failure, so callers can tell them apart from
                                        // consume results.
                                        mGooglePayListener.onConsume(10,purchase);
                                        if (curOwnPurchaseMap != null && curOwnPurchaseMap.size() > 0 && curOwnPurchaseMap.containsKey(purchase.getSku())){

                                            curOwnPurchaseMap.remove(purchase.getSku());
                                        }
                                    }else {

                                        mGooglePayListener.onConsume(11,purchase);
                                    }
                                }catch (Exception e){

                                    e.printStackTrace();
                                    Log.e(TAG,"onAcknowledgePurchaseResponse error!");
                                }
                            }
                        });
                    }
                }catch (Exception e){

                    e.printStackTrace();
                    Log.e(TAG,"consumePurchase error message = " + e.getMessage());
                    // Errors while building or sending the request report -1.
                    mGooglePayListener.onConsume(-1,purchase);
                }
            }
        });

    }

    /**
     * 内购品详情信息
     */
    public HashMap<String, SkuDetails> getCurSkuDetails(){

        // Returns the live cache when it has entries, so changes made by the caller affect later
        // pay and consume calls; when empty it returns a new map not linked to the cache.
        if (curSkuDetailsMap != null && curSkuDetailsMap.size() > 0) {

            return curSkuDetailsMap;
        }else {

            return new HashMap<String, SkuDetails>();
        }
    }
}
