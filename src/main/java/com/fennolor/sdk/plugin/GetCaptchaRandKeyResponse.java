/*
 * First step of a captcha request: the server returns a random key, which is checked here. After
 * FennoLorSDK.checkSignature calls back, the key is combined with the time, RSA-encoded with the
 * app key and posted to verifycode_get_url. The second reply goes to a GetCaptchaResponse, built
 * with complete_callback when one was given and otherwise with the captcha button. Error codes
 * close the dialog and show an error message.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.widget.Button;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

/**
 * 根据验证码类型，获取验证码随机数，并请求对应验证码
 *
 */
public class GetCaptchaRandKeyResponse implements HttpResponseListener {

	protected Activity mContext;
	/**
	 * A path relative to the server URL; the request URL is built by appending it.
	 */
	protected String verifycode_get_url = "";
	protected String cellPhone = "";
	/**
	 * Used as the request parameter name for cellPhone, for example "cellphone" with the button
	 * constructor.
	 */
	protected String account_type = "";
	protected String getCaptchaType = "";
	protected Button mGetCaptchaButton=null;
	protected ZLCallbackListener complete_callback = null;
	protected String username="";
	
	/**
	 * The callback constructor leaves mGetCaptchaButton null.
	 */
	public GetCaptchaRandKeyResponse(Activity context,String userName,String phoneNum,String accountType,String verifycode_get_url,
			String getCaptchaType,ZLCallbackListener callback) {
		this.mContext = context;
		this.verifycode_get_url = verifycode_get_url;
		this.cellPhone = phoneNum;
		this.account_type = accountType;
		this.getCaptchaType = getCaptchaType;
		this.username = userName;
		this.complete_callback= callback;
	}
	
	/**
	 * The button constructor fixes the SMS captcha path and the "cellphone" account type, and
	 * leaves complete_callback null, so the button-based response is used.
	 */
	public GetCaptchaRandKeyResponse(Activity context,String userName,String phoneNum,Button getCaptchaButton,
			String getCaptchaType) {
		this.mContext = context;
		this.verifycode_get_url = "/api/get_sms_captcha";
		this.cellPhone = phoneNum;
		this.account_type = "cellphone";
		this.getCaptchaType=getCaptchaType;
		this.username = userName;
		this.mGetCaptchaButton = getCaptchaButton;
	}
	

	@Override
	public void onResponse(String response_msg) {
		LogUtil.LogD("GetCaptchaRandKeyResponse="+ response_msg);
		final Map<String, String> retMap = JSONUtil.getStringMap(response_msg);

		// This reply carries its code under "retcode".
		String retcode = retMap.get("retcode");
		if (retcode == null || "".equals(retcode)) {
			FennoLorSDK.closeDailog();
			return;
		}
		if (!retcode.equals("0")) {
			FennoLorSDK.closeDailog();
			//绑定注册时该账号已被绑定，给出提示
			if(retcode.equals("10016")){
				// Code 10016 gets the already-bound message only on ZLBindRegisterActivity; other
				// screens fall through to the generic handling.
				if(mContext instanceof ZLBindRegisterActivity){
					FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("error_guest_bind_email_used"), "", null);
					return;
				}
			}

			//入口key错误
			if(FennoLorSDK.checkErrorType(retcode)){return;}

			String msg = "";
			if (retMap.containsKey("errormsg"))
				msg = retMap.get("errormsg").toString();
			FennoLorSDK.showDailogError(mContext,ErrorConstant.GetErrorDesc(retcode,msg), "", null);
			LogUtil.LogD("GetCaptchaRandKeyResponse error: " + retcode);
			return;
		}

		// The captcha type and account type are copied into locals before the asynchronous
		// signature check and used inside its callback.
		final String curCaptchaType = getCaptchaType;
		final String accountTtype = account_type;
		//检查应用签名密钥
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {

			@Override
			public void onResponse() {
					try {
						String rand = retMap.get("rand").toString();
						if (rand == null || "".equals(rand)) {
							FennoLorSDK.closeDailog();
							FennoLorSDK.showDailogError(mContext,
									FennoLorSDK.getResourceString("parameter_error"), "", null);
							return;
						}

						// rand goes through getPasswordWithTime and is then RSA-encoded with the
						// app key; the result is sent as rand_sign.
						String rand_sign = RSAUtil.RSAEncode(HttpConstant.getAppKey(),RSAUtil.getPasswordWithTime(rand));
						// account_type is used as a key, so with "cellphone" the table maps
						// cellphone to the phone number.
						final Hashtable<String, String> paramTable = StringUtil.ofTable(
								"appid", HttpConstant.getZlAppId(),
								account_type, cellPhone,
								"rand_sign", rand_sign,
								"operation_name", curCaptchaType,"username",
								username,"device_uuid",FennoLorSDK.getDeviceId(),
								"sig", FennoLorSDK.getLocalSignature());

						// A non-null complete_callback selects the callback-based
						// GetCaptchaResponse; otherwise the button-based one is built.
						if(complete_callback!=null){
							final GetCaptchaResponse response = new GetCaptchaResponse(mContext, complete_callback,accountTtype);
							//向服务端发起获取验证码请求
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()
											+ verifycode_get_url, paramTable,
											response);
								}
							});
						}else{
							final GetCaptchaResponse response = new GetCaptchaResponse(
									mContext, mGetCaptchaButton,accountTtype);
							//向服务端发起获取验证码请求
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()
											+ verifycode_get_url, paramTable,
											response);
								}
							});

						}

					} catch (Exception e) {
						// Any exception while building or sending the request closes the dialog
						// and shows parameter_error.
						FennoLorSDK.closeDailog();
						e.printStackTrace();
						FennoLorSDK.showDailogError(mContext,FennoLorSDK.getResourceString("parameter_error"), "", null);
					}
			}
		});

	}
	

	@Override
	public void onError(String codeMessage) {
		// codeMessage is used as a resource name, as in the other responses.
		String msg = FennoLorSDK.getResourceString(codeMessage);
		FennoLorSDK.showDailogError(mContext, msg, "", null);
	}
}
