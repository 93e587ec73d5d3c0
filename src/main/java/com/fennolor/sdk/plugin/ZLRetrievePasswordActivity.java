/*
 * Password-recovery screen: the user types a phone number or email address, requests a
 * verification code, then submits that code together with a new password. The account text picks
 * the channel: phone numbers use the cellphone endpoints, email addresses use the email endpoints,
 * and anything else only shows an error toast. Each request waits for FennoLorSDK.checkSignature
 * to call back, then builds its parameters and posts them asynchronously behind a loading dialog,
 * with GetCaptchaRandKeyResponse or ReSetPasswordNewResponse handling the reply. The on-screen
 * return button and the hardware back key both reopen ZLLoginNewActivity, passing back the
 * "netertype" extra this screen was started with.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

public class ZLRetrievePasswordActivity extends Activity {
	/**
	 * Holds the "netertype" extra from the launching intent and hands it back unchanged when
	 * returning to the login screen; getStringExtra gives null when the extra is absent, which
	 * replaces the "" default.
	 */
	private String enterType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout name gets the SDK's layout postfix appended, and a non-positive id is treated
		// as a missing layout, so the activity finishes before any view lookup.
		int resId = FennoLorSDK.getResourceId("sdk_activity_retrieve_password" + FennoLorSDK.getLayoutPostfix(),
				"layout");
		if (resId <= 0) {
			finish();
			return;
		}
		super.setContentView(resId);
		// Registers with the SDK, which later closes this screen through
		// FennoLorSDK.finishActivity.
		FennoLorSDK.addActivity(this);

		FennoLorSDK.setActivityScreenOrientation(this);

		Intent intent = getIntent();

		enterType = intent.getStringExtra("netertype");

		Button getPassword = (Button) findViewById(FennoLorSDK.getResourceId("button_getpassword"));
		final Button getCaptchaButton = (Button) findViewById(FennoLorSDK.getResourceId("button_getcaptcha"));
		final EditText emailText = (EditText) findViewById(FennoLorSDK.getResourceId("txt_phonenum"));
		final EditText captchaEdit = (EditText) findViewById(FennoLorSDK.getResourceId("txt_captcha"));
		final EditText pwdEdit = (EditText) findViewById(FennoLorSDK.getResourceId("txt_password"));

		// 限制各输入框可输入的字符，密码框隐藏显示
		emailText.setKeyListener(StringUtil.createEmailKeyFilter());
		captchaEdit.setKeyListener(StringUtil.createCaptchaKeyFilter());
		pwdEdit.setKeyListener(StringUtil.createPasswordKeyFilter());
		// Keeps the regular typeface while the transformation method masks the typed password.
		pwdEdit.setTypeface(Typeface.DEFAULT);
		pwdEdit.setTransformationMethod(new PasswordTransformationMethod());

		emailText.requestFocus();

		emailText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The captcha button is enabled only for a valid email address or phone number while
				// no resend countdown is running.
				if ((StringUtil.isEmailAddr(emailText.getText().toString()) || StringUtil.isPhoneNumber(emailText.getText().toString())) && (!ButtonTimerUtil.timer_running_flag)) {
					getCaptchaButton.setEnabled(true);
				} else {
					getCaptchaButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		Button buttonReturn = (Button) findViewById(FennoLorSDK.getResourceId("button_return"));
		buttonReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the SDK context check fails, the tap does nothing and the screen stays
				// open.
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}

				Intent intent = new Intent();
				intent.putExtra("netertype", enterType);
				intent.setClass(ZLRetrievePasswordActivity.this, ZLLoginNewActivity.class);
				startActivity(intent);

				FennoLorSDK.finishActivity(ZLRetrievePasswordActivity.this);
			}
		});

		// 获取验证码
		getCaptchaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String accountStr = emailText.getText().toString();

				// Network availability is checked before the account type, so an offline tap only
				// shows the no-network toast.
				if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}

				// Phone is tested before email, so text that passes both checks goes down the
				// cellphone path. The two calls differ only in the account parameter name and the
				// pair of endpoints, and on success both start the shared resend countdown with a
				// length of 30.
				if (StringUtil.isPhoneNumber(accountStr)) {
					getVerificationCode(accountStr, "cellphone", "/api/get_rand_for_captcha", "/api/get_sms_captcha", new ZLCallbackListener() {
						@Override
						public void onResponse(int type, String result) {
							// 成功后，更新倒计时
							ButtonTimerUtil.startTimer(getCaptchaButton, 30, FennoLorSDK.getResourceString("time_after_resend"),
									FennoLorSDK.getResourceString("get_verification_code"));
						}
					});
				} else if (StringUtil.isEmailAddr(accountStr)) {
					getVerificationCode(accountStr, "email", "/api/get_rand_for_emailcaptcha", "/api/get_email_captcha", new ZLCallbackListener() {
						@Override
						public void onResponse(int type, String result) {
							// 成功后，更新倒计时
							ButtonTimerUtil.startTimer(getCaptchaButton, 30, FennoLorSDK.getResourceString("time_after_resend"),
									FennoLorSDK.getResourceString("get_verification_code"));
						}
					});
				} else {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
				}
			}
		});

		// 确定按钮
		getPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String accountStr = emailText.getText().toString();
				String captchaCode = captchaEdit.getText().toString();

				if (captchaCode == null) {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_captcha"));
					return;
				} else if (captchaCode.equals("")) {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("input_verification_code"));
					return;
				}

				if (!FennoLorSDK.checkCurContext()) {
					return;
				}

				String password = pwdEdit.getText().toString();

				// 检查密码格式
				if (!FormatCheck.checkPassword(password, password, ZLRetrievePasswordActivity.this)) {
					LogUtil.LogE(" register UnionRSAUtil.RSAEncode error !");
					return;
				}

				// The password is MD5-hashed first, and the hash, combined with a time value, is
				// RSA-encoded with the app key. The RSA form is sent as "passwd", while the plain
				// hash goes to the response handler.
				String tempPassword = MD5Util.MD5Encode(password, "");
				String rsaPassword = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(tempPassword));

				// This network check comes after the password is validated and encoded, so an
				// invalid password is reported even when offline.
				if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
					// 无网络时，不提交，并给予提示
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}

				// Same channel rule as the captcha request, and the captcha is sent under
				// "smscaptcha" or "emailcaptcha" to match the account type.
				if (StringUtil.isPhoneNumber(accountStr)) {
					// 手机找回密码
					commitNewPassword(accountStr, "cellphone", captchaCode, "smscaptcha", rsaPassword, tempPassword, "/api/findpasswd_by_cellphone");
				} else if (StringUtil.isEmailAddr(accountStr)) {
					// 邮箱找回密码

					commitNewPassword(accountStr, "email", captchaCode, "emailcaptcha", rsaPassword, tempPassword, "/api/findpasswd_by_email");
				} else {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
				}
			}
		});

		LogUtil.LogE("ZLRetrievePasswordActivity start!");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both calls are static SDK calls, so closing this screen ends the loading dialog and the
		// resend countdown shared through ButtonTimerUtil.
		FennoLorSDK.dismiss();
		ButtonTimerUtil.stopTimer();// 停止
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the return button but skips its checkCurContext test, so the back key always
		// leaves for the login screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("netertype", enterType);
			intent.setClass(ZLRetrievePasswordActivity.this, ZLLoginNewActivity.class);
			startActivity(intent);

			FennoLorSDK.finishActivity(ZLRetrievePasswordActivity.this);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that lands outside the window is consumed, so it does not reach the default
		// handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (FennoLorSDK.isOutOfBounds(this, event)) {
				return true; // 消费窗口外的点击
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 获取验证码
	 * 
	 * @param account_str
	 *            手机号或邮箱地址(字符串)
	 * @param account_type
	 *            账号类型参数名
	 * @param url_get_randkey
	 *            获取随机码的URL
	 * @param url_get_verification
	 *            获取验证码的URL
	 * @param complete_callback
	 *            成功后回调
	 */
	private void getVerificationCode(final String account_str, final String account_type, final String url_get_randkey, final String url_get_verification, final ZLCallbackListener complete_callback) {

		// Parameters are built only inside the signature callback, so "sig" is read after the
		// check has finished. "username" is sent empty and the account goes under account_type.
		// The verification URL and the success callback go to GetCaptchaRandKeyResponse, while
		// this method posts only to the random-key URL.
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				final Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "username", "", account_type, account_str, "device_uuid", FennoLorSDK.getDeviceId(), "operation_name", "getbackpasswd", "sig", FennoLorSDK.getLocalSignature());

				final GetCaptchaRandKeyResponse response = new GetCaptchaRandKeyResponse(ZLRetrievePasswordActivity.this, "", account_str, account_type, url_get_verification, "getbackpasswd", complete_callback);

				FennoLorSDK.showDailogLoading(ZLRetrievePasswordActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
				// runOnUiThread starts the post on the main thread, whichever thread delivered the
				// signature callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_get_randkey, paramTable, response);
					}
				});
			}

		});
	}

	/**
	 * Same flow as getVerificationCode: after the signature check it posts appid, the account
	 * under its type name, the captcha under captchaType, the RSA-encoded password, the device id
	 * and the signature. ReSetPasswordNewResponse receives the account and the MD5 hash of the new
	 * password.
	 */
	private void commitNewPassword(final String account_str, final String account_type, final String captchaCode, final String captchaType, final String rsaPassword, final String tempPassword, final String url_commit_password) {
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				FennoLorSDK.showDailogLoading(ZLRetrievePasswordActivity.this, FennoLorSDK.getResourceMsg("info_msg_resetpassword"));
				final Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), account_type, account_str, captchaType, captchaCode, "passwd", rsaPassword, "device_uuid", FennoLorSDK.getDeviceId(), "sig", FennoLorSDK.getLocalSignature());
				final ReSetPasswordNewResponse response = new ReSetPasswordNewResponse(ZLRetrievePasswordActivity.this, account_str, tempPassword);

				FennoLorSDK.showDailogLoading(ZLRetrievePasswordActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_commit_password, paramTable, response);
					}
				});
			}
		});
	}

}
