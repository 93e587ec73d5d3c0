/*
 * Registration screen with the same two modes as the password login page. With netertype
 * usercenter_bind it registers an account and binds it to the openid and token it was opened with.
 * Otherwise it registers and hands the result to RegisterResponse along with the entered name and
 * plain password. register validates the name, the password against its confirmation, and the
 * network, then builds the request in the checkSignature callback and posts it on the UI thread.
 */
package com.fennolor.sdk.plugin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * 网通行证注册页：注册后登录（/account2/user_register）；
 * netertype为"usercenter_bind"时注册并绑定到openid、token的账号（/account2/bind_new_account）
 */
public class ZLSDKRegisterFennolorAccountActivity extends ZLSDKActivity implements View.OnClickListener {

	private int backIdentifier;
	private int closeIdentifier;
	private int registerIdentifier;

	private EditText mNameText;
	private EditText mPasswordText;
	private EditText mRePasswordText;

	private String enterType = "";
	private String curOpenId = "";
	private String curToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("zl_sdk_register_fennolor_account_layout", "layout", getPackageName()));
		// Any entry type other than exactly usercenter_bind means plain registration.
		enterType = StringUtil.formatString(getIntent().getStringExtra("netertype"));
		curOpenId = StringUtil.formatString(getIntent().getStringExtra("openid"));
		curToken = StringUtil.formatString(getIntent().getStringExtra("token"));

		backIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_back_btn", "id", getPackageName());
		closeIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_close_btn", "id", getPackageName());
		registerIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_register_btn", "id", getPackageName());

		mNameText = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_name", "id", getPackageName()));
		mPasswordText = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_password", "id", getPackageName()));
		mRePasswordText = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_repassword", "id", getPackageName()));

		findViewById(backIdentifier).setOnClickListener(this);
		findViewById(closeIdentifier).setOnClickListener(this);
		findViewById(registerIdentifier).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == backIdentifier) {
			onBackPressed();
		} else if (id == closeIdentifier) {
			finishAll();
		} else if (id == registerIdentifier) {
			register();
		}
	}

	private void register() {
		// The name is trimmed before the format check and the request; the password and its
		// confirmation are not trimmed.
		final String name = mNameText.getText().toString().trim();
		final String password = mPasswordText.getText().toString();
		if (!FormatCheck.checkUsername(name)) {
			LogUtil.LogE("ZLSDKRegisterFennolorAccountActivity checkUsername error !");
			return;
		}
		// Unlike the login pages, the password is checked against a separately typed confirmation.
		if (!FormatCheck.checkPassword(password, mRePasswordText.getText().toString(), this)) {
			LogUtil.LogE("ZLSDKRegisterFennolorAccountActivity checkPassword error !");
			return;
		}
		if (!DeviceUtil.isNetworkAvailable(this)) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			return;
		}
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				// The password is MD5 hashed, timestamped and RSA encrypted with the app key
				// inside the callback, so the time is taken when the request is built.
				String passwd = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(MD5Util.MD5Encode(password, "")));
				// code and info are sent empty in both modes; bind mode adds openid and token to
				// this same table below.
				final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
						"sig", FennoLorSDK.getLocalSignature(), "name", name, "passwd", passwd, "code", "",
						"dev_id", FennoLorSDK.getDeviceId(), "dev_type", DeviceUtil.getDeviceType(ZLSDKRegisterFennolorAccountActivity.this),
						"info", "");
				final String url;
				final HttpResponseListener response;
				// Bind results go to UserCenterBindFennolorAccountResponse. Plain registration
				// goes to RegisterResponse, which receives the plain password rather than the
				// encrypted one.
				if ("usercenter_bind".equals(enterType)) {
					paramTable.put("openid", curOpenId);
					paramTable.put("token", curToken);
					url = "/account2/bind_new_account";
					response = new UserCenterBindFennolorAccountResponse(ZLSDKRegisterFennolorAccountActivity.this);
				} else {
					url = "/account2/user_register";
					response = new RegisterResponse(ZLSDKRegisterFennolorAccountActivity.this, name, password);
				}
				FennoLorSDK.showDailogLoading(ZLSDKRegisterFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_registering"));
				// runOnUiThread ensures httpPostAsync is called on the UI thread, whatever thread
				// the signature callback runs on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url, paramTable, response);
					}
				});
			}
		});
	}

	/**
	 * 绑定成功（UserCenterBindFennolorAccountResponse）：刷新绑定账号页并关闭本页
	 */
	public void bindFinish(String token, String openid, String userData) {
		LogUtil.LogD("ZLSDKRegisterFennolorAccountActivity bindFinish openid = " + openid);
		// refreshAllActivityViews lets the bind account page redraw its rows before this page
		// finishes.
		refreshAllActivityViews();
		finish();
	}
}
