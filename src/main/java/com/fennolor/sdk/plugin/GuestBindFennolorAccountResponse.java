/*
 * Adds no behaviour of its own; every result is handled by GuestBindThirdAccountResponse with the
 * given Activity.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

/**
 * 游客绑定新注册的网通行证（/account2/bind_new_account）的回调：与游客绑定三方账号的结果处理相同，
 * 保存并登录绑定后的账号，移除游客账号，回调13和14
 */
public class GuestBindFennolorAccountResponse extends GuestBindThirdAccountResponse {

	public GuestBindFennolorAccountResponse(Activity ctx) {
		super(ctx);
	}
}
