/*
 * Bridges a generic game SDK base class to a channel SDK, FennoLorSDK. initImpl reads app
 * credentials and server addresses from the init config, starts FennoLorSDK with a status
 * listener, and registers Firebase, in-app message and local-notification listeners that forward
 * events to the game through extCallBackAction. Login, pay, key and lifecycle hooks from SDKBase
 * call into FennoLorSDK. Its status codes come back through listeners that call loginSucceed,
 * paySucceed and related base methods. Static fields hold the current token, open id and user id,
 * and both login and account-refresh callbacks write them. customAction sends string-named
 * requests to Adjust, Firebase, IronSource, sharing and notification helpers, and hands any other
 * name to a plugin and then to the base class.
 */
package com.fennolor.unisdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeviceIdsRead;
import com.seldenia.push.ZLNotificationCheckManager;
import com.seldenia.push.listeners.ZLNotificationCheckListener;
import com.zalmemex.ads.ZLIronSourceAdsManager;
import com.zalmemex.ads.listeners.ZLIronSourceAdsListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdvanceSettingsListener;
import com.zalmemex.firebaseplugin.FirebaseAnalyticsManager;
import com.zalmemex.firebaseplugin.FirebaseCrashManager;
import com.zalmemex.firebaseplugin.FirebaseInAppMessageManager;
import com.zalmemex.firebaseplugin.FirebaseMessageManager;
import com.zalmemex.firebaseplugin.FirebaseRemoteManager;
import com.zalmemex.firebaseplugin.listeners.FirebaseInAppMessageListener;
import com.zalmemex.firebaseplugin.listeners.FirebaseMessageListener;
import com.zalmemex.firebaseplugin.listeners.FirebaseRemoteListener;
import com.zalmemex.firebaseplugin.services.ZLFirebase;
import com.zalmemex.firebaseplugin.services.ZLFirebaseInterface;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.open.UserInfo;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.ThirdSDKUtils;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.FlexionUtils;
import com.fennolor.sharesdk.ZLThirdLogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter that maps SDKBase init, login, pay, lifecycle and custom actions onto FennoLorSDK.
 * It also wires up Adjust, Firebase, IronSource ads and local notifications.
 */
@SuppressLint("NewApi")
public final class FennolorAboardSDK extends SDKBase {

	/**
	 * Every LogUtil call that passes TAG logs under the fully qualified class name. A few calls
	 * further down pass the literal tag "fennolor" instead, so filtering on TAG alone misses those
	 * lines.
	 */
	private static final String TAG = FennolorAboardSDK.class.getName();

    /**
     * getVersion reports this adapter string. It is separate from the "1.0" that onLoginSuccess
     * puts inside the channel token.
     */
    private static final String VERSION = "4.0.0"; //SDK版本号
    /**
     * getChannelName reports this constant whatever the config holds.
     */
    private static final String CHANNEL_NAME = "Fennolor";

    /**
     * Returns 0 when "channelId" is absent or not an integer.
     */
    public int getChannelId() {
        int iChannelId = 0;
        try {
            // The parse is strict. For example, "1024" gives 1024, while "12a" or " 12" throws
            // NumberFormatException and the method keeps 0. A missing key makes get return null,
            // and the NullPointerException from getStringValue is caught the same way.
            iChannelId = Integer.parseInt(getInitConfig().get("channelId").getStringValue());
        }catch (Exception e){
            e.printStackTrace();
        }
        return iChannelId;
    }
    public String getChannelName(){
        return CHANNEL_NAME;
    }
    protected String getVersion(){
        return VERSION;
    }

    /**
     * There is no try block here, unlike getChannelId, so the init config must contain "appId" or
     * the call throws.
     */
    public String getChannelAppid(){
        return getInitConfig().get("appId").getStringValue();
    }

    /**
     * Returns the empty string for any argument.
     */
    public String getPayInfo(String test) {
        return "";
    }


	/**
	 * initImpl sets this, and onLoginSuccess reads "appId" from it again to build the token. It
	 * stays null until initImpl has run, so login callbacks depend on init having happened first.
	 */
	Map<String, Param> initParams = null;

    /**
     * ironSourceAdvancedSettings and ironSourceInit create this lazily. onPause and onResume check
     * it for null because neither action may have been called yet.
     */
    private ZLIronSourceAdsManager ironSourceAdsManager;

	@Override
	protected ConfigReader getConfigReader() {
		// A new reader is built on each call, bound to whatever activity SDKBase holds at that
		// moment.
		return new FennolorConfigReader(getActivity());
	}

    /**
     * These are static, so they are shared by every instance. They are written from the init
     * callbacks and from onLoginSuccess.
     */
    private static String save_curToken = "";
    private static String save_curOpenId = "";
    /**
     * The stored user id depends on which callback ran last. After onLoginSuccess it carries the
     * "$fennolor" suffix, and after REFRESH_ACCOUNTINFO it holds the raw "userid" from the server
     * message. For example, login gives "42$fennolor", and a later refresh gives "42".
     */
    private static String save_curUserId = "";

    /**
     * This becomes true only in the ironSourceInit branch when a callback is supplied. Nothing in
     * this class resets it.
     */
    private boolean isIronSourceInit = false;

