/*
 * Sets the first-guest-login flag from the raw result, then hands the same result to the
 * third-party login handling, which ends the login.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.util.JSONUtil;

import java.util.Map;

/**
 * 游客登录（guest_login）结果，与第三方登录的结果相同；本设备还未保存过这个游客账号时为第一次游客登录，
 * 结束登录前先打开游客绑定界面
 */
public class GuestLoginResponse extends ThirdSDKLoginResponse {

	public GuestLoginResponse(Activity pContext) {
		super(pContext, "", "", "");
	}

	@Override
	public void onResponse(String result) {
		Map<String, String> resultData = JSONUtil.getStringMap(result);
		// True only for rescode 0 and an openid not yet stored as a guest; any other result clears
		// it, and it is set before super.onResponse reads it.
		FennoLorSDK.is_first_guest_login = "0".equals(resultData.get("rescode"))
				&& !FennoLorSDK.getAccountInfo().checkGuestUser(resultData.get("openid"));
		super.onResponse(result);
	}
}
