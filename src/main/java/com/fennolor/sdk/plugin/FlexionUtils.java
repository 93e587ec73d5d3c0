/*
 * Wraps the Flexion billing service for the SDK's proxy payments as a lazily created singleton.
 * flexionInit creates the billing service and asynchronously sets the in-app and subscription
 * support flags; confirmed in-app support triggers a sweep of unconsumed purchases. A payment
 * posts the order to the server through getFlexionBillId, then flexionPay launches the Flexion
 * purchase with the returned billId. Every successful or recovered purchase goes to
 * checkPayReceipt, which posts it to the server for verification. flexionInit must run before any
 * billing method, because billingService stays null until then and every billing call dereferences
 * it.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.flexionmobile.sdk.Flexion;
import com.flexionmobile.sdk.billing.BillingError;
import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;
import com.flexionmobile.sdk.billing.Item;
import com.flexionmobile.sdk.billing.ItemType;
import com.flexionmobile.sdk.billing.OnConsumeFinishedCallback;
import com.flexionmobile.sdk.billing.OnPurchaseFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryBillingSupportedCallback;
import com.flexionmobile.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.flexionmobile.sdk.billing.Purchase;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Flexion 代付接口，封装对应的支付流程
 * 
 */
public class FlexionUtils {

	/**
	 * Created on the first getInstance call and shared by every caller afterwards.
	 */
	private static FlexionUtils mThis; // 静态单例对象
	private static String TAG = "FlexionUtils";
	/**
	 * Written through setIsFlexion and read back through getIsFlexion.
	 */
	protected boolean is_flexion_flag = false;// 是否开启代付，默认未开启
	protected boolean is_show_googleplay = false;// 是否展示googleplay登陆按钮
	/**
	 * Null until flexionInit has run.
	 */
	private FlexionBillingServiceAsync  billingService;
	
	/**
	 * Both flags are set from isBillingSupported callbacks, so calls made before those callbacks
	 * arrive still see false. flexionPay and getItemDetails check them.
	 */
	private boolean flexionIsSupportInApp = false;//判断是否支持
	private boolean flexionIsSupportSub = false;//判断是否支持
	/**
	 * Holds the last non-empty map from the single-product query; each such result replaces it.
	 */
	private Map<String, Purchase> getAllPurchaseMaps = null;
	/**
	 * Holds the last non-empty map from the full sweep; each such result replaces it.
	 */
	private Map<String, Purchase> getPurchaseMaps = null;

	/**
	 * 
	 * 该类采用单实例模式
	 * 
	 * @return
	 */
	public static FlexionUtils getInstance() {

		// The first check skips the lock once the instance exists. The second check inside the
		// lock stops two threads that both saw null from creating two instances.
		if (mThis == null) {
			synchronized (FlexionUtils.class) {
				if (mThis == null) {
					mThis = new FlexionUtils();
				}
			}
		}

		return mThis;
	}
	
	/**
	 * 设置是否开启代付渠道支付
	 * @param is_flexion_flag
	 */
	public void setIsFlexion(boolean is_flexion_flag){
		this.is_flexion_flag=is_flexion_flag;
	}
	
	/**
	 * 获取是否开启代付渠道支付
	 */
	public boolean getIsFlexion(){
		return this.is_flexion_flag;
	}

	/**
	 *
	 * flexion初始化方法
	 * @param context
	 *
	 */
	public void flexionInit(Context context)
	{
		//通过工厂方法获取代付服务实例
		billingService = Flexion.createBillingService(context.getApplicationContext());

		// 检查当前设备是否支持flexion平台应用内支付
		billingService.isBillingSupported(ItemType.IN_APP,new OnQueryBillingSupportedCallback() {

			@Override
			public void onError(BillingError error) {
				// On error the flag stays false, so flexionPay does nothing and getItemDetails
				// shows the unsupported toast.
				flexionIsSupportInApp = false;
			}

			@Override
			public void onSuccess(ItemType itemType) {
				flexionIsSupportInApp = true;
				// Once in-app billing is confirmed, purchases that were paid but not yet consumed
				// are swept and sent to verification.
				getPurchases();
			}
		});

		// 检查当前设备是否支持flexion平台订阅类服务支付
		billingService.isBillingSupported(ItemType.SUBSCRIPTION, new
				OnQueryBillingSupportedCallback() {
					@Override
					public void onError(BillingError error) {
						flexionIsSupportSub = false;
					}

					@Override
					public void onSuccess(ItemType itemType) {
						flexionIsSupportSub = true;
					}
				});
	}

