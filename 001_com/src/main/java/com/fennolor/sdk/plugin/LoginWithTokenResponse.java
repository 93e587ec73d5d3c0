package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号登录（login_with_token）结果：成功时保存账号、关闭登录界面并结束登录，失败时提示错误。
 * 密码登录和游客登录的结果同样处理
 */
public class LoginWithTokenResponse implements HttpResponseListener {

	protected Activity mContext;

	public LoginWithTokenResponse(Activity pContext) {
		this.mContext = pContext;
	}

	@Override
	public void onError(String errorCode) {
		LogUtil.LogD(getClass().getSimpleName() + " errorCode=" + errorCode);
		FennoLorSDK.closeDailog();
		FennoLorSDK.showDailogError(this.mContext, FennoLorSDK.getResourceString(errorCode), "", null);
	}

	@Override
	public void onResponse(String result) {
		// 响应中含有登录token，不记录响应内容
		LogUtil.LogD(getClass().getSimpleName() + " received");
		Map<String, String> resultData = JSONUtil.getStringMap(result);
		FennoLorSDK.closeDailog();
		String str_res = resultData.get("rescode").toString();
		if (str_res == null || "".equals(str_res)) {
			return;
		}
		if (!str_res.equals("0")) {
			// 不同的错误类型 做检测处理 true 已经处理退出，不继续执行
			if (FennoLorSDK.checkErrorType(str_res)) {
				return;
			}
			// 账号被禁止登录时优先显示服务器给出的原因
			String err_msg = StringUtil.formatString(resultData.get("err_messige"));
			if (!"10072".equals(str_res) || "".equals(err_msg)) {
				err_msg = ErrorConstant.GetErrorDesc(str_res, StringUtil.formatString(resultData.get("messige")));
			}
			FennoLorSDK.showDailogError(this.mContext, err_msg, "", null);
			LogUtil.LogD(getClass().getSimpleName() + " error: " + str_res);
			return;
		}
		try {
			// 服务器的openid保存为userid，userid保存为uni_userid
			String usertype = StringUtil.formatString(resultData.get("usertype"));
			Map<String, String> cache = new HashMap<String, String>();
			cache.put("token", StringUtil.formatString(resultData.get("token")));
			cache.put("userid", StringUtil.formatString(resultData.get("openid")));
			cache.put("usertype", usertype);
			cache.put("username", StringUtil.formatString(resultData.get("showname")));
			cache.put("showname", StringUtil.formatString(resultData.get("showname")));
			cache.put("showtype", StringUtil.formatString(resultData.get("showtype")));
			cache.put("uni_userid", StringUtil.formatString(resultData.get("userid")));
			if (resultData.containsKey("userData")) {
				cache.put("userData", StringUtil.formatString(resultData.get("userData")));
			}

			FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), cache);
			FennoLorSDK.getAccountInfo().setIsLogined(true);
			// 当前活动不是游戏主活动时，关闭登录界面
			if (mContext != FennoLorSDK.mContext) {
				if (mContext instanceof ZLSDKActivity) {
					((ZLSDKActivity) mContext).finishAll();
				} else {
					FennoLorSDK.finishActivity(mContext);
				}
			}
			FennoLorSDK.showLoginDailog(Integer.valueOf(StringUtil.formatString(resultData.get("showtype"))),
					StringUtil.formatString(resultData.get("showname")), FennoLorSDK.getAccountInfo().getCurAccount());
		} catch (Exception e) {
			e.printStackTrace();
			FennoLorSDK.showDailogError(this.mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
		}
	}
}