	@Override
	protected void initImpl() {
		// Debug logging for this class and the third-party log helper is switched on at the start
		// of every init, before any config is read.
		LogUtil.setLOG(true);//开启日志
        ZLThirdLogUtil.setIsDebug(true);
		LogUtil.i(TAG, "sdk init");
		// SDK初始化：读取基本参数（游戏AppID、Key、服务器地址及备用地址）
		initParams = getInitConfig();
		// "appId" and "appKey" here, and the four server keys below, must all exist in the init
		// config. A missing key throws from getStringValue before FennoLorSDK.init is reached.
		String APP_ID = initParams.get("appId").getStringValue();
		String APP_KEY = initParams.get("appKey").getStringValue();

        String sdkserver_address = initParams.get("server_oauth_url").getStringValue();
        //备用域名
        String sdkserver_back_address = initParams.get("server_back_url").getStringValue();

        String strHostUrl = initParams.get("server_host_url").getStringValue();
        String strHostBackUrl = initParams.get("server_host_back_url").getStringValue();

        // 域名容灾信息
		ArrayList<String> urlArr = new ArrayList<String>();
		// Each list holds the primary address first and the backup second, and the host list
		// follows the same order. The retried init inside the CONNECT_ERROR case reuses these same
		// two lists.
		urlArr.add(sdkserver_address);
        urlArr.add(sdkserver_back_address);
        ArrayList<String> hostArr = new ArrayList<String>();
        hostArr.add(strHostUrl);
        hostArr.add(strHostBackUrl);
        // This listener serves the first init attempt. It handles account refresh, guest binding,
        // connection state, login, device-id change and the init result codes, and any other code
        // falls to default and is ignored.
        ZLCallbackListener listener = new ZLCallbackListener() {
			@Override
			public void onResponse(int statusCode, String msg) {
				switch (statusCode) {
					case ZLSDKStatusCode.REFRESH_ACCOUNTINFO:{
						//账号刷新
						LogUtil.i(TAG, "sdk REFRESH_ACCOUNTINFO");
                        // getString throws on a missing key, and fields assigned before the throw
                        // keep their new values. For example, without "userid" the token and open
                        // id are still replaced.
                        if (msg != null && !TextUtils.isEmpty(msg)) {
                            try {
                                // A message that is not valid JSON throws here and is only logged,
                                // so the three saved fields are left untouched.
                                JSONObject object = new JSONObject(msg);
                                save_curToken = object.getString("token");
                                save_curOpenId = object.getString("openid");
                                save_curUserId = object.getString("userid");
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.e(TAG, "REFRESH_ACCOUNTINFO data error!");
                            }
                        }
					} break;
					// A bind failure is only logged and nothing is forwarded to the game.
					case ZLSDKStatusCode.BIND_FAIL:
                        LogUtil.i(TAG, "sdk BIND_FAIL");
						break;
					case ZLSDKStatusCode.GUEST_BIND_ACCOUNT:
                        LogUtil.i(TAG, "sdk GUEST_BIND_ACCOUNT");
                        // A guest bind updates token and open id but leaves save_curUserId as it
                        // was.
                        if (msg != null && !TextUtils.isEmpty(msg)) {
                            try {
                                JSONObject object = new JSONObject(msg);
                                save_curToken = object.getString("token");
                                save_curOpenId = object.getString("openid");
                                // Both guest keys are required. If either is missing, the token
                                // and open id above have already been replaced but
                                // onGuestBindAccount is not sent.
                                String guestOpenid = object.getString("guestOpenid");
                                String guestToken = object.getString("guestToken");

                                HashMap<String, String> callBackParams = new HashMap<String, String>();
                                callBackParams.put("token", save_curToken != null ? save_curToken : "");
                                callBackParams.put("openid", save_curOpenId != null ? save_curOpenId : "");
                                callBackParams.put("guestOpenid", guestOpenid != null ? guestOpenid : "");
                                callBackParams.put("guestToken", guestToken != null ? guestToken : "");

                                LogUtil.e(TAG, "extCallBackAction onGuestBindAccount save_curOpenId+save_curUserId= " + save_curOpenId + save_curUserId + " guestOpenid = " + guestOpenid);
                                // The game receives the keys token, openid, guestOpenid and
                                // guestToken under the action name "onGuestBindAccount".
                                FennolorAboardSDK.this.extCallBackAction("onGuestBindAccount", callBackParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.e(TAG, "REFRESH_ACCOUNTINFO data error!");
                            }
                        }
						break;
					case ZLSDKStatusCode.HTTP_CONNECT_STATE:
                        LogUtil.i(TAG, "sdk HTTP_CONNECT_STATE");
                        // A null message is skipped by this outer check, and an empty one by the
                        // inner check inside the try.
                        if (msg != null){
                            try {
                                if (!TextUtils.isEmpty(msg)) {
                                    JSONObject object = new JSONObject(msg);
                                    String curUrl = object.getString("url");
                                    String state = object.getString("state");

                                    HashMap<String, String> callBackParams = new HashMap<String, String>();
                                    callBackParams.put("url", curUrl != null ? curUrl : "");
                                    callBackParams.put("state", state != null ? state : "");

                                    LogUtil.i(TAG, "extCallBackAction onHttpConnectState!");
                                    // The game receives "url" and "state" under
                                    // "onHttpConnectState". If either key is missing, the catch
                                    // logs and nothing is sent.
                                    FennolorAboardSDK.this.extCallBackAction("onHttpConnectState", callBackParams);
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.e(TAG, "HTTP_CONNECT_STATE data error!");
                            }
                        }
						break;
					// Login results can arrive on this init listener as well as on login_listener,
					// and both go through the same onLoginSuccess.
					case ZLSDKStatusCode.LOGIN_SUCCESS: {
						//登录成功
						onLoginSuccess(statusCode, msg);
					} break;
					case ZLSDKStatusCode.CHANGE_DEVICEID_NOTICE: {
                        LogUtil.i(TAG, "sdk CHANGE_DEVICEID_NOTICE");
						// Device-id changes are handed to changeDeviceIdNotice, which parses the
						// message and calls a reset method by reflection.
						changeDeviceIdNotice(msg);
					} break;
					case ZLSDKStatusCode.CONNECT_SUCCESS:
                        LogUtil.i(TAG, "init success from once");
						// The isInit guard means initSucceed fires once, even if 10000 arrives
						// from both the first and the retried init.
						if (!isInit()) {
							initSucceed("sdk init success info");
						}
						break;
					// Init failure triggers exactly one retry with a second listener. That
					// listener has no -9999 case, so a second failure is not retried again.
					case ZLSDKStatusCode.CONNECT_ERROR: {
						// 初始化失败 重新初始化
						ZLCallbackListener listener = new ZLCallbackListener() {

							// This retry listener repeats the first listener's handling with two
							// differences. BIND_FAIL falls into default and is not logged, and its
							// connection-state case logs nothing before parsing.
							@Override
							public void onResponse(int statusCode, String msg) {
								switch (statusCode) {
									case ZLSDKStatusCode.REFRESH_ACCOUNTINFO:{
										//账号刷新
										LogUtil.i(TAG, "sdk REFRESH_ACCOUNTINFO");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            try {
                                                JSONObject object = new JSONObject(msg);
                                                save_curToken = object.getString("token");
                                                save_curOpenId = object.getString("openid");
                                                save_curUserId = object.getString("userid");

                                                // In this copy the new open id and user id are also
                                                // written to the log after a refresh.
                                                LogUtil.e(TAG, "save_curOpenId+save_curUserId= " + save_curOpenId + save_curUserId);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                LogUtil.e(TAG, "REFRESH_ACCOUNTINFO data error!");
                                            }
                                        }
									} break;
                                    // Guest binding in the retry listener behaves like the first
                                    // listener: token and open id are replaced, and
                                    // onGuestBindAccount goes to the game with the same four keys.
                                    case ZLSDKStatusCode.GUEST_BIND_ACCOUNT:
                                        LogUtil.i(TAG, "sdk GUEST_BIND_ACCOUNT");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            try {
                                                JSONObject object = new JSONObject(msg);
                                                save_curToken = object.getString("token");
                                                save_curOpenId = object.getString("openid");
                                                String guestOpenid = object.getString("guestOpenid");
                                                String guestToken = object.getString("guestToken");

                                                HashMap<String, String> callBackParams = new HashMap<String, String>();
                                                callBackParams.put("token", save_curToken != null ? save_curToken : "");
                                                callBackParams.put("openid", save_curOpenId != null ? save_curOpenId : "");
                                                callBackParams.put("guestOpenid", guestOpenid != null ? guestOpenid : "");
                                                callBackParams.put("guestToken", guestToken != null ? guestToken : "");

                                                LogUtil.e(TAG, "extCallBackAction onGuestBindAccount save_curOpenId+save_curUserId= " + save_curOpenId + save_curUserId + " guestOpenid = " + guestOpenid);
                                                FennolorAboardSDK.this.extCallBackAction("onGuestBindAccount", callBackParams);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                LogUtil.e(TAG, "REFRESH_ACCOUNTINFO data error!");
                                            }
                                        }
                                        break;
                                    case ZLSDKStatusCode.HTTP_CONNECT_STATE:
                                        try {
                                            // Here the null and empty checks are combined inside
                                            // the try, so an absent message simply leads to no
                                            // callback.
                                            if (msg != null && !TextUtils.isEmpty(msg)) {
                                                JSONObject object = new JSONObject(msg);
                                                String curUrl = object.getString("url");
                                                String state = object.getString("state");

                                                HashMap<String, String> callBackParams = new HashMap<String, String>();
                                                callBackParams.put("url", curUrl != null ? curUrl : "");
                                                callBackParams.put("state", state != null ? state : "");

                                                LogUtil.i(TAG, "extCallBackAction onHttpConnectState!");
                                                FennolorAboardSDK.this.extCallBackAction("onHttpConnectState", callBackParams);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            LogUtil.e(TAG, "HTTP_CONNECT_STATE data error!");
                                        }
                                        break;
									case ZLSDKStatusCode.CHANGE_DEVICEID_NOTICE:
										LogUtil.i(TAG,"sdk CHANGE_DEVICEID_NOTICE");
										// The same device-id handling as in the first listener.
										changeDeviceIdNotice(msg);
										break;
									case ZLSDKStatusCode.CONNECT_SUCCESS:
                                        LogUtil.d(TAG, "init success from twice");
										// isInit stops a second initSucceed if the first attempt
										// has already reported success.
										if (!isInit()) {
											initSucceed("sdk init success info");
										}
										break;
									case ZLSDKStatusCode.LOGIN_SUCCESS:{
                                        // A login success on the retry listener also goes to
                                        // onLoginSuccess.
                                        onLoginSuccess(statusCode, msg);
                                    }
									break;
                                    default:
                                        break;
								}

							}
						};
						// The retry uses the static SDKBase.getActivity() and the same APP_ID,
						// APP_KEY and address lists that were captured from initImpl. This retry's
						// outcome comes back only through the nested listener.
						FennoLorSDK.init(SDKBase.getActivity(), listener, APP_ID,
								APP_KEY, urlArr,hostArr);
					} break;
                    default:
                        break;
				}
			}
		};
		//支付渠道：支付配置is_flexion为"1"时用Flexion代付，默认Google Play
		Param flexionParam = getPayConfig().get("is_flexion");
		// This must run before FennoLorSDK.init below. For example, is_flexion "1" enables
		// Flexion, while "true", "0" or an absent key leaves it disabled.
		FlexionUtils.getInstance().setIsFlexion(flexionParam != null && "1".equals(flexionParam.getStringValue()));
		// Status codes from this first attempt come back through the listener defined above,
		// including CONNECT_ERROR, which starts the single retry.
		FennoLorSDK.init(getActivity(), listener, APP_ID, APP_KEY, urlArr,hostArr);
		//设置隐私协议页
		String strAgreementurl = initParams.get("agreementurl").getStringValue();
		if (strAgreementurl != null && !strAgreementurl.equals("")) {
			FennoLorSDK.setAgreementUrl(strAgreementurl);
		} else {
			LogUtil.e(TAG, "strAgreementurl param config error");
		}
		// The Firebase setup is wrapped so that an exception there is logged and does not stop the
		// local-notification listener registration that follows the try.
		try {
		    //Firebase初始化
            ZLFirebase.setActivity(getActivity());
            // Each non-empty refreshed token goes to the game under "onRefreshFirebaseToken" with
            // the key "token". A null or empty token is only logged.
            ZLFirebase.setFirebaseTokenRefreshListener(new ZLFirebaseInterface.TokenRefresh() {
                @Override
                public void onTokenRefresh(String token) {
                    if (token != null && !TextUtils.isEmpty(token)) {
                        LogUtil.i(TAG, "onRefreshFirebaseToken! token : " + token);
                        HashMap<String, String> callBackParams = new HashMap<String, String>();
                        callBackParams.put("token", token == null ? "" : token);
                        FennolorAboardSDK.this.extCallBackAction("onRefreshFirebaseToken", callBackParams);
                    }else{
                        LogUtil.e(TAG, "onRefreshFirebaseToken! token error!");
                    }
                }
            });
            // The whole notification payload is copied into the callback map. A null or empty
            // payload is logged and not forwarded.
            ZLFirebase.setFirebaseNotificationListener(new ZLFirebaseInterface.Notification(){
                @Override
                public void onNotification(Map<String, String> params) {
                    HashMap<String, String> callBackParams = new HashMap<String, String>();
                    if (params != null && !params.isEmpty()) {
                        callBackParams.putAll(params);
                        LogUtil.i(TAG, "onFirebaseNotification! msg = " + params.toString());
                        FennolorAboardSDK.this.extCallBackAction("onFirebaseNotification", callBackParams);
                    }else{
                        LogUtil.e(TAG, "onFirebaseNotification! params error!");
                    }
                }
            });
            //应用内消息监听回调函数设置
            FirebaseInAppMessageManager.getInstance().setFirebaseInAppMessageListener(new FirebaseInAppMessageListener() {
                @Override
                public void onListener(int functionCode, String result) {
                    LogUtil.i(TAG, "sdk FirebaseInAppMessageManager onListener");
                    // Only functionCode 0 is forwarded to the game, as "FirebaseInAppMessaging".
                    if (functionCode == 0) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("inAppMessage", result);
                        FennolorAboardSDK.this.extCallBackAction("FirebaseInAppMessaging", params);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "init Firebase error = " +e.getMessage());
        }
        // This registration sits outside the Firebase try, so it still runs when Firebase setup
        // fails. The result map must not be null, because it is used both in the log line and in
        // the copy below.
        ZLNotificationCheckManager.getInstance(getActivity()).setZLNotificationCheckListener(new ZLNotificationCheckListener() {
            @Override
            public void onListener(int notificationType, Map<String, String> result) {
                LogUtil.i(TAG, "sdk ZLNotificationCheckManager onListener "+notificationType + " " + result.toString());
                // The payload is copied so that adding "notificationType" does not change the map
                // owned by the notification manager.
                HashMap<String, String> params = new HashMap<String, String>(result);
                // The codes 1000–1003 become names for the game. Unknown codes are still forwarded
                // as "unknown".
                switch (notificationType){
                    case ZLNotificationCheckManager.ADD_NOTIFICATION:
                        //新增提醒
                        params.put("notificationType", "addNotification");
                        break;
                    case ZLNotificationCheckManager.SQL_NOTIFICATION:
                        params.put("notificationType", "sqlNotification");
                        break;
                    case ZLNotificationCheckManager.UPDATE_NOTIFICATION:
                        params.put("notificationType", "updateNotification");
                        break;
                    case ZLNotificationCheckManager.CLICK_NOTIFICATION:
                        //点击提醒
                        params.put("notificationType", "clickNotification");
                        break;
                    default:{
                        params.put("notificationType", "unknown");
                    }
                    break;
                }
                // Every notification type, including unknown ones, reaches the game under the
                // single action name "ZLLocalNotification".
                FennolorAboardSDK.this.extCallBackAction("ZLLocalNotification", params);
            }
        });
	}

	@Override
	protected void doLoginImpl() {
		LogUtil.i(TAG, "user login");
		// No listener is passed here. The login outcome reaches onLoginSuccess through the
		// LOGIN_SUCCESS case of the init listener or through login_listener.
		FennoLorSDK.start(getActivity());
	}

	@Override
	protected void doLogoutImpl() {
		LogUtil.i(TAG, "user logout");
        // Logout is reported as successful at once, without calling FennoLorSDK. The static token,
        // open id and user id fields are not cleared.
        logoutSucceed();
	}
    /**
     * This field is created with the instance. Its success path is the same onLoginSuccess used by
     * the init listeners.
     */
    ZLCallbackListener login_listener = new ZLCallbackListener() {

        @Override
        public void onResponse(int code, String msg) {
            LogUtil.i(TAG, "login_listener code " + code);
            switch (code) {
                case ZLSDKStatusCode.LOGIN_SUCCESS:
                    onLoginSuccess(code, msg);
                    break;
                // Both -2 and 3 are reported as a login failure; other non-zero codes are ignored.
                case -2:
                case 3:
                    loginFailed("Login failed!");
                    break;
                default:
                    break;
            }
        }
    };
	@Override
	protected void doPayImpl(OrderParams _orderParams) {
		LogUtil.i(TAG, "doPayImpl begin");
        try {
            // The order ext must be JSON holding "NotifyUrl". If it is not, payFailed is reported
            // and FennoLorSDK.pay is never called. The whole ext string is also passed through
            // unchanged.
            JSONObject extJson = new JSONObject(_orderParams.getExt());
            // For example, an ext of {"NotifyUrl":"u"} yields the url "u". An ext of "abc", or
            // JSON without NotifyUrl, throws JSONException and goes to payFailed.
            String url = extJson.getString("NotifyUrl");

        	// Price and server id are passed as decimal strings, so a price of 600 becomes "600".
        	// The fifth argument is the fixed string "1". Only JSONException is caught, so other
        	// exceptions from pay reach the caller.
        	FennoLorSDK.pay(getActivity(), _orderParams.getProductId(), _orderParams.getOrderNum(), Integer.toString(_orderParams.getPrice()),
                "1", Integer.toString(_orderParams.getServerId()), url, _orderParams.getRoleId(), _orderParams.getExt(), pay_listener);
        }catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "doPayImpl error!");
            payFailed("pay failed info");
            return;
        }
        // This is logged only when the pay call returned without a JSONException.
        LogUtil.i(TAG, "doPayImpl end");
	}

	/**
	 * One listener instance serves every order. Results are told apart by code alone, and billid
	 * and orderid are only logged.
	 */
	ZLPayCallbackListener pay_listener = new ZLPayCallbackListener() {

        @Override
        public void onResponse(int code, String billid, String orderid){
            LogUtil.i(TAG, "pay_listener onResponse " + code+" billid "+billid+" orderid "+orderid);
            // Only codes 8, 9 and 10 produce a result; any other code leaves the order with no
            // outcome reported.
            switch (code){
                case 8:
                    // 付款成功
                    paySucceed("pay success!");
                    break;
                case 9:
                    // 付款失败
                    payFailed("pay failed!");
                    break;
                case 10:
                    // 付款取消
                    payCancelled("pay cancelled!");
                    // A cancelled order is also logged under the literal "fennolor" tag with its
                    // order id.
                    LogUtil.d("fennolor","pay cancel orderid = "+orderid);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 登陆成功
     */
    private void onLoginSuccess(int code, String paramStr) {
        LogUtil.i(TAG, "onLoginSuccess code " + code);
        try {
            // The payload is expected to hold "accountinfo" as a string, which is read with
            // getString and then parsed a second time as JSON. For example,
            // {"accountinfo":"{\"token\":\"t\",\"userid\":\"42\"}"} gives token "t" and user id
            // "42".
            JSONObject jo = new JSONObject(paramStr);
            JSONObject accountinfo = new JSONObject(jo.getString("accountinfo"));
            String token = accountinfo.getString("token");
            // USER_ID starts empty but is always replaced: getString either returns a value or
            // throws into the catch below.
            String USER_ID = "";
            // "uni_userid" wins over "userid" for the account user id, but the open id below is
            // always the plain "userid". The two can therefore differ.
            if (accountinfo.has("uni_userid")) {
                USER_ID = accountinfo.getString("uni_userid");

            } else {
                USER_ID = accountinfo.getString("userid");
            }
            // The channel token is the server token, then "$sdk$1.0$", then the configured appId;
            // the user id gets "$fennolor" appended. For example, token "abc" with appId "123" gives
            // "abc$sdk$1.0$123", and user "42" gives "42$fennolor".
            getAccount().setToken(token + "$sdk$1.0$" + initParams.get("appId").getStringValue());
            // These setters run before loginSucceed, so the account already holds the suffixed
            // values when the base class is told about the login.
            getAccount().setUserId(USER_ID + "$fennolor");

            // The account is written first so the saved token and user id carry the suffixes added
            // above. save_curOpenId stays unsuffixed.
            save_curUserId = getAccount().getUserId();
            save_curToken = getAccount().getToken();
            // With "uni_userid" present but "userid" missing, this line throws after the account
            // and the saved token and user id have already been updated. loginFailed is then
            // reported, while those new values remain.
            save_curOpenId = accountinfo.getString("userid");

            // The base class is told the raw "userid", not the suffixed account user id.
            loginSucceed(save_curOpenId);

            String username = "";
            if (accountinfo.has("showname")) {
                // The has checks make these reads safe from throwing, so the guest check cannot
                // send the flow into the catch.
                username = accountinfo.getString("showname");
            } else if (accountinfo.has("username")) {
                username = accountinfo.getString("username");
            }
            // A login counts as a guest only when the display name starts with "guest". "showname"
            // is checked before "username", and when both are missing the name is empty and it is
            // never a guest.
            if (username != null && !TextUtils.isEmpty(username) && username.startsWith("guest")) {
                // The guest callback sends the suffixed channel token as "guestToken" and the raw
                // user id as "guestOpenId". For example, "abc$sdk$1.0$123" and "42".
                HashMap<String, String> callBackParams = new HashMap<String, String>();
                callBackParams.put("guestToken", save_curToken != null ? save_curToken : "");
                callBackParams.put("guestOpenId", save_curOpenId != null ? save_curOpenId : "");

                LogUtil.e(TAG, "extCallBackAction onGuestLogin!");
                extCallBackAction("onGuestLogin", callBackParams);
            }
        }catch (Exception e){
            // Any missing key or malformed JSON before loginSucceed ends up here, so the game
            // receives loginFailed instead of a login.
            loginFailed("Login failed!");
            e.printStackTrace();
        }
    }

    @Override
    public void submitUserInfo(UserInfoType userInfoType, UserInfo userInfo, CompleteCallBack completeCallBack) {
        // Only a fixed label is logged. The type and the user info values are not printed.
        LogUtil.i(TAG, "submitUserInfo UserInfoType " + " UserInfo");
        // On LOGIN the role id is sent to FennoLorSDK under the key "RoleId". An empty or null
        // role id is logged under the "fennolor" tag and not sent.
        if (UserInfoType.LOGIN == userInfoType){
            String _roleId = userInfo.getRoleId();

            if (_roleId == null || _roleId.equals("")) {
                LogUtil.e("fennolor","submitExtendInfo RoleId can not found");
            }else {
                HashMap<String, String> extendInfo = new HashMap<String, String>();
                extendInfo.put("RoleId", _roleId);
                FennoLorSDK.submitExtendInfo(extendInfo);
            }
        }
        // The level is logged only when userInfo and its level are present. The LOGIN branch above
        // reads userInfo without a null check.
        if(UserInfoType.ROLE_LEVEL_CHANGE == userInfoType) {
            if (userInfo != null && userInfo.getLv() != null){
                Map<String, String> logparam = new HashMap<String, String>();
                logparam.put("level", userInfo.getLv());
                // A level change is sent as the event "LevelAchieved" with a single "level"
                // parameter.
                FennoLorSDK.addLoggerWihtFaceBook( "LevelAchieved", logparam);
            }

        }
        // Channel-specific reporting runs before the base class sees the user info.
        super.submitUserInfo(userInfoType, userInfo, completeCallBack);
    }

	/**
	 * 返回键不交给父类处理
	 */
    @Override
    public boolean onKeyDown(int _actionCode, KeyEvent _action, final SDKInterface.CompleteCallBack _callBack) {
        // keyCodeToString prints the symbolic name, for example "KEYCODE_BACK" for code 4.
        LogUtil.i(TAG, "onKeyDown _actionCode "+_actionCode+" "+KeyEvent.keyCodeToString(_actionCode));
        {
            switch (_actionCode) {
                // Back is answered with false and never reaches the base class. Every other key
                // goes to super.
                case KeyEvent.KEYCODE_BACK:
                    // Returning false here tells the caller that the Back key was not consumed by
                    // this adapter.
                    return false;
            }
        }
        return super.onKeyDown(_actionCode, _action, _callBack);
    }

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data,
			final SDKInterface.CompleteCallBack _callback) {
		// The base class handles the result before FennoLorSDK does. The same order is used for
		// permission results below.
		super.onActivityResult(requestCode, resultCode, data,_callback);
		LogUtil.i(TAG, "onActivityResult requestCode "+requestCode+" resultCode "+resultCode+" Intentdata "+String.valueOf(data));
		{
			// FennoLorSDK receives every activity result, whatever its request code, so results
			// from its own screens reach it.
			FennoLorSDK.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String[] permissions, final int[] grantResults,
			final SDKInterface.CompleteCallBack _callBack) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults,
				_callBack);
		LogUtil.i(TAG, "onRequestPermissionsResult requestCode "+requestCode+" permissions "+Arrays.toString(permissions)+" grantResults "+Arrays.toString(grantResults));
		{
			// Permission results are passed on whole, whatever the request code.
			FennoLorSDK.handleRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
    public String customAction(final String functionName, final HashMap<String, String> params
            , final CustomActionCallBack customActionCallback) {
        // params must not be null, because it is dereferenced here and by most branches.
        LogUtil.i(TAG, "customAction functionName "+functionName+" params "+params.toString()+" customActionCallback "+String.valueOf(customActionCallback));

        // Handled actions return "" by default. Some branches return null to signal a rejected
        // call, and isInit returns "0" or "-1".
        String returnString = "";
        // Names are matched by exact, case-sensitive string equality, so functionName must be
        // non-null. The first matching branch wins, and only names with no branch reach the plugin
        // at the end.
        if (functionName.equals("showUserCenter")) {
            // 打开用户中心
            FennoLorSDK.startUserCenter();
            returnString = "";
        } else if (functionName.equals("share2Facebook")) {
             // share2Facebook and SharePicture differ in the keys they read and in the platform
             // and code they pass. See shareApp and sharePicture below.
             shareApp(params);
             returnString = "";
        } else if(functionName.equals("SharePicture")) {
            sharePicture(params);
            returnString = "";
        } else if (functionName.equals("submitAdsInfo")) {
            submitAdsInfo(params);
            returnString = "";

        }else if(functionName.equals("getChannelType")){
            // "channelType" must exist in the init config. Its string value is returned as it is,
            // with no callback.
            returnString = getInitConfig().get("channelType").getStringValue();
        }else if (functionName.equals("sendFacebookEvent")) {//调用facebook日志接口 上传相应事件数据
            // The whole params map, including the eventName entry itself, is passed to
            // sendFacebookEvent as event parameters.
            String _eventName = params.get("eventName");
            if(_eventName != null && !TextUtils.isEmpty(_eventName)){
                LogUtil.i(TAG, "sendFacebookEvent - eventName: " + _eventName + ", params: " + params.toString());
                FennoLorSDK.sendFacebookEvent(_eventName, params);
            }else{
                LogUtil.e(TAG, "sendFacebookEvent error! params error!");
            }
            returnString = "";
        }else if (functionName.equals("setFacebookLoggerDebug")) {//设置Facebook日志调试开关
            String _debug = params.get("debug");
            boolean isDebug = false;
            try {
                // parseBoolean does not throw. A null value or anything other than "true" (in any
                // case) gives false.
                isDebug = Boolean.parseBoolean(_debug);
            }catch (Exception e){
                LogUtil.e(TAG, "setFacebookLoggerDebug - debug - not convert boolean");
            }
            LogUtil.d(TAG, "setFacebookLoggerDebug is called" );
            // The switch is set even when the value was missing, in which case it becomes false.
            FennoLorSDK.setFacebookLoggerDebug(isDebug);
            returnString = "";
        }else if (functionName.equals("setFacebookAutoLogger")) {//设置自动采集Facebook日志开关
            String enabled = params.get("enabled");
            boolean isEnabled = false;
            try {
              // As with the debug flag, "TRUE" enables auto logging, while "1" or "yes" disables
              // it.
              isEnabled = Boolean.parseBoolean(enabled);
            }catch (Exception e){
                LogUtil.e(TAG, "setFacebookAutoLogger - enabled - not convert boolean");
            }
            LogUtil.d(TAG, "setFacebookAutoLogger is called" );
            FennoLorSDK.setFacebookAutoLogger(isEnabled);
            returnString = "";
        }else if(functionName.equals("getChannelId")){//获取基础信息 渠道ID
            // The channel id is both returned and delivered to the callback as "onGetChannelId". A
            // bad config gives "0" in both places.
            int channelId = getChannelId();
            if (customActionCallback != null) {
                HashMap<String, String> newParams = new HashMap<String, String>();
                newParams.put("channelId", String.valueOf(channelId));
                customActionCallback.onAction("onGetChannelId", newParams);
            }
            returnString = String.valueOf(channelId);
        }else if(functionName.equals("getAppId")){//获取基础信息 游戏ID
			// This uses the base-class getAppid, not getChannelAppid above, and sends the same
			// value to the callback as "onGetAppId".
			returnString = getAppid();
			if (customActionCallback != null) {
				HashMap<String, String> newParams = new HashMap<String, String>();
				newParams.put("appId", String.valueOf(returnString));
				customActionCallback.onAction("onGetAppId", newParams);
			}
		}else if(functionName.equals("sendAdjustEvent")){//发送adjust数据
            String _eventName = params.get("eventName");
            if (_eventName != null && !TextUtils.isEmpty(_eventName)) {
                // The event name given by the caller becomes the Adjust event token.
                AdjustEvent adjustEvent = new AdjustEvent(_eventName);
                if (params.containsKey("eventType")) {
                    String adjustType = params.get("eventType");
                    if (adjustType != null && !TextUtils.isEmpty(adjustType)) {
                        if (adjustType.equals("pay")) {
                            //支付上报数据增加参数,revenue

                            String _price = "", _currency = "";
                            if (params.containsKey("price")) {
                                _price = params.get("price");
                                if (_price == null || TextUtils.isEmpty(_price)) {
                                    _price = "0";
                                    LogUtil.e(TAG, "sendAdjustEvent error! price error!");
                                }
                            }
                            if (params.containsKey("currency")) {
                                _currency = params.get("currency");
                                if (_currency == null || TextUtils.isEmpty(_currency)) {
                                    //货币单位，默认是美元
                                    _currency = "USD";
                                    LogUtil.e(TAG, "sendAdjustEvent error! currency error!");
                                }
                            }
                            if (params.containsKey("orderId")) {
                                String _orderId = params.get("orderId");
                                if (_orderId == null || TextUtils.isEmpty(_orderId)) {
                                    LogUtil.e(TAG, "sendAdjustEvent error! orderId error!");
                                } else {
                                    // The order id is attached only when it is non-empty. Whether
                                    // Adjust uses it to drop duplicates is decided by Adjust.
                                    adjustEvent.setOrderId(_orderId);
                                }
                            }
                            // For example, price "4.99" with currency "EUR" records a revenue of
                            // 4.99 EUR. A missing or non-numeric price records none.
                            try {
                                adjustEvent.setRevenue(Double.parseDouble(_price), _currency);
                            } catch (NumberFormatException e) {
                                LogUtil.e(TAG, "sendAdjustEvent error! price error!");
                            }
                        } else if (adjustType.equals("callback")) {
                            String keyStr = params.get("extKey");
                            String valueStr = params.get("extValue");
                            // A callback or partner parameter is added only when both extKey and
                            // extValue are non-empty. An unknown eventType still tracks the bare
                            // event.
                            if (keyStr != null && !TextUtils.isEmpty(keyStr) && valueStr != null && !TextUtils.isEmpty(valueStr)) {
                                adjustEvent.addCallbackParameter(keyStr, valueStr);
                            } else {
                                LogUtil.e(TAG, "sendAdjustEvent callback! params error!");
                            }
                        } else if (adjustType.equals("partner")) {
                            String keyStr = params.get("extKey");
                            String valueStr = params.get("extValue");
                            if (keyStr != null && !TextUtils.isEmpty(keyStr) && valueStr != null && !TextUtils.isEmpty(valueStr)) {
                                adjustEvent.addPartnerParameter(keyStr, valueStr);
                            } else {
                                LogUtil.e(TAG, "sendAdjustEvent partner! params error!");
                            }
                        }
                    }
                }
                // The event is tracked for every non-empty eventName, whether or not eventType was
                // given or recognised.
                Adjust.trackEvent(adjustEvent);

            } else {
                LogUtil.e(TAG, "sendAdjustEvent error! params error!");
            }
            returnString = "";
        } else if(functionName.equals("setAdjustOffLine")){
            // "offLineModle" must be present. A missing key makes equals throw
            // NullPointerException out of customAction.
            String offLineModle = params.get("offLineModle");
            // Only the exact strings "true" and "false" change the mode. Any other value leaves it
            // as it is.
            if (offLineModle.equals("true")) {
                Adjust.setOfflineMode(true);
            }else if (offLineModle.equals("false")){
                Adjust.setOfflineMode(false);
            }
            returnString = "";
        } else if(functionName.equals("setAdjustEnable")){
            // "adjustEnable" must likewise be present, or equals throws.
            String adjustEnable = params.get("adjustEnable");
            // As with offline mode, only exact "true" or "false" has an effect.
            if (adjustEnable.equals("true")) {
                Adjust.setEnabled(true);
            }else if (adjustEnable.equals("false")){
                Adjust.setEnabled(false);
            }
            returnString = "";
        } else if(functionName.equals("setAdjustGdprForgetMe")){
            // Takes no params and returns "" straight after asking Adjust to forget this device.
            Adjust.gdprForgetMe(getActivity());
            returnString = "";
        } else if(functionName.equals("getAdjustId")){//获取Adjust的AdId
            String adjustId = Adjust.getAdid();
            // A null adid is turned into "" before it is handed on.
            if (adjustId == null) {
                LogUtil.e(TAG,"customAction getAdjustId adjustId is error!");
                adjustId = "";
            }
            if (customActionCallback != null) {
                HashMap<String, String> newParams = new HashMap<String, String>();
                newParams.put("adjustId", adjustId);
                customActionCallback.onAction("onGetAdjustId", newParams);
            }
            returnString = adjustId;
        } else if (functionName.equals("getGoogleAdId")){//获取Google平台的AdId
            // The Google advertising id arrives later through OnDeviceIdsRead as
            // "onGetGoogleAdId". The action itself returns "" at once.
            Adjust.getGoogleAdId(getActivity(), new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    if (customActionCallback != null) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("googleAdId", googleAdId);
                        customActionCallback.onAction("onGetGoogleAdId", params);
                    }
                }
            });
            returnString = "";
        } else if(functionName.equals("setAppsFlyerUserId")) {
            // The AppsFlyer names are accepted and return "" without doing anything, which also
            // keeps them away from the plugin and the base class.
            returnString = "";

        } else if(functionName.equals("getAppsFlyerId")) {
            returnString = "";

        } else if(functionName.equals("setAppsCurrencyCode")){
            returnString = "";
        } else if(functionName.equals("sendAppsFlyerEvent")){
            returnString = "";

        } else if(functionName.equals("guestQuickLogin")) {//调用zulong sdk 游客登陆接口
            // Starts the guest login. Its result follows the same listener paths as a normal
            // login.
            FennoLorSDK.quickStart(getActivity());
            returnString = "";

        } else if(functionName.equals("autoLogin")) {//调用zulong sdk 自动登录接口
            FennoLorSDK.autoLogin();
            returnString = "";

        //获取商品信息
        } else if(functionName.equals("getProductPrice")) {
            // Product ids are the keys of params, and the values are ignored. For example,
            // {"sku1":"", "sku2":""} asks for sku1 and sku2, in HashMap order.
            List<String> paramList = new ArrayList<String>(params.keySet());
            // Results come back asynchronously as a map and are copied before being passed to the
            // game as "onGetProductPrice".
            FennoLorSDK.getProductPrice(getActivity(), paramList, new ZLPayGetPriceCallbackListener() {
                @Override
                public void onGetPriceCallBack(Map<String, String> params) {
                    HashMap<String, String> newParams = new HashMap<String, String>(params);
                    // The price callback dereferences customActionCallback without a check, so
                    // callers of getProductPrice must supply one.
                    customActionCallback.onAction("onGetProductPrice", newParams);
                }
            });
            returnString = "";


        } else if(functionName.equals("sendFirebaseEvent")){//调用Firebase的事件上传接口
            // The caller's whole params map is handed to Firebase Analytics through the
            // application-level manager. The two user-related actions below do the same.
            FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).logEventToFirebase(params);
            returnString = "";

        } else if(functionName.equals("firebaseSetUserProperty")){//调用Firebase的玩家属性上传接口
            FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).setUserPropertyToFirebase(params);
            returnString = "";

        } else if(functionName.equals("firebaseSetUserId")){//调用Firebase的玩家ID接口
            FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).setUserIDToFirebase(params);
            returnString = "";

        } else if (functionName.equals("firebaseSubscribeToTopic")) {//调用Firebase订阅主题接口
            // The caller's map is passed to the subscribe call as it is, and the subscribe result
            // arrives asynchronously.
            FirebaseMessageManager.getInstance().subscribeToTopic(params, new FirebaseMessageListener() {
                @Override
                public void onListener(int functionCode, String result) {
                    // Subscribe results are forwarded only for functionCode 1, while the token
                    // request below uses code 0.
                    if (customActionCallback != null && functionCode == 1) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("result", result);
                        customActionCallback.onAction("onFirebaseSubscribeToTopic", map);
                    }
                }
            });
            returnString = "";

        } else if (functionName.equals("firebaseUnsubscribeFromTopic")) {//调用Firebase取消订阅主题接口
            // Unsubscribing takes no listener, so the caller gets no result callback.
            FirebaseMessageManager.getInstance().unsubscribeFromTopic(params);
            returnString = "";

        } else if (functionName.equals("refreshFirebaseToken")) { //调用Firebase获取token接口
            // The token result is delivered asynchronously as "onRefreshFirebaseToken" with the
            // key "result". This is separate from the push-driven token refresh registered in
            // initImpl.
            FirebaseMessageManager.getInstance().getFirebaseMessageToken(new FirebaseMessageListener() {
                @Override
                public void onListener(int functionCode, String result) {
                    if (customActionCallback != null && functionCode == 0) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("result", result);
                        customActionCallback.onAction("onRefreshFirebaseToken", map);
                    }
                }
            });
            returnString = "";

        } else if (functionName.equals("isInit")){
            // "0" means initialised and "-1" means not. The same string goes to the callback.
            if (isInit()) {
                returnString = "0";
            } else {
                returnString = "-1";
            }
            if (customActionCallback != null) {
                HashMap<String, String> newParams = new HashMap<String, String>();
                newParams.put("isInit", returnString);
                customActionCallback.onAction("onIsInit", newParams);
            }
        } else if (functionName.equals("setUserAuanyExtInfo")){
            // Only the "extinfo" value is passed on, which is null when the key is absent.
            FennoLorSDK.setUserAuanyExtInfo(params.get("extinfo"));
            returnString = "";

        } else if (functionName.equals("testCrashlytics")) {
            // Throws on purpose to exercise crash reporting, and the exception propagates to the
            // caller.
            throw new RuntimeException("This is a Test Exception");

        } else if (functionName.equals("setUserIdentifier")){
            // String.valueOf turns whatever the crash manager returns into the reply text. The two
            // branches below do the same.
            returnString = String.valueOf(FirebaseCrashManager.getInstance().setUserId(params));

        } else if (functionName.equals("setCrashObjectValue")){
            returnString = String.valueOf(FirebaseCrashManager.getInstance().setCustomCrashKey(params));

        } else if (functionName.equals("setCustomCrashLog")){
            returnString = String.valueOf(FirebaseCrashManager.getInstance().setCustomCrashLog(params));

        } else if (functionName.equals("ironSourceAdvancedSettings")) {
            // The manager is created here without isIronSourceInit being checked, so advanced
            // settings can be applied before ironSourceInit.
            if (ironSourceAdsManager == null) {
                ironSourceAdsManager = ZLIronSourceAdsManager.getInstance(getActivity());
            }
            // methodName is removed so it is not forwarded as a setting. This changes the caller's
            // map.
            String methodName = params.remove("methodName");
            ironSourceAdsManager.advancedSettings(methodName, params, new ZLIronSourceAdvanceSettingsListener() {
                @Override
                public void onAdvanceSettingsListener(int functionCode, Map<String, String> result) {
                    // Only code 1001 is forwarded, tagged with methodBackName "onSetSegment".
                    // Other codes are only logged.
                    if (functionCode == 1001) {
                        if (customActionCallback != null) {
                            HashMap<String, String> map = new HashMap<String, String>(result);
                            map.put("methodBackName", "onSetSegment");
                            customActionCallback.onAction("onIronSourceAdvancedSettings", map);
                        }
                    } else {
                        LogUtil.i(TAG, "其它接口没有回调逻辑");
                    }

                }
            });
            returnString = "";

        } else if (functionName.equals("ironSourceInit")) {
            if (ironSourceAdsManager == null) {
                ironSourceAdsManager = ZLIronSourceAdsManager.getInstance(getActivity());
            }
            // A callback is required. Without one, null is returned and isIronSourceInit stays
            // false, so show and custom actions keep refusing.
            if (customActionCallback == null) {
                LogUtil.e(TAG, "IronSource SDK 初始化没有设置广告回调接口");
                returnString = null;
            } else {
                // The ads listener is registered before init, so events raised during init already
                // have a route to the game.
                ironSourceAdsManager.setAdsListener(getActivity(), new ZLIronSourceAdsListener() {
                    @Override
                    public void onAdsListener(String type, Map<String, String> result) {
                        HashMap<String, String> map = new HashMap<String, String>(result);
                        String functionName = "";
                        switch (type) {
                            case "RewardedVideo":
                                functionName = "onIronSourceRewardedVideo";
                                break;
                            case "Interstitial":
                                functionName = "onIronSourceInterstitial";
                                break;
                            case "OfferWall":
                                functionName = "onIronSourceOfferWall";
                                break;
                            // Any type other than the three named ones is reported as a banner
                            // event.
                            default:
                                functionName = "onIronSourceBanner";
                                break;
                        }
                        // The game receives each ad event under one of four "onIronSource..."
                        // names, with the event's result map copied.
                        customActionCallback.onAction(functionName, map);
                    }
                });
                ironSourceAdsManager.init(getActivity());
                // The flag is set straight after the init call returns, whatever the ads SDK later
                // reports.
                isIronSourceInit = true;
                returnString = "";
            }
        } else if (functionName.equals("ironSourceAdsShow")) {
            if (!isIronSourceInit) {
                LogUtil.e(TAG, "IronSource 平台的广告 SDK 还未初始化");
                returnString = null;
            } else {
                // A missing "adsId" is passed on as null together with the resolved type.
                String adsType = params.get("adsType");
                String adsId = params.get("adsId");
                // Caller names drop the "ironSource" prefix. An unrecognised name falls back to
                // Banner, and a missing one to RewardedVideo.
                if (adsType != null) {
                    switch (adsType) {
                        case "ironSourceRewardedVideo":
                            adsType = "RewardedVideo";
                            break;
                        case "ironSourceInterstitial":
                            adsType = "Interstitial";
                            break;
                        case "ironSourceOfferWall":
                            adsType = "OfferWall";
                            break;
                        default:
                            adsType = "Banner";
                            break;
                    }
                } else {
                    adsType = "RewardedVideo";//没有传参默认为激励视频
                }
                ironSourceAdsManager.showAds(adsType, adsId);
                returnString = "";
            }
        } else if (functionName.equals("ironSourceCustomAction")) {
            if (!isIronSourceInit) {
                LogUtil.e(TAG, "IronSource 平台的广告 SDK 还未初始化");
                returnString = null;
            } else {
                // methodName is removed before params are forwarded, as in the advanced settings
                // branch.
                String _methodName = params.remove("methodName");
                // The manager's reply string is returned to the caller unchanged, including null.
                returnString = ironSourceAdsManager.customAction(_methodName, params);
            }
        } else if (functionName.equals("openGooglePlayStore")) {//打开Google Play商店
            String appPackageName = params.get("packageName");
            // With no package name given, the store page for this app's own package is opened.
            if (appPackageName == null || appPackageName.equals("")) {
                appPackageName = getActivity().getApplication().getPackageName();
                LogUtil.e(TAG, "openGooglePlayStore appPackageName param is null! new appPackageName = " + appPackageName);
            }
            FennoLorSDK.openGooglePlayStore(appPackageName);
            // "0" is returned even when the package name had to be filled in from the application.
            returnString = "0";
        } else if (functionName.equals("checkPrediction")) {
            //接收参数
            try {
                String checkPredictionName = params.get("checkPredictionName");
                String sendEventName = params.get("sendEventName");
                // Returns "1" when either name is missing. Otherwise "0" is returned at once,
                // whatever the asynchronous check decides later.
                if (checkPredictionName == null || checkPredictionName.equals("") ||
                        sendEventName == null || sendEventName.equals("")) {
                    LogUtil.e(TAG, "checkPrediction params error!");
                    return "1";
                }

                //设置Firebase本地默认配置
                int remote_config_defaults_id = getActivity().getResources().getIdentifier("remote_config_defaults", "xml", getActivity().getPackageName());
                FirebaseRemoteManager.getInstance().setDefaultsAsync(remote_config_defaults_id);

                //设置Firebase云端配置
                FirebaseRemoteManager.getInstance().fetchAndActive(getActivity(), new FirebaseRemoteListener() {
                    @Override
                    public void onListener(int functionCode, String result) {
                        // A failed fetch is only logged. The value is still read below, from
                        // defaults or earlier activated config.
                        if (functionCode == 0) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean isSuccess = json.getBoolean("isSuccess");
                                if (isSuccess) {
                                    LogUtil.e(TAG, "checkPrediction get remote config fetch succeeded!");
                                } else {
                                    LogUtil.e(TAG, "checkPrediction get remote config fetch failed!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.e(TAG, "checkPrediction get remote config fetch exists json exception!");
                            }
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("paramType", "0");
                            map.put("paramKey", checkPredictionName);

                            // paramType "0" and paramKey ask the remote-config manager for the
                            // value of the named prediction key.
                            String fireBaseValue = FirebaseRemoteManager.getInstance().getParam(map);
                            // Anything other than the exact string "false", including null, counts
                            // as true. The event is therefore sent unless the config explicitly
                            // says "false".
                            if (fireBaseValue == null || !fireBaseValue.equals("false")) {
                                fireBaseValue = "true";
                            }
                            // After the normalisation above, the only outcome that skips the event
                            // is the exact "false". For example, "FALSE" or "0" still sends it.
                            boolean checkResult = Boolean.parseBoolean(fireBaseValue);

                            if (checkResult) {
                                LogUtil.e(TAG, "checkPrediction checkPredictionName succeeded!");
                                Map<String, String> maps = new HashMap<String, String>();
                                maps.put("eventName", sendEventName);
                                // The event is logged with a single "eventName" entry set to
                                // sendEventName, through the static activity accessor.
                                FirebaseAnalyticsManager.getInstance(SDKBase.getActivity().getApplication()).logEventToFirebase(maps);
                            } else {
                                LogUtil.e(TAG, "checkPrediction checkPredictionName failed!");
                            }
                        }
                    }
                });

            } catch (Exception e) {
                LogUtil.e(TAG, "checkPrediction error!");
                e.printStackTrace();
            }

            returnString = "0";
        } else if (functionName.equals("checkAndShowNotification")){
            // "addNotification" maps to 1000 and anything else, including a missing type, to 1002.
            // These are the codes the listener in initImpl turns back into names.
            String notificationType = params.remove("notificationType");
            if (notificationType != null && notificationType.equals("addNotification")) {
                ZLNotificationCheckManager.getInstance(getActivity()).checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION, params);
            } else{
                ZLNotificationCheckManager.getInstance(getActivity()).checkAndShowNotification(ZLNotificationCheckManager.UPDATE_NOTIFICATION, params);
            }
            returnString = "";
        } else if (functionName.equals("deleteAllNotificationOrAlarm")){
            // Clears every scheduled notification or alarm held by the manager and returns "".
            ZLNotificationCheckManager.getInstance(getActivity()).deleteAllNotificationOrAlarm();
            returnString = "";
        } else if (functionName.equals("deleteNotificationOrAlarmByNotificationId")){
            String notificationId = params.get("notificationId");
            // An empty or non-integer id returns null and deletes nothing.
            if (notificationId != null && !notificationId.equals("")) {
                int notificationID = 0;
                try {
                    // For example, "12" deletes notification 12, while "12.5" or "abc" returns
                    // null at once.
                    notificationID = Integer.parseInt(notificationId);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    LogUtil.e(TAG, "删除通知或者定时闹钟的通知 ID 不为整型数据");
                    return null;
                }
                ZLNotificationCheckManager.getInstance(getActivity()).deleteNotificationOrAlarmByNotificationId(notificationID);
                returnString = "";
            } else {
                LogUtil.e(TAG, "删除通知或者定时闹钟的通知 ID 为空");
                returnString = null;
            }
        } else {
            // Unhandled names go to the plugin first. Only when it returns null does the base
            // class get the call.
            String handleRes = UnisdkInterfacePlugin.onCustomAction(this, getInitConfig(), getLoginConfig(),
                    getPayConfig(), functionName, params, customActionCallback);
            if (handleRes == null) {
                returnString = super.customAction(functionName, params, customActionCallback);
            } else {
                returnString = handleRes;
            }
        }
        return returnString;
    }

    /**
     * Shares an app card to the platform constant PLATFORM_FB with the fixed code 3000. All four
     * required keys are copied into a new map, and any other entries in params are dropped.
     */
    private void shareApp(Map<String, String> params) {
        LogUtil.i(TAG, "shareApp params "+ params.toString());
        String imageUrl = params.get("imageUrl"); // 图片的地址
        String title = params.get("title"); // 应用的名称
        String description = params.get("description"); // 应用的描述
        String targetUrl = params.get("targetUrl"); // 应用的下载地址

        LogUtil.i("fennolor", "share app");
        // Sharing needs all four fields non-empty. Otherwise nothing is shared and only an error
        // is logged.
        if (imageUrl == null || imageUrl.equals("") || title == null
                || title.equals("") || description == null
                || description.equals("") || targetUrl == null
                || targetUrl.equals("")) {
            LogUtil.e("fennolor", "share params error");
        } else {
            HashMap<String, String> shareParams = new HashMap<String, String>();
            shareParams.put("imageUrl", imageUrl);
            shareParams.put("title", title);
            shareParams.put("description", description);
            shareParams.put("targetUrl", targetUrl);
            // 3000 tags this share as an app share, in contrast to 3002 in sharePicture.
            FennoLorSDK.shareGameAppWithType(shareParams, ThirdSDKUtils.PLATFORM_FB, 3000);
        }
    }

    /**
     * Reads "platform", "picture_path", "describe" and "linkUrl", and passes them on as imageUrl,
     * description and targetUrl with the caller-chosen platform and the code 3002.
     */
    private void sharePicture(Map<String, String> params) {
        LogUtil.i(TAG, "sharePicture params "+params.toString());
        //分享平台
        String shar_platform = params.get("platform");
        String imageUrl = params.get("picture_path"); // 图片的地址
        //应用名称，未传时使用应用名
        String title = params.get("title");
        // The application name is used only when "title" is absent. An empty title, or a null
        // label from getApplicationName, still fails the check below.
        if(title == null){
            title = getApplicationName();
        }
        String description = params.get("describe"); // 应用的描述
        String targetUrl = params.get("linkUrl"); // 链接地址

        LogUtil.i("fennolor", "share app");
        if (shar_platform == null || shar_platform.equals("") || imageUrl == null || imageUrl.equals("") || title == null
                || title.equals("") || description == null
                || description.equals("") || targetUrl == null
                || targetUrl.equals("")) {
            LogUtil.e("fennolor", "share params error");
        } else {
            HashMap<String, String> shareParams = new HashMap<String, String>();
            shareParams.put("imageUrl", imageUrl);
            shareParams.put("title", title);
            shareParams.put("description", description);
            shareParams.put("targetUrl", targetUrl);
            FennoLorSDK.shareGameAppWithType(shareParams, shar_platform, 3002);
        }
    }

    /**
     * Looks up this package's label through the application context and casts it to String.
     */
    private String getApplicationName() {
        LogUtil.i(TAG, "getApplicationName ");
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;

        try {
            packageManager = getActivity().getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
            if (applicationInfo != null) {
                // Returns null when the package cannot be found.
                return (String) packageManager.getApplicationLabel(applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

	private void submitAdsInfo(Map<String, String> params) {
		LogUtil.i(TAG, "submitAdsInfo params "+params.toString());
        // Only "type" and "price" are read. Other entries in params are ignored.
        String tye = params.get("type"); // 事件类型
        String price = params.get("price");
        // Without a type nothing is logged. Without a price the event is sent with no parameters.
        if (tye == null || tye.equals("") ) {
        }else{
            if (price == null || price.equals("")) {
                // With no price the event is logged with a null parameter map instead of an empty
                // one.
                FennoLorSDK.addLoggerWihtFaceBook(tye, null);
            } else {
                Map<String, String> logparam = new HashMap<String, String>();
                logparam.put("price", price);
                FennoLorSDK.addLoggerWihtFaceBook(tye, logparam);
            }

        }

	}


    /**
     * The message must be JSON holding both "curDeviceId" and "cacheDeviceId". A missing key
     * throws JSONException, which the final catch logs.
     */
    private void changeDeviceIdNotice(String deviceIdInfo) {
        LogUtil.i(TAG, "changeDeviceIdNotice ");
        if (deviceIdInfo == null || TextUtils.isEmpty(deviceIdInfo)) {
            LogUtil.e(TAG, "changeDeviceIdNotice deviceIdInfo error!");
            return;
        }
        try{
            JSONObject object = new JSONObject(deviceIdInfo);
            String curDeviceId = object.getString("curDeviceId");
            String cacheDeviceId = object.getString("cacheDeviceId");
            // An empty current id is only logged, and the call still goes ahead.
            if (TextUtils.isEmpty(curDeviceId)){
                LogUtil.e(TAG, "changeDeviceIdNotice curDeviceId error!");
            }
            String className = "com.fennolor.daizong.DaiZong";
            //通过反射调用 DaiZong 的 reSetDeviceId
            Class<?> daizong = Class.forName(className);
            if (daizong != null) {
                Method[] methods=daizong.getDeclaredMethods();
                boolean isFind = false;
                // The first declared method whose signature text contains "reSetDeviceId" is
                // called. getDeclaredMethods has no defined order.
                for(Method method:methods){//遍历类中的方法
                    // Method.toString gives the full signature, for example with the return type,
                    // class and parameter types, so the match also works on the qualified name.
                    String methodName = method.toString();
                    if(methodName.contains("reSetDeviceId")){
                        // The Class object is passed as receiver, which Java ignores only for a
                        // static method. The target must be static and take the two id strings.
                        method.invoke(daizong, curDeviceId, cacheDeviceId);
                        LogUtil.i(TAG, "changeDeviceIdNotice invoke methodName = "+methodName);
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    LogUtil.i(TAG, "changeDeviceIdNotice method reSetDeviceId not find!");
                }
            } else {
                LogUtil.e(TAG, "changeDeviceIdNotice daizong class not find");
            }

        }catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "changeDeviceIdNotice call daizong error!");
        }
    }

    @Override
    public void onPause(final CompleteCallBack _callBack) {
        // The base class handles each lifecycle event before this adapter does, here and in the
        // three lifecycle methods below.
        super.onPause(_callBack);
        LogUtil.i(TAG, " onPause ");
        // On API 14 and above Adjust tracks pause and resume itself, so the manual call runs only
        // on older devices.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//低于API 14时手动通知Adjust
            Adjust.onPause();
        }
        if (ironSourceAdsManager != null) {
            // The ads manager is paused only if one of the two IronSource actions has created it.
            ironSourceAdsManager.onPause(getActivity());
        }
    }

    @Override
    public void onNewIntent(Intent intent, CompleteCallBack _callBack) {
        super.onNewIntent(intent, _callBack);
        LogUtil.i(TAG, " onNewIntent ");
        // New intents are passed to the notification manager, so a notification tap that reopens
        // the activity can be detected.
        ZLNotificationCheckManager.getInstance(getActivity()).onNewIntent(intent);
    }

    @Override
    public void onResume(final CompleteCallBack _callBack) {
        super.onResume(_callBack);
        LogUtil.i(TAG, " onResume ");
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//低于API 14时手动通知Adjust
            Adjust.onResume();
        }
        if (ironSourceAdsManager != null) {
            ironSourceAdsManager.onResume(getActivity());
        }
        // On resume the notification manager is given the activity's current intent, which lets it
        // check a tap that launched or resumed the app.
        ZLNotificationCheckManager.getInstance(getActivity()).onResume(getActivity().getIntent());
    }

	@Override
	public void onDestroy(final CompleteCallBack _completeCallBack) {
		super.onDestroy(_completeCallBack);
		LogUtil.i(TAG, " onDestroy ");
		// The banner is torn down only if ironSourceInit completed. The manager may exist without
		// that.
		if (isIronSourceInit) {
		    ironSourceAdsManager.destroyAndDetachBanner();
        }
		// The notification manager's resources are shut down after the base class has finished its
		// own destroy handling.
		ZLNotificationCheckManager.getInstance(getActivity()).shutdownResource();
	}
}