	/**
	 * 
	 * 支付请求，向服务端请求Flexion代付billId
	 * 
	 */
	public void getFlexionBillId(final Activity activity,
			final ZLPayInfo curPayInfo) {

		LogUtil.LogI(TAG + " doFlexionPay");
		// StringUtil.ofTable takes alternating keys and values. pay_type is fixed to "flexionpay".
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
				HttpConstant.getZlAppId(), "openid", curPayInfo.getOpenid(),
				"sig", FennoLorSDK.getLocalSignature(), "token",
				FennoLorSDK.getAccessToken(), "order_id",curPayInfo.getOrderId(), "server_id",
				curPayInfo.getServer_id(), "product_id",
				curPayInfo.getProduct_id(), "amount", curPayInfo
		.getAmount(), "currency", curPayInfo.getCurrency(),
				"callback_url", curPayInfo.getGm_callback_url(), "pay_type",
				"flexionpay", "device_uuid", FennoLorSDK.getDeviceId(),
				"device_type", DeviceUtil.getDeviceType(activity), "device_os",
				DeviceUtil.getAndroidSysVersion(),"roleid",curPayInfo.getRoleId(),
				"ext_info",curPayInfo.getExtInfo());


		// 保存全局支付参数
		FennoLorSDK.set_curPayInfo(paramTable);

		// Receives the server reply to this request and is built from the same activity and pay
		// info.
		final GetFlexionPayBindInfoResponse response = new GetFlexionPayBindInfoResponse(
				activity, curPayInfo);

