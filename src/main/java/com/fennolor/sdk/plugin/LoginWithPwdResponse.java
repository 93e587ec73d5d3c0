/*
 * Builds the third-party login handler with three empty values and adds nothing else.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

/**
 * 账号密码登录（login_with_passwd）结果，与第三方登录的结果相同：保存账号、关闭登录界面并结束登录
 */
public class LoginWithPwdResponse extends ThirdSDKLoginResponse {

	public LoginWithPwdResponse(Activity pContext) {
		super(pContext, "", "", "");
	}
}
