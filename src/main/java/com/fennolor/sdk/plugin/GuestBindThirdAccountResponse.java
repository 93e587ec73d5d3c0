/*
 * Handles the reply to binding the current guest account to a third-party account. A nonzero
 * rescode goes to checkErrorType, using the context-aware overload when a showtype is present and
 * the code is ACCOUNT_BIND_ANOTHERID, and otherwise ends in an error dialog. On rescode "0" the
 * bound account is saved and marked logged in, and the calling activity is closed unless it is
 * FennoLorSDK.mContext. Then the login notice is shown, the guest account is removed, and the
 * listener receives REFRESH_ACCOUNTINFO followed by GUEST_BIND_ACCOUNT. The saved guest openid and
 * token are cleared after every rescode "0" reply.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.StateCodeTags;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuestBindThirdAccountResponse implements HttpResponseListener {

	protected Activity mContext = null;

	public GuestBindThirdAccountResponse(Activity ctx) {
		this.mContext = ctx;
	}

	/**
	 * 如果游客绑定请求成功，保存绑定后的帐号信息并通知回调。
	 * 
	 * @param result
	 *            返回来的json字符串
	 */
	@Override
	public void onResponse(String result) {
		LogUtil.LogD("GuestBindFennolorAccountResponse=" + result);
		Map<String, String> map = JSONUtil.getStringMap(result);

		FennoLorSDK.closeDailog();
		// This reply reads rescode and messige, not the retcode and errormsg keys used by the
		// other responses here.
		String rescode = map.get("rescode");
		if (rescode == null || "".equals(rescode)) {
			return;
		}
		// 如果返回值非零，说明发生错误
		if (!rescode.equals("0")) {
			String showtype = StringUtil.formatString(map.get("showtype"));
			if(showtype != null && !TextUtils.isEmpty(showtype) && StateCodeTags.ACCOUNT_BIND_ANOTHERID.equals(rescode)) {
				if (FennoLorSDK.checkErrorType(mContext, rescode, showtype)) {
					return;
				}
			} else {
				if (FennoLorSDK.checkErrorType(rescode)) {
					return;
				}
			}

			String message = "";

			// For ACCOUNT_FORBID_LOGIN_CODE a non-empty err_messige is shown as it is. Otherwise
			// the messige text goes through GetErrorDesc like any other code.
			if (StateCodeTags.ACCOUNT_FORBID_LOGIN_CODE.equals(rescode)) {
				message = map.get("err_messige");
				if (message == null || "".equals(message)) {
					message = "";
					if (map.containsKey("messige")) {
						message = map.get("messige").toString();
					}

					// 否则弹出一个对话框，告诉用户发生了相关错误
					FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(rescode, message), "", null);
					return;
				}
				// 否则弹出一个对话框，告诉用户发生了相关错误
				FennoLorSDK.showDailogError(mContext, message, "", null);
				return;
			}

			if (map.containsKey("messige")) {
				message = map.get("messige").toString();
			}

			// 否则弹出一个对话框，告诉用户发生了相关错误
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(rescode, message), "", null);
			LogUtil.LogD("GuestBindFennolorAccountResponse  error: " + rescode);
			return;
		}

		try {
			String userType = StringUtil.formatString(map.get("usertype"));
			Map<String, String> user = new HashMap<String, String>();
			user.put("token", StringUtil.formatString(map.get("token")));
			user.put("userid", StringUtil.formatString(map.get("openid")));
			user.put("usertype", userType);
			user.put("showname", StringUtil.formatString(map.get("showname")));
			user.put("showtype", StringUtil.formatString(map.get("showtype")));
			user.put("uni_userid", StringUtil.formatString(map.get("userid")));
			if (map.containsKey("userData")) {
				user.put("userData", StringUtil.formatString(map.get("userData")));
			}
			// usertype must parse as an integer. A non-numeric value throws and lands in the
			// parameter_error dialog.
			FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(userType), user);
			FennoLorSDK.getAccountInfo().setIsLogined(true);

			// Activities other than the SDK's main context are closed here, and a ZLSDKActivity is
			// closed through its finishAll.
			if (mContext != FennoLorSDK.mContext) {
				if (mContext instanceof ZLSDKActivity) {
					((ZLSDKActivity) mContext).finishAll();
				} else {
					FennoLorSDK.finishActivity(mContext);
				}
			}
			// showtype must also parse as an integer, with the same parameter_error outcome
			// otherwise.
			FennoLorSDK.showLoginDailog(Integer.valueOf(StringUtil.formatString(map.get("showtype"))),
										StringUtil.formatString(map.get("showname")),
					FennoLorSDK.getAccountInfo().getCurAccount());
			// 移除游客信息
			FennoLorSDK.getAccountInfo().removeAccountType(
					FennoLorSDK.getAccountInfo().getGuestAccount());
			//游客已经绑定进去
			if (FennoLorSDK.is_guest_login_bind) {
				FennoLorSDK.is_guest_login_bind = false;
			}

			// 执行绑定游客帐号完成相关回掉函数，提示不为空才执行
			if (null != FennoLorSDK.mListener) {
				JSONObject data = new JSONObject();
				data.put("openid", StringUtil.formatString(map.get("openid")));
				data.put("userid", StringUtil.formatString(map.get("userid")));
				data.put("token", StringUtil.formatString(map.get("token")));
				// Code 13 reports the bound account, and code 14 reports the saved guest openid
				// and token together with the bound account's.
				FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, data.toString());
				
				JSONObject guestData = new JSONObject();
				guestData.put("guestOpenid", FennoLorSDK.saveBindGuestOpenid);
				guestData.put("guestToken", FennoLorSDK.saveBindGuestToken);
				guestData.put("openid", StringUtil.formatString(map.get("openid")));
				guestData.put("token", StringUtil.formatString(map.get("token")));
				FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.GUEST_BIND_ACCOUNT, guestData.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
		}
		// These lines run after the try block, so the saved guest values are reset even when
		// saving or the callbacks threw.
		FennoLorSDK.saveBindGuestOpenid = "";
		FennoLorSDK.saveBindGuestToken = "";
	}

	/**
	 * 出错清空，提示错误
	 * 
	 * @param errorCode
	 *            错误信息
	 */
	@Override
	public void onError(String errorCode) {
		// errorCode is taken as a resource name and replaced by its text.
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(errorCode), "", null);
	}

}
