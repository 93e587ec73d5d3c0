/*
 * Handles the server reply to a bind request. It parses the JSON into a string map and closes the
 * loading dialog. A nonzero rescode goes to the SDK error handling. Otherwise the returned account
 * is saved, the bind screens are refreshed, and the new openid, userid and token are reported to
 * the game listener. UnBindAccountResponse runs through this same path.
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

/**
 *
 * 个人中心绑定第三方账号回调：保存绑定的账号，刷新绑定界面，通知游戏（13）
 *
 */
public class UserCenterBindThirdAccountResponse implements HttpResponseListener {

	private final static String TAG = UserCenterBindThirdAccountResponse.class.getSimpleName();

	protected Activity mContext;

	public UserCenterBindThirdAccountResponse(Activity context) {
		mContext = context;
	}

	@Override
	public void onResponse(String strReturn) {
		// 响应中含有登录token，不记录响应内容
		LogUtil.LogD(TAG + " received");
		Map<String, String> responseMap = JSONUtil.getStringMap(strReturn);
		// The loading dialog is closed before any branch, so even an empty rescode, which returns
		// silently, leaves no spinner behind.
		FennoLorSDK.closeDailog();
		String rescode = StringUtil.formatString(responseMap.get("rescode"));
		if (TextUtils.isEmpty(rescode)) {
			return;
		}
		if (!rescode.equals("0")) {
			//通用异常错误判断
			String showtype = StringUtil.formatString(responseMap.get("showtype"));
			// The showtype-aware checkErrorType is used only for ACCOUNT_BIND_ANOTHERID with a
			// showtype present; every other code goes through the one-argument check. If either
			// check reports the code as handled, no error dialog is shown.
			if (TextUtils.isEmpty(showtype) || !StateCodeTags.ACCOUNT_BIND_ANOTHERID.equals(rescode)) {
				if (FennoLorSDK.checkErrorType(rescode)) {
					return;
				}
			} else if (FennoLorSDK.checkErrorType(mContext, rescode, showtype)) {
				return;
			}
			String messige = StringUtil.formatString(responseMap.get("messige"));
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(rescode, messige), "", null);
			LogUtil.LogD(TAG + " error: " + rescode);
			return;
		}

		try {
			// A usertype that is not an integer makes Integer.valueOf throw during the save call.
			// That lands in the catch and shows parameter_error, with nothing saved, refreshed or
			// reported.
			String usertype = StringUtil.formatString(responseMap.get("usertype"));
			String newToken = StringUtil.formatString(responseMap.get("token"));
			String newOpenId = StringUtil.formatString(responseMap.get("openid"));
			String userData = StringUtil.formatString(responseMap.get("userData"));
			Map<String, String> accountBindInfo = new HashMap<String, String>();
			accountBindInfo.put("token", newToken);
			accountBindInfo.put("userid", newOpenId);//保存openid作为userid
			accountBindInfo.put("usertype", usertype);
			accountBindInfo.put("showname", StringUtil.formatString(responseMap.get("showname")));
			accountBindInfo.put("showtype", StringUtil.formatString(responseMap.get("showtype")));
			// The server's own userid is kept as uni_userid, because the userid slot holds the
			// openid.
			accountBindInfo.put("uni_userid", StringUtil.formatString(responseMap.get("userid")));
			accountBindInfo.put("userData", userData);
			//记录已经绑定过渠道信息
			FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), accountBindInfo);

			//刷新绑定显示框数据状态
			ZLBindAccountActivity.refreshShowActivity(userData, newOpenId, newToken);

			if (FennoLorSDK.mListener != null) {//返回绑定结果
				JSONObject object = new JSONObject();
				object.put("openid", newOpenId);
				object.put("userid", StringUtil.formatString(responseMap.get("userid")));
				object.put("token", newToken);
				FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, object.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
		}
	}

	@Override
	public void onError(String strReturn) {
		// strReturn is used as a string resource name, not shown as text.
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(strReturn), "", null);
	}

}
