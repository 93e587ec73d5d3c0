package com.fennolor.sdk.plugin;

import android.app.Activity;

/**
 * 账号密码登录（login_with_passwd）结果，与token登录的结果相同
 */
public class LoginWithPwdResponse extends LoginWithTokenResponse {

	public LoginWithPwdResponse(Activity pContext) {
		super(pContext);
	}
}
