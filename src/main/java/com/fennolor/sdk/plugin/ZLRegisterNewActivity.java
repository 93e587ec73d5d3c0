/*
 * Registers a new account, either with an email address, an emailed captcha and a password, or
 * with a username and a password typed twice. It can also bind the new account to an existing
 * session. onCreate reads the entry mode and the binding extras (token, openid, bindtype) from the
 * intent into static fields, then wires the two form toggles and the button listeners. The
 * register handler validates whichever form is visible, MD5-hashes the password and RSA-encrypts
 * it with a timestamp. Inside FennoLorSDK.checkSignature's callback it posts to bind_new_account
 * when is_bind_account_flag is set, and to user_register otherwise. The return button and the back
 * key both reopen ZLLoginNewActivity with the same extras.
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
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class ZLRegisterNewActivity extends Activity {
	private static final String TAG = "ZLRegisterNewActivity";

	// 登录方式
	private String enterType = "";

	private EditText txt_captcha;// 验证码
	private EditText txt_email_pwd;// 密码
	private Button button_get_captcha;// 获取验证码
	private EditText txt_username;// 注册用户名
	private EditText txt_user_pwd;// 注册密码
	private EditText txt_user_repwd;// 重复密码
	private TextView txt_user_agreement;// 用户协议
	private EditText txt_email;// 邮箱号码

	private LinearLayout view_email;// 邮箱注册界面
	private LinearLayout view_username;// 普通注册界面

	// 帐号绑定参数
	private static String curBindType = "";
	private static String curOpenId = "";
	private static String curToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout name is the base name plus the SDK's postfix. If the lookup gives a
		// non-positive id, the activity finishes before any view lookup runs.
		int layoutId = FennoLorSDK.getResourceId("sdk_activity_register_new" + FennoLorSDK.getLayoutPostfix(), "layout");
		if (layoutId <= 0) {
			finish();
			return;
		}
		super.setContentView(layoutId);
		// Registers the activity with the SDK so that finishActivity and clearActivitys can close
		// it later.
		FennoLorSDK.addActivity(this);
		FennoLorSDK.setActivityScreenOrientation(this);
		// getStringExtra returns null when the key is absent, so enterType can become null here.
		// The check below guards against that, and the same "netertype" key is written back when
		// returning to login.
		enterType = getIntent().getStringExtra("netertype");

		if (enterType != null && !enterType.isEmpty()) {
			if (enterType.equals("first_login")) {
				curToken = "";
				curOpenId = "";
			} else if (enterType.equals("guest_bind")) {
				curToken = getIntent().getStringExtra("token");
				curOpenId = getIntent().getStringExtra("openid");
			} else if (enterType.equals("usercenter_bind")) {
				curToken = getIntent().getStringExtra("token");
				curOpenId = getIntent().getStringExtra("openid");
				curBindType = getIntent().getStringExtra("bindtype");
			}
		}
		final Button button_register_normal = (Button) findViewById(FennoLorSDK
				.getResourceId("button_register_normal"));// 普通注册

		final Button button_register_email = (Button) findViewById(FennoLorSDK
				.getResourceId("button_register_email"));// 邮箱注册

		txt_captcha = (EditText) findViewById(FennoLorSDK
				.getResourceId("txt_captcha"));

		txt_email_pwd = (EditText) findViewById(FennoLorSDK
				.getResourceId("txt_email_pwd"));

		button_get_captcha = (Button) findViewById(FennoLorSDK.getResourceId("button_get_captcha"));

		txt_username = (EditText) findViewById(FennoLorSDK.getResourceId("txt_username"));
		txt_user_pwd = (EditText) findViewById(FennoLorSDK.getResourceId("txt_user_pwd"));
		txt_user_repwd = (EditText) findViewById(FennoLorSDK
				.getResourceId("txt_user_repwd"));

		txt_user_agreement = (TextView) findViewById(FennoLorSDK
				.getResourceId("txt_user_agreement"));

		view_email = (LinearLayout) findViewById(FennoLorSDK
				.getResourceId("view_email"));
		view_username = (LinearLayout) findViewById(FennoLorSDK
				.getResourceId("view_username"));
		txt_email =  (EditText) findViewById(FennoLorSDK.getResourceId("txt_email"));

		//设置输入框为默认字体样式
		txt_email_pwd.setTypeface(Typeface.DEFAULT);
		//设置输入的密码文本变成小黑点
		txt_email_pwd.setTransformationMethod(new PasswordTransformationMethod());
		//设置输入框为默认字体样式
		txt_user_pwd.setTypeface(Typeface.DEFAULT);
		//设置输入的密码文本变成小黑点
		txt_user_pwd.setTransformationMethod(new PasswordTransformationMethod());
		//设置输入框为默认字体样式
		txt_user_repwd.setTypeface(Typeface.DEFAULT);
		//设置输入的密码文本变成小黑点
		txt_user_repwd.setTransformationMethod(new PasswordTransformationMethod());
		
		final Button buttonReturn = (Button) findViewById(FennoLorSDK
				.getResourceId("button_return"));

		final Button buttonRegister = (Button) findViewById(FennoLorSDK
				.getResourceId("button_register"));

		// The screen starts in email mode. The normal-mode button stays enabled so the user can
		// switch, and the email-mode button is disabled because that mode is already active.
		button_register_normal.setEnabled(true);
		button_register_email.setEnabled(false);
        button_get_captcha.setEnabled(false);// 默认不可用，当获得邮箱号码后可用

		view_email.setVisibility(View.VISIBLE);
		view_username.setVisibility(View.INVISIBLE);

        setEmailViewFocus();

		// Switching forms must keep view_email and view_username in opposite VISIBLE/INVISIBLE
		// states. The register handler picks its branch only from that pair, and any other
		// combination leaves name empty.
		button_register_normal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view_email.setVisibility(View.INVISIBLE);
				view_username.setVisibility(View.VISIBLE);

				button_register_normal.setEnabled(false);
				button_register_email.setEnabled(true);

				txt_captcha.setVisibility(View.INVISIBLE);
				txt_email.setVisibility(View.INVISIBLE);
				txt_email_pwd.setVisibility(View.INVISIBLE);
				button_get_captcha.setVisibility(View.INVISIBLE);

				txt_username.setVisibility(View.VISIBLE);
				txt_user_pwd.setVisibility(View.VISIBLE);
				txt_user_repwd.setVisibility(View.VISIBLE);

                setNormalViewFocus();
			}
		});

		button_register_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view_email.setVisibility(View.VISIBLE);
				view_username.setVisibility(View.INVISIBLE);

				button_register_normal.setEnabled(true);
				button_register_email.setEnabled(false);

				txt_captcha.setVisibility(View.VISIBLE);
				txt_email.setVisibility(View.VISIBLE);
				txt_email_pwd.setVisibility(View.VISIBLE);
				button_get_captcha.setVisibility(View.VISIBLE);

				txt_username.setVisibility(View.INVISIBLE);
				txt_user_pwd.setVisibility(View.INVISIBLE);
				txt_user_repwd.setVisibility(View.INVISIBLE);

                setEmailViewFocus();
			}
		});

        // Runs after every edit. The captcha button is enabled only while the text passes
        // checkEmailAddress and no resend countdown is running, so typing during the countdown
        // cannot re-enable it.
        txt_email.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (FormatCheck.checkEmailAddress(txt_email.getText()
                        .toString()) && !ButtonTimerUtil.timer_running_flag) {
                    button_get_captcha.setEnabled(true);
                } else {
                    button_get_captcha.setEnabled(false);
                }
            }
        });

		txt_user_agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// When checkCurContext fails, the click is ignored.
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				Intent intent = new Intent(ZLRegisterNewActivity.this,
						ZLAgreementWebActivity.class);
				startActivity(intent);

			}
		});


		buttonReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				// Sends the mode, openid and token back so the login screen can resume the same
				// flow. bindtype is added only when binding is active.
				Intent intent = new Intent();
				intent.putExtra("netertype", enterType);

				intent.putExtra("openid", curOpenId);
				intent.putExtra("token", curToken);

				if (FennoLorSDK.is_bind_account_flag) {
					intent.putExtra("bindtype", curBindType);
				}
				intent.setClass(ZLRegisterNewActivity.this,
						ZLLoginNewActivity.class);
				startActivity(intent);
				FennoLorSDK.finishActivity(ZLRegisterNewActivity.this);
			}
		});


		button_get_captcha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the network before any request is built, so an offline tap only shows a
				// toast.
				if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
					LogUtil
							.LogE(TAG
									+ " register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK
							.getResourceString("info_msg_has_no_network"));
					return;
				}

				// The account type "email" becomes the request key that holds the address. The
				// first URL is posted directly, and the second is handed to the response object.
				getVerificationCode(txt_email.getText().toString(), "email",
						"/api/get_rand_for_emailcaptcha",
						"/api/get_email_captcha", new ZLCallbackListener() {

							// Status and result are ignored. Whenever the response object invokes
							// this callback, the button starts a 30-second countdown with the
							// resend label and is given the text to show when the countdown ends.
							@Override
							public void onResponse(int status, String result) {

								ButtonTimerUtil
										.startTimer(
												button_get_captcha,
												30,
												FennoLorSDK.getResourceString("time_after_resend"),
												FennoLorSDK.getResourceString("get_verification_code"));
							}
						});
			}
		});

		buttonRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Everything defaults to empty. If neither visibility pair matches, name stays ""
				// and the final else branch shows the empty-username toast.
				String name = "";
				String password = "";
				String real_password = "";
				String captcha = "";
				
				String email = txt_email.getText().toString();
				String email_pwd = txt_email_pwd.getText().toString();
				String captcha_pwd = txt_captcha.getText().toString();

				String username = txt_username.getText().toString();
				String user_pwd = txt_user_pwd.getText().toString();
				String user_repwd = txt_user_repwd.getText().toString();

				// Email注册验证
				if (view_email.getVisibility() == View.VISIBLE
						&& view_username.getVisibility() == View.INVISIBLE) {
					// In email mode the account name is the email address. Only the email format
					// and the captcha format are checked before the request is built.
					captcha = txt_captcha.getText().toString();
					password = email_pwd;
					real_password = password;
					name = email;

					if (!FormatCheck.checkEmailAddress(email)) {
						FennoLorSDK
								.showShortToast(FennoLorSDK
										.getResourceString("error_retrieve_pwd_input_invalid"));
						return;
					}
					if (!FormatCheck.checkCaptchaAddress(captcha)) {
						FennoLorSDK.showShortToast(FennoLorSDK
								.getResourceString("error_captcha"));
						return;
					}
				} 
				else if(view_username.getVisibility() == View.VISIBLE
						&& view_email.getVisibility() == View.INVISIBLE)
				{
					// 用户名和密码验证
					if (!FormatCheck.checkUsername(username)) {
						// A failed username check returns here and only writes a log line.
						LogUtil.LogE(" register checkUsername error !");
						return;
					}
					// Receives both the password and its repeated entry, plus this activity.
					if (!FormatCheck.checkPassword(user_pwd, user_repwd,
							ZLRegisterNewActivity.this)) {
						LogUtil.LogE(" register checkPassword error !");
						return;
					}
					
					password = user_pwd;
					real_password = password;
					name = username;
					// Normal mode also reads the captcha field even though it is hidden, and sends
					// its contents as "code".
					captcha = captcha_pwd;
				}
				
				if(name != null && !"".equals(name))
				{
					// The password is MD5-encoded with an empty second argument, combined with a
					// time by getPasswordWithTime, then RSA-encrypted with the app key. Only this
					// encrypted value goes into either request.
					String realpass = MD5Util.MD5Encode(password, "");
					final String md5password = RSAUtil.RSAEncode(
							HttpConstant.getAppKey(),
							RSAUtil.getPasswordWithTime(realpass));
					
					// The network check comes after encryption and before the signature check.
					// Offline taps stop here with a toast.
					if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
						LogUtil.LogE(" register isNetworkAvailable error !");
						FennoLorSDK.showShortToast(FennoLorSDK
								.getResourceString("info_msg_has_no_network"));
						return;
					}

					// Final copies let the anonymous callbacks below capture the chosen values.
					final String finalName = name;
					final String finalCaptcha = captcha;
					final String finalPassword = real_password;
					// The request is built inside checkSignature's callback, so getLocalSignature
					// is read only after that check responds.
					FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
						
						@Override
						public void onResponse() {
							// 如果是帐号绑定状态，则执行此处代码
							if (FennoLorSDK.is_bind_account_flag) {
								// 验证参数数据是否有效
								if (curToken == null || curOpenId == null
										|| curToken.isEmpty()
										|| curOpenId.isEmpty()
										|| curBindType == null
										|| curBindType.isEmpty()) {
									FennoLorSDK.finishActivity(ZLRegisterNewActivity.this);
									FennoLorSDK.clearActivitys();
									FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_error"));
									return;
								}
								
								FennoLorSDK.showDailogLoading(
										ZLRegisterNewActivity.this,
										FennoLorSDK
												.getResourceMsg("info_msg_registering"));
								// ofTable takes alternating keys and values. The bind request adds
								// openid and token to the register fields, while curBindType
								// itself is not sent.
								final Hashtable paramTable = StringUtil.ofTable(
										"appid", HttpConstant.getZlAppId(), "sig",
										FennoLorSDK.getLocalSignature(), "name",
										finalName, "passwd", md5password,
										"code", finalCaptcha, "dev_id",
										FennoLorSDK.getDeviceId(), "dev_type",
										DeviceUtil
												.getDeviceType(ZLRegisterNewActivity.this),
										"openid", curOpenId, "token", curToken,
										"info", "");

								final UserCenterBindFennolorAccountResponse response = new UserCenterBindFennolorAccountResponse(
										ZLRegisterNewActivity.this);
								// The asynchronous post is started from the UI thread through
								// runOnUiThread, and the bind result is handled by the response
								// object.
								ZLRegisterNewActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()
												+ "/account2/bind_new_account", paramTable, response);
									}
								});
							} else {
								FennoLorSDK
										.showDailogLoading(
												ZLRegisterNewActivity.this,
												FennoLorSDK
														.getResourceMsg("info_msg_registering"));
								
								final Hashtable paramTable = StringUtil.ofTable(
										"appid", HttpConstant.getZlAppId(), "sig",
										FennoLorSDK.getLocalSignature(), "name",
										finalName, "passwd", md5password,
										"code", finalCaptcha, "dev_id",
										FennoLorSDK.getDeviceId(), "dev_type",
										DeviceUtil
												.getDeviceType(ZLRegisterNewActivity.this),
										"info", "");

								// RegisterResponse receives the account name and the unencrypted
								// password, while the server receives only the encrypted form.
								final RegisterResponse response = new RegisterResponse(
										ZLRegisterNewActivity.this, finalName, finalPassword);
								ZLRegisterNewActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()
												+ "/account2/user_register", paramTable, response);
									}
								});
							}							
						}
					});
				}
				else {
					// Reached whenever name stayed empty, for example when an empty username was
					// entered in normal mode or neither form was in its visible state.
					FennoLorSDK
							.showShortToast(FennoLorSDK
									.getResourceString("error_msg_username_null"));
				}
			}
		});

		LogUtil.LogE("ZLRegisterActivity start!");
	}

    /**
     * Focuses the first empty field in the order email, captcha, password. If all three are
     * filled, focus is left where it is.
     */
    private void setEmailViewFocus() {
        if (txt_email.getText().toString().equals("")) {
            txt_email.requestFocus();
        }
        else if (txt_captcha.getText().toString().equals("")) {
            txt_captcha.requestFocus();
        }
        else if (txt_email_pwd.getText().toString().equals("")) {
            txt_email_pwd.requestFocus();
        }
    }

    /**
     * Same order for normal mode: username, password, then the repeated password.
     */
    private void setNormalViewFocus() {
        if (txt_username.getText().toString().equals("")) {
            txt_username.requestFocus();
        }
        else if (txt_user_pwd.getText().toString().equals("")) {
            txt_user_pwd.requestFocus();
        }
        else if (txt_user_repwd.getText().toString().equals("")) {
            txt_user_repwd.requestFocus();
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		FennoLorSDK.dismiss();
		ButtonTimerUtil.stopTimer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does what the return button does, reopening login with the same extras. It
		// returns false after finishing instead of passing the key to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("netertype", enterType);

			intent.putExtra("openid", curOpenId);
			intent.putExtra("token", curToken);

			if (FennoLorSDK.is_bind_account_flag) {
				intent.putExtra("bindtype", curBindType);
			}
			intent.setClass(ZLRegisterNewActivity.this,
					ZLLoginNewActivity.class);
			startActivity(intent);
			FennoLorSDK.finishActivity(this);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 获取验证码
	private void getVerificationCode(final String account_str, final String account_type,
			final String url_get_randkey, final String url_get_verification,
			final ZLCallbackListener complete_callback) {
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			
			@Override
			public void onResponse() {
				// The "username" entry is sent empty. The account goes under the key named by
				// account_type, and the operation is "register".
				final Hashtable paramTable = StringUtil.ofTable("appid",
						HttpConstant.getZlAppId(), "username", "", account_type,
						account_str, "device_uuid", FennoLorSDK.getDeviceId(),
						"operation_name", "register", "sig", FennoLorSDK.getLocalSignature());

				// The response object gets the verification URL, the operation name and the
				// completion callback, so the follow-up request and the countdown are driven from
				// there.
				final GetCaptchaRandKeyResponse response = new GetCaptchaRandKeyResponse(
						ZLRegisterNewActivity.this, "", account_str, account_type,
						url_get_verification, "register", complete_callback);
				// The loading dialog is shown before the post is dispatched to the UI thread.
				FennoLorSDK.showDailogLoading(ZLRegisterNewActivity.this,
						FennoLorSDK.getResourceMsg("info_msg_loading"));

				ZLRegisterNewActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_get_randkey, paramTable, response);
					}
				});
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN events that isOutOfBounds reports are consumed by returning true, so they
		// never reach the default Activity touch handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (FennoLorSDK.isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

}
