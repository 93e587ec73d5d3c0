/*
 * Reuses the third-party login handler with three empty values, adding nothing.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

/**
 * token登录（login_with_token）结果，与第三方登录的结果相同：保存账号、关闭登录界面并结束登录
 */
public class LoginWithTokenResponse extends ThirdSDKLoginResponse {

	public LoginWithTokenResponse(Activity pContext) {
		super(pContext, "", "", "");
	}
}
