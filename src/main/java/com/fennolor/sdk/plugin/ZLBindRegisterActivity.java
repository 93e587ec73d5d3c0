/*
 * Registers an email account and binds it to a guest identity, where the openid and token come
 * from the launching intent. The email watcher enables the captcha button only for a valid address
 * while no resend countdown is running. That button calls getVerificationCode, which checks the
 * signature, posts to a rand-key endpoint and leaves the follow-up to GetCaptchaRandKeyResponse.
 * Register validates the input, encodes the password, checks the signature and posts to
 * bind_new_account. The openid, token and bind type live in static fields, so the return button
 * and the back key can hand them to ZLGuestLoginBindActivity.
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

/**
 * Registers a new email account and binds it to the current guest identity (openid and token). The
 * result is handled by GuestBindFennolorAccountResponse.
 */
public class ZLBindRegisterActivity extends Activity {

	private static final String TAG = "ZLBindRegisterActivity";
	private TextView txt_bind_tips;
	private EditText txt_email;
	private EditText txt_email_pwd;
	private EditText txt_captcha;
	private Button button_get_captcha;
	
	/**
	 * Holds the intent's "netertype" extra; it is passed back unchanged when leaving for
	 * ZLGuestLoginBindActivity, and it is null when the extra is absent.
	 */
	private String enterType = "";

	/**
	 * These three are static, so they outlive this instance. "first_login" clears token and openid
	 * but not curBindType, and a missing or unknown netertype leaves all three as an earlier
	 * launch set them.
	 */
	private static String curBindType = "";
    private static String curOpenId  = "";
    private static String curToken = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout name carries the SDK's postfix; a non-positive id means the layout was not
		// found, and the activity finishes at once.
		int layoutId = FennoLorSDK.getResourceId("sdk_activity_bind_register" + FennoLorSDK.getLayoutPostfix(), "layout");
		if (layoutId > 0) {
			super.setContentView(layoutId);
			FennoLorSDK.addActivity(this);
			FennoLorSDK.setActivityScreenOrientation(this);
			enterType = getIntent().getStringExtra("netertype");
			if (enterType!=null && !enterType.isEmpty()) {
				if (enterType.equals("first_login")) {
					curToken = "";
					curOpenId = "";
				}else if (enterType.equals("guest_bind")) {
					curToken = getIntent().getStringExtra("token");
					curOpenId = getIntent().getStringExtra("openid");
				}else if (enterType.equals("usercenter_bind")) {
					curToken = getIntent().getStringExtra("token");
					curOpenId = getIntent().getStringExtra("openid");
					curBindType = getIntent().getStringExtra("bindtype");
				}
			}
		} else {
			finish();
			return;
		}
		txt_captcha = (EditText) findViewById(FennoLorSDK.getResourceId("txt_captcha"));
		txt_email_pwd = (EditText) findViewById(FennoLorSDK.getResourceId("txt_email_pwd"));
		button_get_captcha = (Button) findViewById(FennoLorSDK.getResourceId("button_get_captcha"));
		txt_email = (EditText) findViewById(FennoLorSDK.getResourceId("txt_email"));
		txt_bind_tips = (TextView) findViewById(FennoLorSDK.getResourceId("txt_bind_tips"));
		
        Button returnBtn = (Button) this.findViewById(FennoLorSDK.getResourceId("button_return"));
        Button registerBtn = (Button) this.findViewById(FennoLorSDK.getResourceId("button_register"));
        
        
        // Keeps the default typeface on the password field while the transformation method masks
        // the typed characters.
        txt_email_pwd.setTypeface(Typeface.DEFAULT);
        txt_email_pwd.setTransformationMethod(new PasswordTransformationMethod());
        
