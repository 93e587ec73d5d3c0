/*
 * Password login screen with two modes chosen by the netertype extra. usercenter_bind binds the
 * entered account to the openid and token the screen was opened with; any other value logs in with
 * it. login checks name, password and network first, then builds the encrypted password and the
 * request for the chosen mode inside the checkSignature callback and posts it. The register button
 * passes the same extras to ZLSDKRegisterFennolorAccountActivity, and bindFinish is the exit after
 * a successful bind.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * 网通行证登录页：切换账号时登录网通行证（/account2/login_with_passwd）；
 * netertype为"usercenter_bind"时把网通行证绑定到openid、token的账号（/account2/bind_with_passwd）
 */
public class ZLSDKBindFennolorAccountActivity extends ZLSDKActivity implements View.OnClickListener {

	private int backIdentifier;
	private int closeIdentifier;
	private int loginIdentifier;
	private int registerIdentifier;

	private EditText mNameText;
	private EditText mPasswordText;

	private String enterType = "";
	private String curOpenId = "";
	private String curToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("zl_sdk_bind_fennolor_account_layout", "layout", getPackageName()));
		// The three extras are read once here, so the mode and the bind target stay fixed for the
		// life of the screen.
		enterType = StringUtil.formatString(getIntent().getStringExtra("netertype"));
		curOpenId = StringUtil.formatString(getIntent().getStringExtra("openid"));
		curToken = StringUtil.formatString(getIntent().getStringExtra("token"));

		backIdentifier = getResources().getIdentifier("zl_sdk_bind_fennolor_account_back_btn", "id", getPackageName());
		closeIdentifier = getResources().getIdentifier("zl_sdk_bind_fennolor_account_close_btn", "id", getPackageName());
		loginIdentifier = getResources().getIdentifier("zl_sdk_bind_fennolor_account_login_btn", "id", getPackageName());
		registerIdentifier = getResources().getIdentifier("zl_sdk_bind_fennolor_account_register_btn", "id", getPackageName());

		mNameText = (EditText) findViewById(getResources().getIdentifier("zl_sdk_bind_fennolor_account_name", "id", getPackageName()));
		mPasswordText = (EditText) findViewById(getResources().getIdentifier("zl_sdk_bind_fennolor_account_password", "id", getPackageName()));

		findViewById(backIdentifier).setOnClickListener(this);
		findViewById(closeIdentifier).setOnClickListener(this);
		findViewById(loginIdentifier).setOnClickListener(this);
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
			Intent intent = new Intent(this, ZLSDKRegisterFennolorAccountActivity.class);
			// putExtras(getIntent()) copies every extra of the incoming intent, so the register
			// screen gets the same netertype, openid and token; this page then finishes.
			intent.putExtras(getIntent());
			startActivity(intent);
			finish();
		} else if (id == loginIdentifier) {
			login();
		}
	}

	private void login() {
		// The name is trimmed but the password is not, so spaces in a password are kept.
		final String name = mNameText.getText().toString().trim();
		final String password = mPasswordText.getText().toString();
		if (StringUtil.isEmpty(name)) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
			return;
		}
		// The password is its own confirmation here, so only the format rules are checked.
		if (!FormatCheck.checkPassword(password, password, this)) {
			LogUtil.LogE("ZLSDKBindFennolorAccountActivity checkPassword error !");
			return;
		}
		if (!DeviceUtil.isNetworkAvailable(this)) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			return;
		}
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				// Encryption happens inside the callback, so the time added by getPasswordWithTime
				// is taken when the request is built, after the signature check.
				String passwd = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(MD5Util.MD5Encode(password, "")));
				final Hashtable<String, String> paramTable;
				final String url;
				final HttpResponseListener response;
				if ("usercenter_bind".equals(enterType)) {
					// Bind mode sends no device model, system or carrier fields and an empty info,
					// unlike login mode below.
					paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "sig", FennoLorSDK.getLocalSignature(),
							"name", name, "passwd", passwd, "openid", curOpenId, "token", curToken,
							"dev_id", FennoLorSDK.getDeviceId(), "dev_type", DeviceUtil.getDeviceType(ZLSDKBindFennolorAccountActivity.this),
							"info", "");
					url = "/account2/bind_with_passwd";
					response = new UserCenterBindFennolorAccountResponse(ZLSDKBindFennolorAccountActivity.this);
				} else {
					// info carries device memory and network access as JSON; if toJsonString
					// returns null, an empty string is sent instead.
					String info = JSONUtil.toJsonString(StringUtil.ofTable("memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
							"network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext), "idfa", ""));
					paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "sig", FennoLorSDK.getLocalSignature(),
							"name", name, "passwd", passwd, "dev_id", FennoLorSDK.getDeviceId(),
							"dev_type", DeviceUtil.getDeviceType(ZLSDKBindFennolorAccountActivity.this), "dev_model", DeviceUtil.getDeviceModel(),
							"dev_sys", DeviceUtil.getAndroidSysVersion(), "dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
							"info", info == null ? "" : info);
					url = "/account2/login_with_passwd";
					response = new LoginWithPwdResponse(ZLSDKBindFennolorAccountActivity.this);
				}
				// The loading dialog goes up before the post starts, and runOnUiThread moves the
				// post onto the UI thread.
				FennoLorSDK.showDailogLoading(ZLSDKBindFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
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
		LogUtil.LogD("ZLSDKBindFennolorAccountActivity bindFinish openid = " + openid);
		// refreshAllActivityViews is what triggers ZLSDKBindAccountActivity.refreshViews, so the
		// bind page already shows the new state when this page finishes.
		refreshAllActivityViews();
		finish();
	}
}
