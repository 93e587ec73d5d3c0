/*
 * Handles the server's answer to a password reset and, on success, logs in at once with the same
 * account and the new password. Failures close the loading dialog and show the server's error
 * description. Success shows a toast, waits for a usable signature through checkSignature and then
 * posts a password login whose result is handled by LoginWithPwdResponse. The account name and
 * password are kept from construction until that login is sent.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

/**
 * 找回密码（findpasswd_by_cellphone/email）结果：重置成功后用新密码登录
 */
public class ReSetPasswordNewResponse implements HttpResponseListener {

	protected Activity mContext;
	protected String account;//手机号或邮箱
	/**
	 * Turned into the sent password only at login time, through getPasswordWithTime and RSA
	 * encoding with the app key.
	 */
	protected String md5Password;//MD5后的新密码

	public ReSetPasswordNewResponse(Activity pContext, String pAccount, String pMd5Password) {
		this.mContext = pContext;
		this.account = pAccount;
		this.md5Password = pMd5Password;
	}

	@Override
	public void onError(String errorCode) {
		// Closed first so the player is not left with a loading dialog under the error.
		FennoLorSDK.closeDailog();
		// errorCode is looked up as a string resource name; with no such resource the raw code is
		// shown.
		FennoLorSDK.showDailogError(this.mContext, FennoLorSDK.getResourceString(errorCode), "", null);
	}

	@Override
	public void onResponse(String result) {
		LogUtil.LogD("ReSetPasswordNewResponse received");
		Map<String, String> resultData = JSONUtil.getStringMap(result);
		FennoLorSDK.closeDailog();
		String retcode = resultData.get("retcode");
		// A missing or empty retcode ends here silently, with the loading dialog already closed.
		if (retcode == null || "".equals(retcode)) {
			return;
		}
		if (!retcode.equals("0")) {
			// The one-argument checkErrorType returns false for every code, so the dialog below is
			// always reached; an invalid-signature code also clears the stored signature first.
			if (FennoLorSDK.checkErrorType(retcode)) {
				return;
			}
			String err_msg = ErrorConstant.GetErrorDesc(retcode, StringUtil.formatString(resultData.get("errormsg")));
			FennoLorSDK.showDailogError(this.mContext, err_msg, "", null);
			LogUtil.LogD("ReSetPasswordNewResponse error: " + retcode);
			return;
		}
		// The automatic login is skipped when no current Activity is set.
		if (!FennoLorSDK.checkCurContext())
			return;
		FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_resetpassword_success"));
		// 新密码登录
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			// Runs once a signature is known, at once from the stored one or after a fetch.
			public void onResponse() {
				FennoLorSDK.showDailogLoading(mContext, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
				String infoStr = JSONUtil.toJsonString(StringUtil.ofTable("memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
						"network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext), "idfa", ""));
				// The MD5 password goes through getPasswordWithTime and the result is RSA-encoded
				// with HttpConstant.getAppKey() before it is sent.
				String passwd = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(md5Password));
				// Same device fields as FennoLorSDK.loginRequest, built here by hand; name is the
				// phone number or email that was reset, and info falls back to an empty string.
				final Hashtable<String, String> requestParams = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "sig", FennoLorSDK.getLocalSignature(),
						"name", account, "passwd", passwd, "dev_id", FennoLorSDK.getDeviceId(), "dev_type", DeviceUtil.getDeviceType(mContext),
						"dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(),
						"dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext), "info", infoStr != null ? infoStr : "");
				final LoginWithPwdResponse response = new LoginWithPwdResponse(mContext);
				// Posted with this Activity's runOnUiThread, which runs the post at once when
				// already on the UI thread instead of queueing it.
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_passwd", requestParams, response);
					}
				});
			}
		});
	}
}