		// The POST is started from the activity's UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()+"/account2/get_flexion_billid_with_openid",
						paramTable, response);
			}
		});

	}

	/**
	 * 
	 * Flexion支付方法
	 *
	 */
	public void flexionPay(final Activity activity,final String productid,final String billId,
						   final String orderId) {
		LogUtil.LogI(TAG + "flexionPay begin");
		// 调用执行Flexion的应用内支付方法
		if(flexionIsSupportInApp){
			// Earlier unconsumed purchases are swept and verified before the new purchase flow
			// starts.
			getPurchases();
			billingService.launchPurchaseFlow(activity, productid,
					ItemType.IN_APP, billId ,new OnPurchaseFinishedCallback() {

				@Override
				public void onError(BillingError error) {
					LogUtil.LogI(TAG + "flexionPaypay onError! reason:" + error.getDescription());
					// The listener gets PAY_FAIL with billId and orderId on the main thread,
					// separately from the recovery query below.
					FennoLorSDK.runOnMainThread(new Runnable() {

						@Override
						public void run() {
							if(FennoLorSDK.mPayListener!=null){
								//支付失败
								FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL,billId,orderId);
							}
						}
					});

					// ITEM_ALREADY_OWNED means this product was paid for but not consumed, so only
					// its id is queried and sent to verification. Any other error falls back to a
					// full sweep.
					if(error.getResponseType() == BillingError.ResponseType.ITEM_ALREADY_OWNED){
						//订单已经支付成功但是还没扣除,走商品补偿流程
						getPurchases(productid);
					}else {
						getPurchases();
					}
				}

				@Override
				public void onSuccess(Purchase purchase) {
					// The listener is not notified here; the result reaches the caller only
					// through the server verification that checkPayReceipt starts.
					LogUtil.LogI(TAG + "flexionPaypay succeed!");
					//支付成功
					//向服务端校验
					checkPayReceipt(purchase);
				}

				@Override
				public void onPending(Purchase purchase) {
					// A pending purchase is only logged; neither verification nor the listener is
					// triggered.
					LogUtil.LogI(TAG + "flexionPaypay onPending!");
					//支付处理中
				}

				@Override
				public void onUserCanceled() {
					//支付取消
					LogUtil.LogI(TAG + "flexionPaypay cancelled!");
					// A user cancel reports PAY_CANCEL with the same billId and orderId.
					FennoLorSDK.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if(FennoLorSDK.mPayListener!=null){
								FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL,billId,orderId);
							}
						}
					});
				}
			});
		}
		// This is logged as soon as launchPurchaseFlow returns, before any callback. When in-app
		// billing is unsupported, no flow is launched and the listener is never called.
		LogUtil.LogI(TAG + "flexionPay end");
	}

	/**
	 * 
	 * 查看已支付未到账流程
	 * 
	 *
	 */
	private void getPurchases(String paydId) {
		// Sends each purchase returned for the one queried product to checkPayReceipt.
		OnQueryGetPurchasesFinishedCallback callback = new OnQueryGetPurchasesFinishedCallback() {

			@Override
			public void onSuccess(ItemType itemType, Map<String, Purchase> purchases) {
				LogUtil.LogE("zl_get_purchase 1 get purchase success!");
				try {
					// A null or empty result is only logged.
					if (null != purchases && purchases.size() > 0) {
						getPurchaseMaps = purchases;
						// The returned map is locked while it is iterated.
						synchronized (getPurchaseMaps) {
							for (Purchase purchase : getPurchaseMaps.values()) {
								checkPayReceipt(purchase);
							}
						}
					}else{
						LogUtil.LogE("zl_get_purchase 1  get purchase success!getPurchaseMaps error!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE("zl_get_purchase 1  getPurchases onSuccess! and checkPayReceipt error!");
				}
			}

			@Override
			public void onError(BillingError error) {
				LogUtil.LogE(TAG + "zl_get_purchase  get purchase failed! errorMsg:" + error.getDescription());
			}
		};

		List<String> liststrs = new ArrayList<String>();
		// The query list holds just the product id that was passed in.
		liststrs.add(paydId);

		//获取应用内支付已支付单未到账流程
		billingService.getPurchases(ItemType.IN_APP, liststrs, callback);
	}

	/**
	 * 更新所有的
	 *
	 */
	private void getPurchases() {
		// Same handling as the single-product query, but results are stored in getAllPurchaseMaps.
		OnQueryGetPurchasesFinishedCallback callback = new OnQueryGetPurchasesFinishedCallback() {

			@Override
			public void onSuccess(ItemType itemType,
								  Map<String, Purchase> purchases) {
				LogUtil.LogE("zl_get_purchase  get purchase success!");
				//所有支付成功未被消耗的商品，客户端应完成校验后立即调用“消耗”
				//所有支付成功未消耗的商品, 在其他设备上支付的但未在此设备上消耗的商品也会在这里显示
				try {
					if (null != purchases && purchases.size() > 0) {
						getAllPurchaseMaps = purchases;
						synchronized (getAllPurchaseMaps) {
							for (Purchase purchase : getAllPurchaseMaps.values()) {
								checkPayReceipt(purchase);
							}
						}
					}else{
						LogUtil.LogE("zl_get_purchase  get purchase success!getAllPurchaseMaps error!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE("zl_get_purchase  getPurchases onSuccess! and checkPayReceipt error!");
				}
			}

			@Override
			public void onError(BillingError error) {
				LogUtil.LogE(TAG + "zl_get_purchase  get purchase failed! errorMsg:" + error.getDescription());
			}
		};

		// Unlike the single-product query, the id list here is passed empty.
		List<String> liststrs = new ArrayList<String>();

		billingService.getPurchases(ItemType.IN_APP, liststrs, callback);

	}

	/**
	 * 
	 * 消耗单次的支付记录,只有消耗完毕的商品才可以进行再次消耗 只能传单一的Purchase对象
	 *
	 * 
	 */
	public void consumeSuccessedPurchase(Purchase purchase) {
		OnConsumeFinishedCallback consumeCallBack = new OnConsumeFinishedCallback() {
			@Override
			public void onError(BillingError error) {
				LogUtil.LogE("zl_consume_purchase  consume purchase failed! errorMsg:"+error.getDescription());
			}

			@Override
			public void onSuccess() {
				LogUtil.LogI("zl_consume_purchase  consume purchase success!");
			}
		};
		// The purchase is consumed by its token; success and failure are only logged.
		billingService.consumePurchase(purchase.getToken(),consumeCallBack);
	}



	/**
	 *
	 * Flexion支付成功，向服务端发起验单操作
	 *
	 * @param purchase
	 */
	public void checkPayReceipt(Purchase purchase) {
		// bill_id comes from the purchase's developer payload. openid here is
		// FennoLorSDK.getUserId(), not the openid from the pay info.
		final Hashtable<String, String> paramTable = StringUtil.ofTable(
				"appid", HttpConstant.getZlAppId(), "openid",
				FennoLorSDK.getUserId(), "sig", FennoLorSDK.getLocalSignature(),
				"token", FennoLorSDK.getAccessToken(), "bill_id",
				purchase.getDeveloperPayload(), "device_uuid",
				FennoLorSDK.getDeviceId(),"signed_data",purchase.toJson(),"signature",purchase.getSignature());
		LogUtil.LogE(TAG + "Flexion支付成功！");
		// The context comes from FennoLorSDK.getCurContext, so this can run from billing callbacks
		// that have no activity.
		final CheckFlexionPayReceiptResponse response = new CheckFlexionPayReceiptResponse(
				FennoLorSDK.getCurContext(), purchase);
		// The verification POST is started on the main thread.
		FennoLorSDK.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()+"/account2/check_flexion_receipt_with_openid",
						paramTable, response);
				LogUtil.LogE(TAG+"Flexion发起验单！");
			}
		});
	}

	/**
	 *
	 * Flexion 获取商品详情
	 *
	 *
	 * @param activity
	 */
	public void getItemDetails(Activity activity,final HashMap<String, String> params,final ZLCallbackListener callbackListener){
		// A null listener or null params shows a parameter_error dialog and returns without
		// querying.
		if(callbackListener==null||params==null){
			FennoLorSDK.showDailogError(activity, FennoLorSDK.getResourceString("parameter_error"), "", null);
			LogUtil.LogE(TAG+" getItemDetails params error!");
			return;
		}

		final OnQueryItemDetailsFinishedCallback callBack = new OnQueryItemDetailsFinishedCallback() {

			@Override
			public void onError(BillingError error) {
				// Errors report code -1 with the HashMap's toString form, not JSON, for example
				// {status=1, msg=...}.
				HashMap<String,String> returnMap = new HashMap<String, String>();
				returnMap.put("status", "1");
				returnMap.put("msg", error.getDescription());
				callbackListener.onResponse(-1, returnMap.toString());
			}

			@Override
			public void onSuccess(ItemType itemType, Map<String, Item> itemDetails) {

				HashMap<String,String> returnMap = new HashMap<String, String>();
				returnMap.put("status", "0");
				// IN_APP results are reported as type "0"; every other item type is reported as
				// "1".
				if(itemType==ItemType.IN_APP){
					//应用内支付
					returnMap.put("type", "0");
				}else {
					//订阅类商品
					returnMap.put("type", "1");
				}
				// The items are turned into a JSON-like string by hand. Title and description are
				// quoted as JSON strings, the other field values are inserted as they are.
				StringBuffer sb = new StringBuffer();
				sb.append("{");
				// A null or empty detail map produces just "{}" with no items key.
				if(itemDetails!=null&&itemDetails.size()!=0){
					sb.append("\"items\":[");
					int i = 0;
					for(Item item : itemDetails.values()){
						sb.append("{\"id\":\""+item.getId()+"\"," +
								"\"title\":"+JSONObject.quote(item.getTitle())+"," +
								"\"description\":"+JSONObject.quote(item.getDescription())+"," +
								"\"price\":\""+item.getPrice()+"\"," +
								"\"priceCurrencyCode\":\""+item.getPriceCurrencyCode()+"\"," +
								"\"priceAmountMicros\":\""+item.getPriceAmountMicros()+"\"," +
								"\"type\":\""+item.getType()+"\"}");
						// A comma is added after every item except the last. For 3 items, i
						// becomes 1 and then 2 as commas follow the first two; the third item
						// finds i equal to size-1 and gets no comma.
						if(i!=itemDetails.size()-1){
							sb.append(",");
							i++;
						}
					}
					sb.append("]");
				}
				sb.append("}");
				returnMap.put("items", sb.toString());
				// The reply is the HashMap's toString, such as {status=0, type=0,
				// items={"items":[...]}}, and its entry order is not fixed.
				callbackListener.onResponse(0, returnMap.toString());
			}
		};

		List<String> productIds = new ArrayList<String>();
		// productNos is split on commas with no trimming, so "a,b" gives [a, b] and "a, b" gives
		// [a, " b"]. A null or empty value leaves the list empty.
		String productids = params.get("productNos");
		if (productids != null && !productids.equals("")) {
			String[] productIdstr = productids.split(",");
			for (String str : productIdstr) {
				productIds.add(str);
			}
		}

		// Type "0" needs in-app support and type "1" needs subscription support. Any other type,
		// or a type whose support flag is unset, shows a toast and never calls the listener.
		if("0".equals(params.get("type"))&&flexionIsSupportInApp){
			billingService.getItemDetails(ItemType.IN_APP, productIds, callBack);
		}else if("1".equals(params.get("type"))&&flexionIsSupportSub){
			billingService.getItemDetails(ItemType.SUBSCRIPTION, productIds, callBack);
		}else{
			FennoLorSDK.showShortToast("The operation is not supported");
		}
	}

	//获取参数中所有值组成的集合
	public Set<String> getPurchaseItemSet(HashMap<String, String> params){
		// Only the map's values are kept and duplicate values collapse. A null or empty map gives
		// an empty set.
		Set<String> productids = new HashSet<String>();
		if(params!=null&&params.size()>0){
			productids.addAll(params.values());
		}
		return productids;
	}
}
