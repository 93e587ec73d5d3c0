/*
 * Password login screen. It either logs in with name and password or, when
 * FennoLorSDK.is_bind_account_flag is set, binds that password account to the account named by the
 * openid, token and bindtype extras. The login button validates input, checks the network,
 * encrypts the password and calls login. login waits for checkSignature and then posts to
 * bind_with_passwd or login_with_passwd with the matching response handler. The register and
 * forgot-password screens receive the same extras, so the bind state survives moving between them.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * 账号密码登录界面，可进入注册和找回密码界面。用户中心绑定账号时（is_bind_account_flag）用账号密码绑定
 */
public class ZLLoginNewActivity extends Activity {
	private static final String TAG = "ZLLoginNewActivity";

	// 登录方式及帐号绑定参数，原样传给注册和找回密码界面
	private String enterType = "";
	private String curOpenId = "";
	private String curToken = "";
	private String curBindType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = FennoLorSDK.getResourceId("sdk_activity_login_new" + FennoLorSDK.getLayoutPostfix(), "layout");
		// A layout name that cannot be resolved gives a non-positive id, and the screen closes at
		// once instead of inflating anything.
		if (layoutId <= 0) {
			finish();
			return;
		}
		super.setContentView(layoutId);
		FennoLorSDK.addActivity(this);
		FennoLorSDK.setActivityScreenOrientation(this);

		Intent intent = getIntent();
		// The extra key is spelled netertype, and the screens here read and write that spelling,
		// so it must change everywhere together. Missing extras leave these fields null rather
		// than the empty defaults.
		enterType = intent.getStringExtra("netertype");
		curOpenId = intent.getStringExtra("openid");
		curToken = intent.getStringExtra("token");
		curBindType = intent.getStringExtra("bindtype");

		final EditText txt_username = (EditText) findViewById(FennoLorSDK.getResourceId("txt_username"));
		final EditText txt_password = (EditText) findViewById(FennoLorSDK.getResourceId("txt_password"));
		//设置输入框为默认字体样式，密码文本变成小黑点
		txt_password.setTypeface(Typeface.DEFAULT);
		txt_password.setTransformationMethod(new PasswordTransformationMethod());

		Button buttonReturn = (Button) findViewById(FennoLorSDK.getResourceId("button_return"));
		buttonReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		Button buttonRegister = (Button) findViewById(FennoLorSDK.getResourceId("button_register"));
		buttonRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWithExtras(ZLRegisterNewActivity.class);
			}
		});

		Button buttonForget = (Button) findViewById(FennoLorSDK.getResourceId("button_forget_password"));
		buttonForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWithExtras(ZLRetrievePasswordActivity.class);
			}
		});

		Button buttonLogin = (Button) findViewById(FennoLorSDK.getResourceId("button_login"));
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = txt_username.getText().toString();
				String password = txt_password.getText().toString();
				if (StringUtil.isEmpty(name)) {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
					return;
				}
				// The password is passed as its own confirmation, so only the format rules apply
				// on login.
				if (!FormatCheck.checkPassword(password, password, ZLLoginNewActivity.this)) {
					LogUtil.LogE(TAG + " login checkPassword error !");
					return;
				}
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
					LogUtil.LogE(TAG + " login isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}
				// 密码MD5后加上时间，再用app key做RSA加密
				final String md5password = RSAUtil.RSAEncode(HttpConstant.getAppKey(),
						RSAUtil.getPasswordWithTime(MD5Util.MD5Encode(password, "")));
				// login only ever sees the encrypted password; the plain text stays inside this
				// listener.
				login(name, md5password);
			}
		});

		LogUtil.LogE("ZLLoginNewActivity start!");
	}

	private void login(final String name, final String md5password) {
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				// These are the fields common to both requests; the branch below adds either the
				// bind target or the device details with putAll.
				final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
						"sig", FennoLorSDK.getLocalSignature(), "name", name, "passwd", md5password,
						"dev_id", FennoLorSDK.getDeviceId(), "dev_type", DeviceUtil.getDeviceType(ZLLoginNewActivity.this));
				final String url;
				final HttpResponseListener response;
				// 如果是帐号绑定状态，把这个帐号绑定到当前帐号
				if (FennoLorSDK.is_bind_account_flag) {
					// Binding needs all three target fields. If any is empty, this screen and the
					// SDK activity stack are closed with a login-error toast and no request is
					// sent.
					if (StringUtil.isEmpty(curToken) || StringUtil.isEmpty(curOpenId) || StringUtil.isEmpty(curBindType)) {
						FennoLorSDK.finishActivity(ZLLoginNewActivity.this);
						FennoLorSDK.clearActivitys();
						FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_error"));
						return;
					}
					// info is sent empty when binding, while a plain login sends device memory and
					// network access as JSON.
					paramTable.putAll(StringUtil.ofTable("openid", curOpenId, "token", curToken, "info", ""));
					url = "/account2/bind_with_passwd";
					response = new UserCenterBindFennolorAccountResponse(ZLLoginNewActivity.this);
				} else {
					paramTable.putAll(StringUtil.ofTable("dev_model", DeviceUtil.getDeviceModel(),
							"dev_sys", DeviceUtil.getAndroidSysVersion(),
							"dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
							"info", StringUtil.formatString(JSONUtil.toJsonString(StringUtil.ofTable("memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
									"network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext), "idfa", "")))));
					url = "/account2/login_with_passwd";
					response = new LoginWithPwdResponse(ZLLoginNewActivity.this);
				}
				FennoLorSDK.showDailogLoading(ZLLoginNewActivity.this, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
				// runOnUiThread ensures httpPostAsync is called on the UI thread, whatever thread
				// the checkSignature callback arrives on.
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
	 * 打开注册或找回密码界面，登录方式和绑定参数原样传过去
	 */
	private void startWithExtras(Class<?> cls) {
		if (!FennoLorSDK.checkCurContext()) {
			return;
		}
		Intent intent = new Intent(this, cls);
		// All four extras are forwarded, including any nulls read in onCreate. This screen then
		// finishes, so only the new one stays open.
		intent.putExtra("netertype", enterType);
		intent.putExtra("openid", curOpenId);
		intent.putExtra("token", curToken);
		intent.putExtra("bindtype", curBindType);
		startActivity(intent);
		FennoLorSDK.finishActivity(this);
	}

	/**
	 * 首次登录进入时回到首次登录界面，否则回到打开本界面的界面
	 */
	private void goBack() {
		// Only an entry type of exactly first_login reopens ZLFirstLoginNewActivity; any other
		// type, or null, just finishes this screen.
		if ("first_login".equals(enterType)) {
			startActivity(new Intent(this, ZLFirstLoginNewActivity.class));
		}
		FennoLorSDK.finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through goBack, so it returns to the first-login screen in the
			// same cases as the return button.
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 消费窗口外的点击
		if (event.getAction() == MotionEvent.ACTION_DOWN && FennoLorSDK.isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FennoLorSDK.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loading dialog is closed whenever this screen pauses, even while a request is still
		// running.
		FennoLorSDK.closeDailog();
	}
}