        txt_email.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The button is enabled only when FormatCheck accepts the address and the shared
                // ButtonTimerUtil flag shows no countdown, so editing the email mid-countdown
                // cannot re-enable it.
                if(FormatCheck.checkEmailAddress(txt_email.getText().toString()) && !ButtonTimerUtil.timer_running_flag) {
                	button_get_captcha.setEnabled(true);
                } else {
                	button_get_captcha.setEnabled(false);
                }
            }
        });
        
        returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				// Sends the static openid and token back together with the SDK's current account.
				Intent myintent = new Intent(ZLBindRegisterActivity.this,ZLGuestLoginBindActivity.class);
				myintent.putExtra("netertype", enterType);
				myintent.putExtra("openid", curOpenId);
				myintent.putExtra("token", curToken);
				myintent.putExtra("accoutKey", FennoLorSDK.getAccountInfo().getCurAccount());
				ZLBindRegisterActivity.this.startActivity(myintent);
				FennoLorSDK.finishActivity(ZLBindRegisterActivity.this);
			}
		});
        
        button_get_captcha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	if(!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
					LogUtil.LogE(TAG + " register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
            	}
            	// account_type "email" becomes the request key that carries the address, and the
            	// second URL is handed to GetCaptchaRandKeyResponse for the follow-up request.
            	getVerificationCode(txt_email.getText().toString(), "email",
																			"/api/get_rand_for_emailcaptcha",
																			"/api/get_email_captcha", new ZLCallbackListener() {
					
					@Override
					public void onResponse(final int err_code, final String response) {
						// Runs on every callback from GetCaptchaRandKeyResponse and passes
						// ButtonTimerUtil the button, 30, and the resend and default labels.
						ButtonTimerUtil.startTimer(button_get_captcha, 30, 
								FennoLorSDK.getResourceString("time_after_resend"), FennoLorSDK.getResourceString("get_verification_code"));
					}
				});
            }
        });
        
        registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String email = txt_email.getText().toString();
				String pwd = txt_email_pwd.getText().toString();
				txt_captcha.getText().toString();
				final String code = txt_captcha.getText().toString();
				
				if(!FormatCheck.checkEmailAddress(email)) {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
					return;
				}
				
				if(email==null || "".equals(email)) {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
					return;
				}
				// The same string is passed as both password and confirmation, so only the
				// password rules themselves are checked.
				if(!FormatCheck.checkPassword(pwd, pwd, ZLBindRegisterActivity.this)) {
					LogUtil.LogE(" register checkPassword error !");
					return;
				}
					// The password is MD5-hashed, combined by getPasswordWithTime, and RSA-encoded
					// with the app key; the request table carries only encode_password, never pwd.
					String temp_pwd = MD5Util.MD5Encode(pwd, "");
					final String encode_password = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(temp_pwd));
					if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
						LogUtil.LogE(" register isNetworkAvailable error !");
						FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
						return;
					}
					FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
						
						@Override
						public void onResponse() {
							// Binding needs a non-empty static token and openid plus the SDK-wide
							// is_guest_login_bind flag. For example, a "first_login" launch sets
							// both fields to "", so register always ends here by closing all
							// tracked activities and showing a login error.
							if (ZLBindRegisterActivity.curToken==null || ZLBindRegisterActivity.curOpenId==null
									|| ZLBindRegisterActivity.curToken.isEmpty() || ZLBindRegisterActivity.curOpenId.isEmpty() 
									|| !FennoLorSDK.is_guest_login_bind) {
								FennoLorSDK.finishActivity(ZLBindRegisterActivity.this);
								FennoLorSDK.clearActivitys();
								FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_error"));
								return;
							}
							FennoLorSDK.showDailogLoading(ZLBindRegisterActivity.this, FennoLorSDK.getResourceMsg("info_msg_registering"));
							// "info" is sent empty; openid and token are read from the static
							// fields at the moment the signature check calls back.
							final Hashtable table = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
																				"sig", FennoLorSDK.getLocalSignature(),
																				"name", email, "passwd", encode_password, "code", code,
																				"dev_id", FennoLorSDK.getDeviceId(),
																				"dev_type", DeviceUtil.getDeviceType(ZLBindRegisterActivity.this),
																				"openid", ZLBindRegisterActivity.curOpenId,
																				"token", ZLBindRegisterActivity.curToken,
																				"info", "");
							final GuestBindFennolorAccountResponse response = new GuestBindFennolorAccountResponse(ZLBindRegisterActivity.this);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The post is started from the UI thread, and
									// GuestBindFennolorAccountResponse, created with this
									// activity, handles the reply.
									HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_new_account", table, response);
								}
						    });
						}
					});
			}
		});
        LogUtil.LogE("ZLRegisterActivity start!");
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the shared timer here means a countdown does not outlive this screen and leave
		// timer_running_flag set.
		FennoLorSDK.dismiss();
		ButtonTimerUtil.stopTimer();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Navigates the same way as the return button but skips checkCurContext, and returns false
        // instead of calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent myintent = new Intent(ZLBindRegisterActivity.this,ZLGuestLoginBindActivity.class);
        	myintent.putExtra("netertype", enterType);
			myintent.putExtra("openid", curOpenId);
			myintent.putExtra("token", curToken);
			myintent.putExtra("accoutKey", FennoLorSDK.getAccountInfo().getCurAccount());
			ZLBindRegisterActivity.this.startActivity(myintent);
        	FennoLorSDK.finishActivity(this);
    		return false;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Sends the account under the key named by account_type, with an empty username and operation
	 * "register". The response object keeps url_get_verification and complete_callback for the
	 * second request.
	 */
	private void getVerificationCode(final String account_str, final String account_type, final String url_get_randkey,
			final String url_get_verification, final ZLCallbackListener complete_callback) {
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			
			@Override
			public void onResponse() {
				final Hashtable table = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "username", "",
						account_type, account_str, "device_uuid", FennoLorSDK.getDeviceId(),
						"operation_name", "register", "sig", FennoLorSDK.getLocalSignature());
				final GetCaptchaRandKeyResponse captchaRandKeyResponse = new GetCaptchaRandKeyResponse(ZLBindRegisterActivity.this,
						"", account_str, account_type, url_get_verification, "register", complete_callback);
				FennoLorSDK.showDailogLoading(ZLBindRegisterActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_get_randkey, table, captchaRandKeyResponse);
					}
			    });
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down touch that FennoLorSDK.isOutOfBounds reports as outside the window is consumed
		// and not passed to super.
		if (event.getAction() == MotionEvent.ACTION_DOWN && FennoLorSDK.isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
