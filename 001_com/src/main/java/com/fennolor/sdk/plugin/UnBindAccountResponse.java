package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * 解除绑定（/account2/unbind_account）的回调：成功后用返回的绑定信息刷新绑定界面
 */
public class UnBindAccountResponse implements HttpResponseListener {

	private static final String TAG = "UnBindAccountResponse ";

	protected Activity mContext;
	protected String mUserName;

	/**
	 * @param userName 解绑的网通行证账号名，解绑三方账号时为空
	 */
	public UnBindAccountResponse(Activity context, String userName) {
		mContext = context;
		mUserName = userName;
	}

	@Override
	public void onResponse(String strReturn) {
		LogUtil.LogD(TAG + strReturn);
		Map<String, String> responseMap = JSONUtil.getStringMap(strReturn);
		FennoLorSDK.closeDailog();
		String rescode = responseMap.get("rescode").toString();
		if (rescode == null || "".equals(rescode)) {
			return;
		}
		if (!rescode.equals("0")) {
			if (FennoLorSDK.checkErrorType(rescode)) {
				return;
			}
			String messige = "";
			if (responseMap.containsKey("messige")) {
				messige = responseMap.get("messige").toString();
			}
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(rescode, messige), "", null);
			LogUtil.LogD(TAG + "error: " + rescode);
			return;
		}
		String userData = StringUtil.formatString(responseMap.get("userData"));
		if (userData.equals("")) {
			FennoLorSDK.showShortToast("UnBindAccountResponse get userData is null!");
			return;
		}
		LogUtil.LogD(TAG + "unbind success " + mUserName);
		// 返回的openid和token是该用户仍绑定着的账号，之后的绑定以它为准
		ZLBindAccountActivity.refreshShowActivity(userData, StringUtil.formatString(responseMap.get("openid")),
				StringUtil.formatString(responseMap.get("token")));
	}

	@Override
	public void onError(String strReturn) {
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(strReturn), "", null);
	}
}
