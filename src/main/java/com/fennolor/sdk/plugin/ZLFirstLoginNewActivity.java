/*
 * Serves as the first login chooser, offering guest, account and Facebook sign-in, plus Google
 * when getIsNeedShowGooglePlay is true. Every sign-in path checks the agreement checkbox through
 * isAgreementCheck. Guest login posts device details to guest_login, and GuestLoginResponse
 * handles the reply. Account login goes to the quick-login screen if any stored account is a
 * common user or a bound email, and to the full login screen otherwise. Repeated logo taps toggle
 * debug mode. onCreate also clears the SDK's guest-bind and account-bind flags and forwards
 * lifecycle events to ZLThirdParty.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ZLFirstLoginNewActivity extends Activity {

	/**
	 * Tap thresholds read against the static click_times, which survives across instances of this
	 * activity.
	 */
	private static int SHOW_DEBUG_TIME = 10;
	private static int CLOSE_DEBUG_TIME = 2;
	private static int click_times = 0;

	/**
	 * Starts at 0 and is reset to 0 before each increment, so it never falls below 0.
	 */
	private static int click_return = 0;

	private List<RelativeLayout> thridLoginList = new ArrayList<RelativeLayout>();

	/**
	 * Static. onCreate resets it to true only when the layout contains the checkbox; otherwise a
	 * value left by an earlier instance remains.
	 */
	private static boolean agreement_flag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId;
		// The flexion layout is used when Google Play is not shown, and the Google button is wired
		// only in the other case.
		if (!FennoLorSDK.getIsNeedShowGooglePlay())
		{
			layoutId = FennoLorSDK.getResourceId("sdk_activity_first_login_flexion" + FennoLorSDK.getLayoutPostfix(), "layout");
		} else
			layoutId = FennoLorSDK.getResourceId("sdk_activity_first_login_new" + FennoLorSDK.getLayoutPostfix(), "layout");
		if (layoutId > 0) {
			super.setContentView(layoutId);
			
			FennoLorSDK.addActivity(this);
			FennoLorSDK.setActivityScreenOrientation(this);
		} else {
			finish();
			return;
		}
		ImageButton guestLogin = (ImageButton) this.findViewById(FennoLorSDK.getResourceId("button_guest_login"));
		ImageButton fennolorLogin = (ImageButton) this.findViewById(FennoLorSDK.getResourceId("button_fennolor_login"));
		Button closeBtn = (Button) this.findViewById(FennoLorSDK.getResourceId("button_close"));
		Button facebookLogin = (Button) this.findViewById(FennoLorSDK.getResourceId("button_facebook_login"));

		TextView txt_tip = (TextView) this.findViewById(FennoLorSDK.getResourceId("txt_tip"));
		final ImageView img_logo = (ImageView) this.findViewById(FennoLorSDK.getResourceId("img_logo"));

		txt_tip.setText(Html.fromHtml(FennoLorSDK.getResourceString("plugin_login_agreement_tip")));
		CheckBox agreementBox = (CheckBox) this.findViewById(FennoLorSDK.getResourceId("checkbox_agreement"));
		if (agreementBox != null) {
			agreementBox.setChecked(true);
			agreement_flag = true;
		}

		final TextView txt_version_type = (TextView) this.findViewById(FennoLorSDK.getResourceId("txt_version_type"));
		// The label's visibility doubles as the debug on/off state that the logo handler reads.
		if (FennoLorSDK.isDebug()) {
			txt_version_type.setVisibility(View.VISIBLE);
		} else {
			txt_version_type.setVisibility(View.INVISIBLE);
		}

		// Repeated taps on the logo switch debug mode on or off
		img_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Traced from 0 with the label hidden, the 11th tap sees 10, shows the label,
				// enables debug and leaves the count at 1. The next tap sees 1 and raises it to 2,
				// and the tap after that hides the label. Hidden-state taps below the threshold
				// also switch debug off.
				if (txt_version_type.getVisibility() == View.INVISIBLE) {	
					if (click_times >= SHOW_DEBUG_TIME) {
						click_times = 0;
						txt_version_type.setVisibility(View.VISIBLE);
						FennoLorSDK.setDebug(true);
					} else {
						if (FennoLorSDK.isDebug()) {
							FennoLorSDK.setDebug(false);
						}
					}
				} else if (txt_version_type.getVisibility() == View.VISIBLE) {
					if (click_times >= CLOSE_DEBUG_TIME) {
						txt_version_type.setVisibility(View.INVISIBLE);
						click_times = 0;
						FennoLorSDK.setDebug(false);
					}
				}
				
				click_times++;
			}
		});

		facebookLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!isAgreementCheck()) {
					return;
				}
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				if(!DeviceUtil.isNetworkAvailable(ZLFirstLoginNewActivity.this)) {
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}

				// Runs the same three guards as the Google and guest buttons before starting the
				// platform login.
				ThirdSDKUtils.thirdLogin(ZLFirstLoginNewActivity.this, ThirdSDKUtils.PLATFORM_FB);
			}
		});

		if (FennoLorSDK.getIsNeedShowGooglePlay())
		{
			Button googleLogin = (Button) this.findViewById(FennoLorSDK.getResourceId("button_google_login"));
			googleLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isAgreementCheck()) {
						return;
					}
					if (!FennoLorSDK.checkCurContext()) {
						return;
					}
					if(!DeviceUtil.isNetworkAvailable(ZLFirstLoginNewActivity.this)) {
						LogUtil.LogE(" register isNetworkAvailable error !");
						FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
						return;
					}
					ThirdSDKUtils.thirdLogin(ZLFirstLoginNewActivity.this, ThirdSDKUtils.PLATFORM_GP);
				}
			});
		}

		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				// Closes this screen and then every activity the SDK tracks.
				FennoLorSDK.finishActivity(ZLFirstLoginNewActivity.this);
				FennoLorSDK.clearActivitys();
			}
		});

		fennolorLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isAgreementCheck()) {
					return;
				}
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				// The first stored account of common-user or bound-email type sends the user to
				// ZLQuickLoginNewActivity. A null list, an empty list, or no such account falls
				// through to ZLLoginNewActivity. Both intents carry "first_login".
				List<AccountKey> mAccountList = FennoLorSDK.getAccountInfo().getAccountList();
				if (mAccountList != null && !mAccountList.isEmpty()) {
					for (int i=0;i<mAccountList.size();i++) {
						AccountKey tempKey=mAccountList.get(i);
						if (AccountType.isCommonUser(tempKey.getAccountType()) || AccountType.isBindEmail(tempKey.getAccountType())) {
							Intent intent = new Intent();
							intent.setClass(ZLFirstLoginNewActivity.this, ZLQuickLoginNewActivity.class);
							intent.putExtra("netertype", "first_login");
							ZLFirstLoginNewActivity.this.startActivity(intent);
							FennoLorSDK.finishActivity(ZLFirstLoginNewActivity.this);
							return;
						}
					}
				}
				
				Intent intent = new Intent();
				intent.setClass(ZLFirstLoginNewActivity.this, ZLLoginNewActivity.class);
				intent.putExtra("netertype", "first_login");
				ZLFirstLoginNewActivity.this.startActivity(intent);
				FennoLorSDK.finishActivity(ZLFirstLoginNewActivity.this);
			}
		});
		
		guestLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isAgreementCheck()) {
					return;
				}
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				if(!DeviceUtil.isNetworkAvailable(ZLFirstLoginNewActivity.this)) {
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}
				// Device data is gathered only after the signature check calls back. The info JSON
				// holds memory, network access and an empty idfa, and the token is sent empty.
				FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
					@Override
					public void onResponse() {
						FennoLorSDK.showDailogLoading(ZLFirstLoginNewActivity.this, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
						String memory = DeviceUtil.getSystemMemory(FennoLorSDK.mContext);
						String network_access = DeviceUtil.getNetworkAccess(FennoLorSDK.mContext);
						String idfa = "";
						String infoJson = JSONUtil.toJsonString(StringUtil.ofTable("memory", memory, "network_access", network_access, "idfa", idfa));
						String token="";
						final Hashtable table = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
																		"token", token,
																		"dev_id", FennoLorSDK.getDeviceId(), 
																		"dev_type", DeviceUtil.getDeviceType(ZLFirstLoginNewActivity.this), 
																		"dev_model", DeviceUtil.getDeviceModel(),
																		"dev_sys", DeviceUtil.getAndroidSysVersion(), 
																		"dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext), 
																		"info", infoJson!=null?infoJson:"", 
																		"sig", FennoLorSDK.getLocalSignature());
						final GuestLoginResponse response = new GuestLoginResponse(ZLFirstLoginNewActivity.this);
						// Unlike the bind-register screen, the post is made directly from the
						// callback without runOnUiThread.
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/guest_login", table, response);
					}
		    	});
			}
		});
		
		if (agreementBox != null) {
			// Mirrors the checkbox into the static agreement_flag that isAgreementCheck reads.
			agreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						agreement_flag = true;
					} else {
						agreement_flag = false;
					}
				}
			});
		}

		// Opening the agreement page needs only the context check, not agreement.
		txt_tip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				Intent intent = new Intent(ZLFirstLoginNewActivity.this,ZLAgreementWebActivity.class);
				ZLFirstLoginNewActivity.this.startActivity(intent);
			}
		});
		
		LogUtil.LogE("ZLFirstLoginActivity start!");
	 	ZLThirdParty.getInstance().onCreate(this,savedInstanceState);
		// Clearing is_guest_login_bind here makes ZLBindRegisterActivity refuse to bind until some
		// later step sets it again.
		if (FennoLorSDK.is_guest_login_bind) {
			FennoLorSDK.is_guest_login_bind = false;
		}
		if (FennoLorSDK.is_bind_account_flag) {
			FennoLorSDK.is_bind_account_flag = false;
		}
	}

	/**
	 * Returns false and shows a toast when the agreement is unchecked; each login button stops on
	 * false.
	 */
	private boolean isAgreementCheck() {
		if (!agreement_flag) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_need_agree_service"));
			return false;
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FennoLorSDK.dismiss();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The counter is 0 or 1 here, so every back press finishes this activity, and
        	// returning true keeps super from handling the key.
        	if (click_return >= 0) {
            	FennoLorSDK.finishActivity(ZLFirstLoginNewActivity.class);
            	click_return = 0;
        	} 
        	click_return++;
    		return true;
		}
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && FennoLorSDK.isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results to ZLThirdParty, presumably for its login flows, after the default
		// handling.
		ZLThirdParty.getInstance().onActivityResult(this,requestCode, resultCode, data);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZLThirdParty.getInstance().onNewIntent(this,intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open SDK dialog whenever the screen pauses.
		FennoLorSDK.closeDailog();
	}
}
