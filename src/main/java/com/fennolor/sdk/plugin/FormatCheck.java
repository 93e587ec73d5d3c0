/*
 * Validation helpers for account forms: the email and captcha checks only return a result, while
 * the username and password checks also show the reason in a short toast.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.widget.Toast;

import com.fennolor.sdk.util.StringUtil;

/**
 * 输入格式检查：用户名、密码不合格时自己给出提示
 */
public class FormatCheck {

	/**
	 * Whole string of 4 to 20 ASCII letters, digits or underscores; "ab_1" passes, "ab-1" fails on
	 * the hyphen.
	 */
	private static final String USERNAME_FORMAT = "^[A-Za-z0-9_]{4,20}$";
	/**
	 * Any 6 to 20 non-whitespace characters, so "abc 123" fails.
	 */
	private static final String PASSWORD_FORMAT = "^\\S{6,20}$";
	private static final String CAPTCHA_FORMAT = "^[A-Za-z0-9]{4,8}$";

	public static boolean checkEmailAddress(String email) {
		return StringUtil.isEmailAddr(email);
	}

	public static boolean checkCaptchaAddress(String captcha) {
		// Empty input fails before the pattern is tried.
		return !StringUtil.isEmpty(captcha) && captcha.matches(CAPTCHA_FORMAT);
	}

	/**
	 * 用户名为4~20位字母、数字或下划线
	 */
	public static boolean checkUsername(String username) {
		if (StringUtil.isEmpty(username)) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
			return false;
		}
		if (!username.matches(USERNAME_FORMAT)) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_username_format"));
			return false;
		}
		return true;
	}

	/**
	 * 密码为6~20位非空白字符，且与重复输入的密码一致
	 */
	public static boolean checkPassword(String password, String repassword, Activity activity) {
		// Checks run in order and only the first failure is shown; a null repassword fails the
		// equality check.
		String msg = null;
		if (StringUtil.isEmpty(password)) {
			msg = FennoLorSDK.getResourceString("error_password_null");
		} else if (!password.matches(PASSWORD_FORMAT)) {
			msg = FennoLorSDK.getResourceString("error_password_format");
		} else if (!password.equals(repassword)) {
			msg = FennoLorSDK.getResourceString("error_password_not_same");
		}
		if (msg != null) {
			// Unlike checkUsername, the toast is shown on the given Activity directly.
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
