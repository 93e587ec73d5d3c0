/*
 * Connects the SDK account flow to the third-party login SDKs that ZLThirdParty hands out by
 * numeric platform id. Platform names and stored account types are mapped to those ids. thirdLogin
 * runs the platform login and, on success, passes token, secret and platform name to a
 * ThirdSDKGetSignCallbackListener through FennoLorSDK.checkSignature. thirdLogOut runs the
 * platform logout and only logs the outcome.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKBase;
import com.fennolor.sharesdk.ZLThirdSDKLoginCallback;
import com.fennolor.sharesdk.ZLThirdSDKLogoutCallback;

/**
 * 第三方平台工具：平台名与服务器的平台名（media_plat、bindtype、隐藏列表）一致
 */
public class ThirdSDKUtils {

	public static final String PLATFORM_ZL = "fennolor";
	public static final String PLATFORM_FB = "facebook";
	public static final String PLATFORM_GP = "googleplay";

	private static final String TAG = "ThirdSDKUtils ";

	/**
	 * 第三方平台登录，成功后按当前的绑定标志登录或绑定服务器账号（ThirdSDKGetSignCallbackListener）
	 */
	public static void thirdLogin(final Activity activity, final String platform) {
		ZLThirdSDKBase thirdSDK = ZLThirdParty.getInstance().getThirdSDK(getPlatformType(platform));
		// An unknown platform name maps to 0. When no SDK comes back for the id, or the SDK is not
		// initialized, the user gets the generic login-error toast and no login starts.
		if (thirdSDK == null || !thirdSDK.isInitted()) {
			LogUtil.LogE(TAG + "thirdLogin platform uninitted: " + platform);
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_error"));
			return;
		}
		thirdSDK.login(activity, new ZLThirdSDKLoginCallback() {
			@Override
			public void onSuccess(String token, String secret, String userid, String extendinfo) {
				LogUtil.LogD(TAG + "thirdLogin success: " + platform);
				// userid and extendinfo from the platform are not passed on; only token, secret
				// and the platform name reach the signature step.
				FennoLorSDK.checkSignature(new ThirdSDKGetSignCallbackListener(activity, token, secret, platform));
			}

			@Override
			public void onFailed(String error) {
				LogUtil.LogE(TAG + "thirdLogin failed: " + platform + " " + error);
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_error"));
			}

			@Override
			public void onCancel() {
				// Cancelling is silent: there is no toast, only a log line.
				LogUtil.LogD(TAG + "thirdLogin cancel: " + platform);
			}
		});
	}

	/**
	 * 登出第三方平台
	 * @param platformType 平台id，见getPlatformTypeWithUserType
	 */
	public static void thirdLogOut(Activity activity, final int platformType) {
		ZLThirdSDKBase thirdSDK = ZLThirdParty.getInstance().getThirdSDK(platformType);
		if (thirdSDK == null) {
			LogUtil.LogE(TAG + "thirdLogOut platform unsupported: " + platformType);
			return;
		}
		thirdSDK.logout(activity, new ZLThirdSDKLogoutCallback() {
			@Override
			public void onSuccess(String msg) {
				LogUtil.LogD(TAG + "thirdLogOut " + platformType + " " + msg);
			}

			@Override
			public void onFailed(String msg) {
				LogUtil.LogE(TAG + "thirdLogOut " + platformType + " " + msg);
			}
		});
	}

	/**
	 * 账号类型（showtype）转平台id：6 Facebook，7 Google，其它返回0
	 */
	public static int getPlatformTypeWithUserType(int userType) {
		if (userType == AccountType.FACEBOOK_USER) {
			// For example, AccountType.FACEBOOK_USER gives 1004, the same id getPlatformType
			// returns for "facebook", so a logout by stored account type finds the SDK that
			// thirdLogin used.
			return 1004;
		} else if (userType == AccountType.GOOGLE_USER) {
			return 1005;
		}
		return 0;
	}

	/**
	 * 平台名转平台id，与ZLThirdAppDataProvider的平台名一致，不支持的返回0
	 */
	static int getPlatformType(String platform) {
		if (PLATFORM_FB.equals(platform)) {
			return 1004;
		} else if (PLATFORM_GP.equals(platform)) {
			return 1005;
		} else if ("vk".equals(platform)) {
			return 1006;
		}
		return 0;
	}
}
