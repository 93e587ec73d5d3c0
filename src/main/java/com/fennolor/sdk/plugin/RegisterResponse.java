/*
 * Handles the server reply to an account registration and then signs the new account in. The JSON
 * reply is parsed into a string map and the loading dialog is closed. A nonzero rescode is first
 * offered to FennoLorSDK.checkErrorType and otherwise shown as an error dialog. On rescode "0",
 * after the context and network checks, the callback given to checkSignature builds a
 * password-login request from the same username and password. It posts that request to
 * /account2/login_with_passwd on the UI thread for LoginWithPwdResponse to handle, and reports
 * REGISTER_SUCCESS to FennoLorSDK.mListener.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

/**
 * 账号注册
 */
public class RegisterResponse implements HttpResponseListener {
	protected String username;//名称
	protected String password;//密码
	protected int registertype;//注册类型
	protected Activity mContext;

	/**
	 * The plain password is kept so it can be hashed and encrypted later for the follow-up login
	 * request; registertype is not set by this constructor.
	 */
	public RegisterResponse(Activity pContext, String pUserName, String pPassWord) {
		super();
		this.password = pPassWord;
		this.username = pUserName;
		this.mContext = pContext;
	}

	@Override
	public void onError(String errorCode) {
		// errorCode is used as a resource key, so the dialog shows the localized string stored
		// under that key.
		String err_msg = FennoLorSDK.getResourceString(errorCode);
		FennoLorSDK.showDailogError(this.mContext, err_msg, "", null);
	}

	@Override
	public void onResponse(String result) {
		LogUtil.LogD("RegisterResponse=" + result);
		Map<String, String> resultData = JSONUtil.getStringMap(result);
		// The dialog is closed before rescode is checked, so a reply without rescode still leaves
		// no loading dialog open.
		FennoLorSDK.closeDailog();
		String resc = resultData.get("rescode");
		// A missing or empty rescode ends handling silently, with no dialog and no callback.
		if (resc == null || "".equals(resc)) {
			return;
		}
		if (!resc.equals("0")) {
			// 不同的错误类型 做检测处理 true 已经处理退出，不继续执行
			if (FennoLorSDK.checkErrorType(resc)) {
				return;
			}
			String err_msg = "";
			// The server text is read from the key "messige"; when that key is absent,
			// GetErrorDesc receives an empty string along with the code.
			if (resultData.containsKey("messige")) {
				err_msg = resultData.get("messige").toString();
			}
			err_msg = ErrorConstant.GetErrorDesc(resc, err_msg);
			FennoLorSDK.showDailogError(this.mContext, err_msg, "", null);
			LogUtil.LogD("RegisterResponse error: " + resc);
			return;
		}
		try {
			if (!FennoLorSDK.checkCurContext())
				return;
			// 账号注册完成，默认登陆进入游戏
			if (!DeviceUtil.isNetworkAvailable(this.mContext)) {
				LogUtil.LogE(" register isNetworkAvailable error !");
				String err_msg = FennoLorSDK.getResourceString("info_msg_has_no_network");
				FennoLorSDK.showShortToast(err_msg);
				return;
			}
			// 签名
			FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
				public void onResponse() {
					FennoLorSDK.showDailogLoading(mContext,FennoLorSDK.getResourceMsg("info_msg_signing_in"));
					// 拼接info
					String memory = DeviceUtil.getSystemMemory(FennoLorSDK.mContext);
					String network_access = DeviceUtil.getNetworkAccess(FennoLorSDK.mContext);
					String idfa = "";
					String infoStr = JSONUtil.toJsonString(StringUtil.ofTable("memory", memory, "network_access", network_access, "idfa", idfa));

					// The password is MD5-hashed with an empty second argument, combined with time
					// by getPasswordWithTime, and RSA-encrypted with the app key; only that result
					// is sent as passwd.
					String llbegin_passwd = MD5Util.MD5Encode(password, "");// MD5处理密码
					String llend_passwd = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(llbegin_passwd));
					final Hashtable llRequestParams = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "sig", FennoLorSDK.getLocalSignature(), "name", username, "passwd", llend_passwd,
							"dev_id", FennoLorSDK.getDeviceId(), "dev_type", DeviceUtil.getDeviceType(mContext), "dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(),
							"dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext), "info", infoStr != null ? infoStr : "");
					LoginWithPwdResponse loginResponse = new LoginWithPwdResponse(mContext);
					// 在UI线程发起登录请求
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_passwd", llRequestParams, loginResponse);
						}
					});
					//在游戏端开发中，注册成功后，默认为登陆状态，为方便区分游戏注册成功的游戏时机，在此做回调
					if(FennoLorSDK.mListener != null){
						// The account info passed to the listener is built from the login request
						// table, not from the registration reply.
						String jsonStr = FennoLorSDK.getAccountInfo().getAccountInfoStr(llRequestParams);
						FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REGISTER_SUCCESS, jsonStr);
					}
				}
			});

			// This toast is shown once checkSignature returns and is not tied to the outcome of
			// the login request.
			if (FennoLorSDK.checkCurContext())
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_register_success"));
		} catch (Exception e) {
			e.printStackTrace();
			// An exception raised in this try block ends in the generic parameter_error dialog.
			FennoLorSDK.showDailogError(this.mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
		}
	}
}
