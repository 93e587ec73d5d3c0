/*
 * Static entry point the game calls to set up the SDK, log in, pay, share and log Facebook events,
 * with state shared across SDK screens held in static fields. init must run first: it stores the
 * game Activity and listener, builds the account store from private shared preferences and
 * requests a signature. Login and pay requests go through checkSignature, which reuses the stored
 * signature or fetches a new one and then runs the given callback. Requests gather device
 * parameters, add appid, dev_id and sig, and post them on the main thread to the current server
 * URL with a response handler that carries on from there. The loading dialog, the current
 * Activity, the sign callback and the current pay parameters are single static slots, so each new
 * value replaces the previous one.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.StateCodeTags;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.floatView.FloatViewController;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.ZLPermissionUtils;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKFacebookShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKShareCallback;
import com.fennolor.sharesdk.ZLThirdSDKShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKVKShareInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * SDK对外接口：初始化、签名、账号信息、对话框、SDK界面管理和资源查找
 */
public class FennoLorSDK {

	/**
	 * Ends in a space so each log line reads as this prefix followed by the message.
	 */
	private static final String TAG = "FennoLorSDK ";
	/**
	 * Shared-preferences file behind the account store; accounts saved under another name are not
	 * seen.
	 */
	private static final String ACCOUNT_INFO_NAME = "fennolor_sdk_account";

	/**
	 * 游戏主Activity，init时传入
	 */
	public static Activity mContext = null;
	/**
	 * init时传入的回调，接收初始化、登录等结果
	 */
	public static ZLCallbackListener mListener = null;
	/**
	 * pay时传入的支付回调
	 */
	public static ZLPayCallbackListener mPayListener = null;
	/**
	 * 第一次成功获取签名后为true
	 */
	public static boolean sdk_getsign_flag = false;
	/**
	 * 本设备第一次登录这个游客账号，登录结束前先打开游客绑定界面
	 */
	public static boolean is_first_guest_login = false;
	/**
	 * 游客绑定账号中
	 */
	public static boolean is_guest_login_bind = false;
	/**
	 * 用户中心绑定账号中
	 */
	public static boolean is_bind_account_flag = false;
	/**
	 * 正在绑定的游客账号的openid、token
	 */
	public static String saveBindGuestOpenid = "";
	public static String saveBindGuestToken = "";
	/**
	 * 用户中心正在绑定的账号的openid、token
	 */
	public static String saveBindAccountOpenid = "";
	public static String saveBindAccountToken = "";

	/**
	 * Null until init runs; getAccountInfo returns it without a check, so getUserId,
	 * getAccessToken, autoLogin and checkSignature need init to have run first.
	 */
	private static AccountSaveInfo mAccountInfo = null;
	/**
	 * Activity the SDK screens currently run on; toasts prefer it over mContext, while resource
	 * lookups prefer mContext.
	 */
	private static Activity mCurContext = null;
	/**
	 * 当前签名请求完成后的回调，切换备用地址重试时沿用
	 */
	private static ZLGetHttpInfoCallbackListener mSignCallback = null;
	/**
	 * Only one loading dialog exists at a time, because showDailogLoading closes the previous one
	 * before creating another.
	 */
	private static ProgressDialog mLoadingDialog = null;
	/**
	 * Holds each registered Activity at most once, since addActivity skips nulls and duplicates.
	 */
	private static final List<Activity> mActivityList = new ArrayList<Activity>();
	/**
	 * Bound to the main looper, so runOnMainThread always queues the work on the UI thread, even
	 * when already called from it.
	 */
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private static boolean mDebug = false;
	/**
	 * 已显示悬浮球的游戏Activity
	 */
	private static Activity mFloatActivity = null;
	/**
	 * 游戏上报的扩展信息（角色ID等）和用户扩展信息，保存到下次上报
	 */
	private static HashMap<String, String> mExtendInfo = new HashMap<String, String>();
	/**
	 * Replaced whole on each setUserAuanyExtInfo call, whereas mExtendInfo merges new keys into
	 * the old ones.
	 */
	private static String mUserAuanyExtInfo = "";
	/**
	 * 当前订单向服务器请求bill_id的参数，收到bill_id后记入
	 */
	private static Hashtable<String, String> mCurPayInfo = null;

