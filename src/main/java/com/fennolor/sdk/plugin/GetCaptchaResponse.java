/*
 * Handles the server reply to a verification-code request: a nonzero retcode is reported in an
 * error dialog, and retcode "0" shows a success toast. What happens next depends on the
 * constructor used. The callback constructor forwards the result to a ZLCallbackListener. The
 * button constructor leaves the callback null, so a 30-second countdown runs on the button
 * instead.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.widget.Button;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

public class GetCaptchaResponse implements HttpResponseListener {
	protected Activity mContext = null;
	protected Button mGetCaptchaBtn;
	protected ZLCallbackListener complete_callback;
	protected String getCapatchaType = "";

	public GetCaptchaResponse(Activity ctx,
			ZLCallbackListener _complete_callback, String _getCapatchaType) {
		this.mContext = ctx;
		this.complete_callback = _complete_callback;
		this.getCapatchaType = _getCapatchaType;
	}

	/**
	 * @param ctx
	 *            上下文
	 * @param btn
	 *            获取验证码按钮
	 *            
	 */
	public GetCaptchaResponse(Activity ctx,
			 Button btn, String _getCapatchaType) {
		this.mContext = ctx;
		this.mGetCaptchaBtn = btn;
		this.getCapatchaType =  _getCapatchaType;
	}

	/**
	 * 如果请求成功，并且获取请求成功
	 * 
	 * @param response
	 *            返回来的json字符串
	 */
	@Override
	public void onResponse(String response) {
		LogUtil.LogD("GetCaptchaResponse=" + response);
		Map<String, String> map = JSONUtil.getStringMap(response);

		FennoLorSDK.closeDailog();
		String retcode = map.get("retcode");
		// A reply without a retcode ends here with no message, after the loading dialog has
		// already been closed.
		if (retcode == null || "".equals(retcode)) {
			return;
		}
		// 如果返回值非零，说明发生错误
		if (!retcode.equals("0")) {
			// When checkErrorType returns true, the code counts as handled there and no dialog is
			// shown here.
			if (FennoLorSDK.checkErrorType(retcode)) {
				return;
			}

			String message = "";
			if (map.containsKey("errormsg")) {
				message = map.get("errormsg").toString();
			}

			// 否则弹出一个对话框，告诉用户发生了相关错误
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, message), "", null);
			LogUtil.LogD("GetCaptchaResponse error: " + retcode);
			return;
		}

		try {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("get_verification_code_success"));
			String beforewords = FennoLorSDK.getResourceString("get_verification_code");
			// A null type makes this equals call throw, which the catch below turns into the
			// parameter_error dialog.
			if (getCapatchaType.equals("email")) {
				beforewords = FennoLorSDK.getResourceString("get_verification_code");
			} else if (getCapatchaType.equals("cellphone")) {
				beforewords = FennoLorSDK.getResourceString("get_verification_code");
			}
			if (null != complete_callback) {
				// retcode is "0" on this path, so the listener always receives 0 together with the
				// formatted errormsg.
				int res = Integer.parseInt(retcode);
				complete_callback.onResponse(res, StringUtil.formatString(map.get("errormsg")));
			} else {
				// 开始倒计时，结束后按钮恢复为可点击状态
				ButtonTimerUtil.startTimer(mGetCaptchaBtn, 30, FennoLorSDK.getResourceString("time_after_resend"),
						beforewords);
			}
		} catch (Exception e) {
			e.printStackTrace();
			FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
		}

	}

	/**
	 * 出错清空，提示错误
	 * 
	 * @param errorMsg
	 *            错误信息
	 */
	@Override
	public void onError(String errorMsg) {
		// errorMsg is used as a resource name and replaced with that resource's text before it is
		// displayed.
		errorMsg = FennoLorSDK.getResourceString(errorMsg);
		FennoLorSDK.showDailogError(mContext, errorMsg, "", null);
	}
}
