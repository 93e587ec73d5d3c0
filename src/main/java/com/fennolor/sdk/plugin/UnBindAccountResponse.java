/*
 * Unbind replies reuse the bind handling of UserCenterBindThirdAccountResponse unchanged; this
 * class only adds a debug line with the unbound user name before delegating.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.util.LogUtil;

/**
 * 解除绑定（/account2/unbind_account）的回调：返回的openid和token是该用户仍绑定着的账号，
 * 与绑定一样保存为当前账号，刷新绑定界面并通知游戏（13），之后的请求以它为准
 */
public class UnBindAccountResponse extends UserCenterBindThirdAccountResponse {

	private static final String TAG = "UnBindAccountResponse ";

	protected String mUserName;

	/**
	 * @param userName 解绑的网通行证账号名，解绑三方账号时为空
	 */
	public UnBindAccountResponse(Activity context, String userName) {
		super(context);
		mUserName = userName;
	}

	@Override
	public void onResponse(String strReturn) {
		// Only the name is logged, not the response, because the response carries a token.
		LogUtil.LogD(TAG + "unbind " + mUserName);
		super.onResponse(strReturn);
	}
}