	/*
	 * ****************************渠道调用****************************
	 */

	/**
	 * 初始化：保存Activity和回调，设置appId、appKey及服务器地址，获取设备ID，然后获取签名，
	 * 第一次获取成功后回调10000，全部地址失败时由GetSignResponse回调-9999
	 */
	public static void init(Activity activity, ZLCallbackListener listener, String appId, String appKey,
			ArrayList<String> urls, ArrayList<String> hosts) {
		LogUtil.LogD(TAG + "init appId = " + appId);
		// Stored before anything else because getSignaInfo, the sign callback and the resource
		// lookups read mContext.
		mContext = activity;
		mListener = listener;
		// Reset so that a repeated init reports 10000 again once its first signature arrives.
		sdk_getsign_flag = false;
		setCurContext(activity);

		// Server settings must be in place before any app id or URL is read below; appId and
		// appKey are passed as a two-entry table keyed by HttpConstant's tag names.
		HttpConstant.init(StringUtil.ofTable(HttpConstant.appTag, appId, HttpConstant.appKeyTag, appKey), urls, hosts);
		// Created here, so anything that goes through getAccountInfo before init fails on a null
		// store.
		mAccountInfo = new AccountSaveInfo(activity.getSharedPreferences(ACCOUNT_INFO_NAME, Context.MODE_PRIVATE));
		String deviceId = getDeviceId();
		LogUtil.LogD(TAG + "init deviceId = " + deviceId);
		ZLThirdParty.getInstance().init(activity);
		// Google Play billing is prepared on every init, Flexion only when FlexionUtils reports it
		// is on; the same switch later picks the pay route in pay and hides the Google Play login
		// in getIsNeedShowGooglePlay.
		ZLGooglePay.getInstance().initGooglePay(activity);
		if (FlexionUtils.getInstance().getIsFlexion()) {
			FlexionUtils.getInstance().flexionInit(activity);
		}

		// checkSignature later overwrites this slot with its own caller's callback when it has to
		// fetch a fresh signature.
		mSignCallback = new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				// GetSignResponse sets sdk_getsign_flag after this call, so only the first signature reports 10000.
				if (!sdk_getsign_flag && mListener != null) {
					mListener.onResponse(ZLSDKStatusCode.CONNECT_SUCCESS, "sdk init success");
				}
				// UI config and the update check run once per init, gated by the same flag as the
				// success report above.
				if (!sdk_getsign_flag) {
					getUIConfig();
					ZLSDKUpdateMgr.checkGameUpdate(mContext, new ZLCallbackListener() {
						@Override
						public void onResponse(int code, String msg) {
							LogUtil.LogD(TAG + "checkGameUpdate code = " + code);
						}
					});
				}
			}
		};
		// Must come after the assignment above, because getSignaInfo reads mSignCallback when it
		// builds its response handler.
		getSignaInfo();
	}

	/**
	 * 获取需隐藏的第三方平台列表
	 */
	private static void getUIConfig() {
		// Runs from the first sign callback, so sig carries whatever signature is stored at that
		// point.
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
				"dev_id", getDeviceId(), "sig", getLocalSignature());
		final GetUIConfigResponse httpResponse = new GetUIConfigResponse(mContext);
		// Parameters and handler are built on the calling thread; only the post itself is queued
		// on the main thread.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_thirdplat_hide", paramTable, httpResponse);
			}
		});
	}

	public static void setAgreementUrl(String url) {
		HttpConstant.setAgreementUrl(url);
	}

	/**
	 * 打开登录界面
	 */
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, ZLFirstLoginNewActivity.class));
	}

	/**
	 * 游客快速登录：不打开登录界面，直接游客登录
	 */
	public static void quickStart(Activity activity) {
		// A guest login with an empty token; GuestLoginResponse decides from the result whether
		// this is the device's first guest login.
		loginRequest(activity, "/account2/guest_login", StringUtil.ofTable("token", ""), new GuestLoginResponse(activity));
	}

	/**
	 * 自动登录：用当前保存账号的token登录，没有可用的账号时打开登录界面
	 */
	public static void autoLogin() {
		AccountKey curAccount = getAccountInfo().getCurAccount();
		String token = getAccountInfo().getSaveToken(curAccount);
		// A missing current account or an empty saved token sends the player to the full login
		// screen instead of a token login.
		if (curAccount == null || StringUtil.isEmpty(token)) {
			start(mContext);
			return;
		}
		loginRequest(mContext, "/account2/login_with_token", StringUtil.ofTable("openid", curAccount.getUserId(), "token", token),
				new LoginWithTokenResponse(mContext));
	}

	/**
	 * 签名后带上设备信息发登录请求
	 */
	private static void loginRequest(final Activity activity, final String url, final Hashtable<String, String> params,
			final HttpResponseListener response) {
		// Parameters are filled only once a signature is available, so the sig added below is the
		// stored or freshly fetched one.
		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				// Replaces any loading dialog already open, since showDailogLoading closes the
				// previous one.
				showDailogLoading(activity, getResourceMsg("info_msg_signing_in"));
				// Device details travel as one JSON string in the info field; idfa is always sent
				// empty.
				String infoJson = JSONUtil.toJsonString(StringUtil.ofTable("memory", DeviceUtil.getSystemMemory(mContext),
						"network_access", DeviceUtil.getNetworkAccess(mContext), "idfa", ""));
				// putAll writes into the caller's table, so these keys overwrite any same-named
				// ones while the caller's own keys such as openid and token stay.
				params.putAll(StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "dev_id", getDeviceId(),
						"dev_type", DeviceUtil.getDeviceType(activity), "dev_model", DeviceUtil.getDeviceModel(),
						"dev_sys", DeviceUtil.getAndroidSysVersion(), "dev_carrier", DeviceUtil.getDeviceCarrier(mContext),
						"info", StringUtil.formatString(infoJson), "sig", getLocalSignature()));
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// The server address is read inside the posted task, so a switch of
						// address before the task runs is picked up.
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url, params, response);
					}
				});
			}
		});
	}

	/**
	 * 打开用户中心（账号页），没有登录时提示error_bind_nouser
	 */
	public static void startUserCenter() {
		// Guards against calls before init, after logout or with no current account; each case
		// shows the same not-logged-in error and opens nothing.
		if (mAccountInfo == null || !mAccountInfo.isLogined() || mAccountInfo.getCurAccount() == null) {
			showDailogError(mContext, getResourceString("error_bind_nouser"), "", null);
			return;
		}
		mContext.startActivity(new Intent(mContext, ZLSDKAccountActivity.class));
	}

	/**
	 * 游戏登录角色后上报的扩展信息，如RoleId
	 */
	public static void submitExtendInfo(HashMap<String, String> info) {
		LogUtil.LogD(TAG + "submitExtendInfo " + info);
		// Merges into the kept map, so keys from earlier calls stay unless the new map overwrites
		// them; a null map throws.
		mExtendInfo.putAll(info);
	}

	/**
	 * 游戏设置的用户扩展信息
	 */
	public static void setUserAuanyExtInfo(String extinfo) {
		LogUtil.LogD(TAG + "setUserAuanyExtInfo " + extinfo);
		mUserAuanyExtInfo = extinfo;
	}

	/**
	 * 支付：用当前账号的openid生成订单并检查，再按支付渠道（Flexion代付或Google Play）向服务器请求bill_id；
	 * 订单不合法或未登录时回调9
	 */
	public static void pay(final Activity activity, String productId, String orderId, String amount, String currency,
			String serverId, String callbackUrl, String roleId, String extInfo, ZLPayCallbackListener listener) {
		// Replaces any earlier pay listener, so only the latest pay call receives results.
		mPayListener = listener;
		// The openid comes from getUserId, which is an empty string when no account is current.
		final ZLPayInfo payInfo = new ZLPayInfo(productId, orderId, amount, currency, serverId, callbackUrl,
				getUserId(), roleId, extInfo);
		if (!payInfo.checkPayInfo()) {
			if (mPayListener != null) {
				// Reported with an empty message and the caller's order id, before any dialog or
				// request is made.
				mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, "", orderId);
			}
			return;
		}
		// Opened before the signature check so it also covers the time spent fetching a signature.
		showDailogLoading(activity, getResourceMsg("info_msg_loading"));
		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				// The pay route is read when the signature is ready, not when pay was called.
				if (FlexionUtils.getInstance().getIsFlexion()) {
					FlexionUtils.getInstance().getFlexionBillId(activity, payInfo);
				} else {
					getGooglePayBillId(activity, payInfo);
				}
			}
		});
	}

	/**
	 * 向服务器请求Google Play支付的bill_id，参数同Flexion代付，由GetGooglePayBindInfoResponse发起支付
	 */
	private static void getGooglePayBillId(Activity activity, ZLPayInfo payInfo) {
		// Every pay field is sent as given, together with the current account's token, pay_type
		// fixed to googlepay and device details.
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
				"openid", payInfo.getOpenid(), "sig", getLocalSignature(), "token", getAccessToken(),
				"order_id", payInfo.getOrderId(), "server_id", payInfo.getServer_id(),
				"product_id", payInfo.getProduct_id(), "amount", payInfo.getAmount(), "currency", payInfo.getCurrency(),
				"callback_url", payInfo.getGm_callback_url(), "pay_type", "googlepay", "device_uuid", getDeviceId(),
				"device_type", DeviceUtil.getDeviceType(activity), "device_os", DeviceUtil.getAndroidSysVersion(),
				"roleid", payInfo.getRoleId(), "ext_info", payInfo.getExtInfo());
		// Stored before the request so the response side can read the same parameters back through
		// get_curPayInfo.
		set_curPayInfo(paramTable);
		final GetGooglePayBindInfoResponse response = new GetGooglePayBindInfoResponse(activity, payInfo);
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/get_googleplay_billid_with_openid",
						paramTable, response);
			}
		});
	}

	/**
	 * Google Play商品价格，按商品ID回调
	 */
	public static void getProductPrice(Activity activity, List<String> skuList, ZLPayGetPriceCallbackListener listener) {
		ZLGooglePay.getInstance().getProductPrice(activity, skuList, listener);
	}

	/**
	 * 打开Google Play商店中该应用的页面，没有商店应用时用浏览器打开
	 */
	public static void openGooglePlayStore(String packageName) {
		try {
			// The market scheme opens the store app; when no Activity handles it,
			// ActivityNotFoundException falls through to the web page below.
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * 游戏Activity的权限申请结果
	 */
	public static void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ZLPermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 游戏Activity的界面结果，第三方登录和分享的结果由此返回
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes mContext, the Activity given to init, not the Activity whose result this is.
		ZLThirdParty.getInstance().onActivityResult(mContext, requestCode, resultCode, data);
	}

	/*
	 * ****************************第三方分享、Facebook事件****************************
	 */

	/**
	 * 分享到platform（Facebook或vk），params含imageUrl、title、description、targetUrl，
	 * contentType：3000 链接，3002 图片。缺少内容时不分享
	 */
	public static void shareGameAppWithType(HashMap<String, String> params, String platform, int contentType) {
		LogUtil.LogD(TAG + "shareGameAppWithType platform = " + platform + " contentType = " + contentType);
		ZLThirdSDKShareInfo shareInfo = null;
		// Only codes 1004 (Facebook builder) and 1006 (VK builder) are handled; any other code
		// leaves shareInfo null and the share is dropped with an error log.
		int platformType = ThirdSDKUtils.getPlatformType(platform);
		if (platformType == 1004) {
			// Keys missing from params are passed on as null values.
			shareInfo = new ZLThirdSDKFacebookShareInfo.Builder().setActivityContent(mContext)
					.setContentType(contentType).setTargeturl(params.get("targetUrl")).setTitle(params.get("title"))
					.setDescription(params.get("description")).setImageuri(params.get("imageUrl")).create();
		} else if (platformType == 1006) {
			shareInfo = new ZLThirdSDKVKShareInfo.Builder().setActivityContent(mContext)
					.setContentType(contentType).setUrl(params.get("targetUrl")).setTitle(params.get("title"))
					.setDecription(params.get("description")).setImagepath(params.get("imageUrl")).create();
		}
		if (shareInfo == null) {
			LogUtil.LogE(TAG + "shareGameAppWithType share info error!");
			return;
		}
		// The callback only logs, so no share result reaches the game.
		shareInfo.share(mContext, new ZLThirdSDKShareCallback() {
			@Override
			public void onSuccess(String msg) {
				LogUtil.LogD(TAG + "share success " + msg);
			}

			@Override
			public void onCancel() {
				LogUtil.LogD(TAG + "share cancel");
			}

			@Override
			public void onFailed(String msg) {
				LogUtil.LogE(TAG + "share failed " + msg);
			}
		});
	}

	/**
	 * 记录Facebook事件，params可为null
	 */
	public static void addLoggerWihtFaceBook(String event, Map<String, String> params) {
		// With a null map the event is logged with no parameters; otherwise each entry becomes one
		// string parameter of the Bundle.
		Bundle parameters = null;
		if (params != null) {
			parameters = new Bundle();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				parameters.putString(entry.getKey(), entry.getValue());
			}
		}
		// A new logger is made on each call from mContext, so init must have run.
		AppEventsLogger.newLogger(mContext).logEvent(event, parameters);
	}

	public static void sendFacebookEvent(String eventName, Map<String, String> params) {
		// Same as addLoggerWihtFaceBook under another name.
		addLoggerWihtFaceBook(eventName, params);
	}

	public static void setFacebookLoggerDebug(boolean isDebug) {
		FacebookSdk.setIsDebugEnabled(isDebug);
	}

	public static void setFacebookAutoLogger(boolean isEnabled) {
		FacebookSdk.setAutoLogAppEventsEnabled(isEnabled);
	}

	/*
	 * ****************************签名、设备ID****************************
	 */

	/**
	 * 从当前服务器地址获取签名，结果由GetSignResponse保存后回调mSignCallback
	 */
	public static void getSignaInfo() {
		// Reads mSignCallback now, when the handler is built, so a later change of the field does
		// not reach this request.
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
				"dev_id", getDeviceId());
		final GetSignResponse httpResponse = new GetSignResponse(mContext, mSignCallback);
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/sig", paramTable, httpResponse);
			}
		});
	}

	/**
	 * 本地签名有效时直接回调，否则重新获取签名后回调
	 */
	public static void checkSignature(ZLGetHttpInfoCallbackListener listener) {
		// A stored signature counts as usable when both its life value and the signature are
		// non-empty; the life value is not compared with any time here.
		if (!getAccountInfo().getSaveSignLife().equals("") && !getLocalSignature().equals("")) {
			if (listener != null) {
				// When a signature is stored, the listener runs at once on the caller's thread;
				// otherwise it runs later, after the fetch.
				listener.onResponse();
			}
			return;
		}
		// getSignaInfo reads this slot when it builds its response handler, so the assignment must
		// come first.
		mSignCallback = listener;
		getSignaInfo();
	}

	public static String getLocalSignature() {
		return getAccountInfo().getSaveSignature();
	}

	public static ZLCallbackListener getCommonLinstener() {
		return mListener;
	}

	public static String getDeviceId() {
		return DeviceUtil.getInstance().getDeviceId();
	}

	/**
	 * 设备ID与本地缓存不一致时通知游戏（-10003）
	 */
	public static void changedSavedDeveiceId(String curDeviceId, String cacheDeviceId) {
		// Nothing is reported before init has set a listener.
		if (mListener == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject();
			object.put("curDeviceId", StringUtil.formatString(curDeviceId));
			object.put("cacheDeviceId", StringUtil.formatString(cacheDeviceId));
			// The game receives one JSON object string with the keys curDeviceId and
			// cacheDeviceId.
			mListener.onResponse(ZLSDKStatusCode.CHANGE_DEVICEID_NOTICE, object.toString());
		} catch (Exception e) {
			LogUtil.LogE(TAG + "changedSavedDeveiceId error!", e);
		}
	}

	/*
	 * ****************************账号信息****************************
	 */

	public static AccountSaveInfo getAccountInfo() {
		return mAccountInfo;
	}

	public static boolean isLogined() {
		// Unlike callers of getAccountInfo, returns false before init instead of failing.
		return mAccountInfo != null && mAccountInfo.isLogined();
	}

	/**
	 * @return 当前账号的userid（服务器的openid）
	 */
	public static String getUserId() {
		AccountKey curAccount = getAccountInfo().getCurAccount();
		return curAccount == null ? "" : curAccount.getUserId();
	}

	public static String getAccessToken() {
		// The current account is passed even when it is null.
		return getAccountInfo().getSaveToken(getAccountInfo().getCurAccount());
	}

	/**
	 * 登录结束：本设备第一次登录的游客先打开游客绑定界面，否则提示登录的账号并回调游戏0
	 */
	public static void showLoginDailog(int showtype, String showname, AccountKey key) {
		// A first guest login is sent to the bind screen with the guest's openid and saved token,
		// and returns before the welcome toast, the game's success callback and the float ball.
		if (is_first_guest_login && key != null && AccountType.isGuestUser(key.getAccountType())) {
			Intent intent = new Intent(mContext, ZLGuestLoginBindActivity.class);
			intent.putExtra("openid", key.getUserId());
			intent.putExtra("token", getAccountInfo().getSaveToken(key));
			mContext.startActivity(intent);
			return;
		}
		// showname is formatted into the info_login_welcome string.
		showShortToast(String.format(getResourceString("info_login_welcome"), showname));
		if (mListener != null) {
			// The game receives the account map of key rendered as a string.
			mListener.onResponse(ZLSDKStatusCode.LOGIN_SUCCESS, getAccountInfo().getAccountInfoStr(getAccountInfo().getAccountMap(key)));
		}
		// 登录后在游戏界面显示悬浮球（每个游戏Activity一个），点击进入用户中心
		if (mFloatActivity != mContext) {
			new FloatViewController(mContext);
			mFloatActivity = mContext;
		}
	}

	/*
	 * ****************************错误、对话框、提示****************************
	 */

	/**
	 * 统一处理的错误码，返回true表示已处理。签名失效时清除本地签名，下次checkSignature重新获取
	 */
	public static boolean checkErrorType(String code) {
		// Only the invalid-signature code has an effect; the method returns false for every code,
		// so callers still show their own error.
		if (StateCodeTags.SIFN_INVALID_CODE.equals(code) && mAccountInfo != null) {
			mAccountInfo.SaveSignature("");
		}
		return false;
	}

	/**
	 * 第三方账号已绑定其他账号（10170）时提示它绑定的账号类型，返回true；其他错误同checkErrorType(code)
	 */
	public static boolean checkErrorType(Activity activity, String code, String showtype) {
		// Any other code, or a bind conflict without a showtype, goes to the one-argument version,
		// which returns false.
		if (!StateCodeTags.ACCOUNT_BIND_ANOTHERID.equals(code) || StringUtil.isEmpty(showtype)) {
			return checkErrorType(code);
		}
		// Default label when showtype matches none of the three known types; showtype is compared
		// with the decimal string of each AccountType constant.
		String typeName = getResourceString("sdk_label_account");
		if (showtype.equals(String.valueOf(AccountType.GUEST_USER))) {
			typeName = getResourceString("sdk_label_guest");
		} else if (showtype.equals(String.valueOf(AccountType.FACEBOOK_USER))) {
			typeName = getResourceString("sdk_label_facebook");
		} else if (showtype.equals(String.valueOf(AccountType.GOOGLE_USER))) {
			typeName = getResourceString("sdk_label_google");
		}
		showDailogError(activity, String.format(getResourceString("error_bind_account_existed_type"), typeName), "", null);
		return true;
	}

	/**
	 * 错误提示框，关闭后回调listener
	 */
	public static void showDailogError(Activity activity, String msg, String title, final ZLCallbackListener listener) {
		// A null or finishing Activity cannot host a dialog, so the message is only logged and the
		// listener is never called.
		if (activity == null || activity.isFinishing()) {
			LogUtil.LogE(TAG + "showDailogError activity error! " + msg);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null);
		if (!StringUtil.isEmpty(title)) {
			builder.setTitle(title);
		}
		AlertDialog dialog = builder.create();
		// Fires on any dismissal, by OK, back or an outside touch, always with code 0.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (listener != null) {
					listener.onResponse(0, "");
				}
			}
		});
		dialog.show();
	}

	/**
	 * 选择框：确定回调1，取消回调0；listener为null时只显示提示和确定按钮
	 */
	public static void showDailogWithType(Activity activity, String msg, final ZLCallbackListener listener) {
		if (activity == null || activity.isFinishing()) {
			LogUtil.LogE(TAG + "showDailogWithType activity error! " + msg);
			return;
		}
		// Not cancelable, so back cannot close it and the user must press a button.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false);
		if (listener == null) {
			builder.setPositiveButton(android.R.string.ok, null);
		} else {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onResponse(1, "");
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onResponse(0, "");
				}
			});
		}
		builder.create().show();
	}

	public static void showDailogLoading(Activity activity, String msg) {
		// Closed first, even when the new Activity is unusable, so an early return still leaves no
		// loading dialog open.
		closeDailog();
		if (activity == null || activity.isFinishing()) {
			LogUtil.LogE(TAG + "showDailogLoading activity error!");
			return;
		}
		mLoadingDialog = new ProgressDialog(activity);
		mLoadingDialog.setMessage(msg);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show();
	}

	public static void closeDailog() {
		if (mLoadingDialog == null) {
			return;
		}
		// dismiss can throw when the dialog's window is already gone; the error is logged and the
		// field is cleared anyway.
		try {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			LogUtil.LogE(TAG + "closeDailog error!", e);
		}
		mLoadingDialog = null;
	}

	/**
	 * SDK界面销毁时关闭它的加载框
	 */
	public static void dismiss() {
		closeDailog();
	}

	public static void showShortToast(final String msg) {
		// The context is chosen now, the toast is shown later on the main thread.
		final Context context = mCurContext != null ? mCurContext : mContext;
		if (context == null) {
			LogUtil.LogE(TAG + "showShortToast context error! " + msg);
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * ****************************SDK界面、当前Activity****************************
	 */

	/**
	 * 登记SDK界面，finishActivity和clearActivitys可关闭它
	 */
	public static void addActivity(Activity activity) {
		if (activity != null && !mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	public static void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// Removed before finishing, and finish is skipped for an Activity already finishing, so
		// calling twice does not finish twice.
		mActivityList.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 关闭已登记的该类界面
	 */
	public static void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes entries from mActivityList during
		// the loop.
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			// Exact class match, so subclasses of cls are left open.
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 关闭全部已登记的SDK界面
	 */
	public static void clearActivitys() {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			finishActivity(activity);
		}
		// Leaves the list empty even if an entry was not removed by finishActivity.
		mActivityList.clear();
	}

	/**
	 * SDK界面使用游戏界面的屏幕方向
	 */
	public static void setActivityScreenOrientation(Activity activity) {
		// An unspecified game orientation leaves the SDK screen's own setting as it is.
		if (mContext == null || mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			return;
		}
		try {
			// Any exception from setRequestedOrientation is logged and ignored.
			activity.setRequestedOrientation(mContext.getRequestedOrientation());
		} catch (Exception e) {
			LogUtil.LogE(TAG + "setActivityScreenOrientation error!", e);
		}
	}

	/**
	 * 触摸点是否在界面窗口外
	 */
	public static boolean isOutOfBounds(Activity activity, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		final View decorView = activity.getWindow().getDecorView();
		// Coordinates are relative to the window and the slop widens each side; with slop 8 and a
		// decor view 400 wide, x from -8 to 408 counts as inside.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	public static boolean checkCurContext() {
		return mCurContext != null;
	}

	public static Activity getCurContext() {
		return mCurContext;
	}

	public static void setCurContext(Activity activity) {
		mCurContext = activity;
	}

	public static void runOnMainThread(Runnable runnable) {
		mMainHandler.post(runnable);
	}

	/*
	 * ****************************资源****************************
	 */

	/**
	 * @return id资源，没有时返回0
	 */
	public static int getResourceId(String name) {
		return getResourceId(name, "id");
	}

	/**
	 * @return defType类型的资源id，没有时返回0
	 */
	public static int getResourceId(String name, String defType) {
		// Prefers the game Activity, unlike showShortToast; returns 0 before any Activity is
		// known, the same value getIdentifier gives for a missing name.
		Context context = mContext != null ? mContext : mCurContext;
		if (context == null || StringUtil.isEmpty(name)) {
			return 0;
		}
		try {
			return context.getResources().getIdentifier(name, defType, context.getPackageName());
		} catch (Exception e) {
			LogUtil.LogE(TAG + "getResourceId error! " + name, e);
			return 0;
		}
	}

	/**
	 * @return 字符串资源，没有时返回name本身
	 */
	public static String getResourceString(String name) {
		int id = getResourceId(name, "string");
		if (id == 0) {
			// Falling back to the name lets callers pass error codes as names, e.g.
			// getResourceString(errorCode) shows the raw code when no string has that name.
			return name;
		}
		try {
			// Uses the same context preference as getResourceId, which found the id.
			return (mContext != null ? mContext : mCurContext).getString(id);
		} catch (Exception e) {
			LogUtil.LogE(TAG + "getResourceString error! " + name, e);
			return name;
		}
	}

	/**
	 * 加载框提示语
	 */
	public static String getResourceMsg(String name) {
		return getResourceString(name);
	}

	/**
	 * SDK界面布局名的后缀，布局不区分时为空
	 */
	public static String getLayoutPostfix() {
		// Always empty, so layout names are used as given.
		return "";
	}

	/*
	 * ****************************配置****************************
	 */

	/**
	 * SZN版本的logo、图标和协议文字，本版本不使用
	 */
	public static boolean isSznFlag() {
		return false;
	}

	public static void setDebug(boolean debug) {
		mDebug = debug;
	}

	public static boolean isDebug() {
		return mDebug;
	}

	/**
	 * 用Google Play支付时显示Google Play登录，开启Flexion代付时不显示
	 */
	public static boolean getIsNeedShowGooglePlay() {
		return !FlexionUtils.getInstance().getIsFlexion();
	}

	/*
	 * ****************************当前支付****************************
	 */

	public static void set_curPayInfo(Hashtable<String, String> payInfo) {
		// Keeps the caller's table itself, not a copy.
		mCurPayInfo = payInfo;
	}

	public static Hashtable<String, String> get_curPayInfo() {
		return mCurPayInfo;
	}
}
