/*
 * Handles the reply to a signature request. On retcode 0 it stores the signature and its life in
 * the account info, notifies the optional callback, then marks the first sign fetch as done.
 * Non-zero codes go through the shared error check or an error dialog. A transport error calls
 * FennoLorSDK.getSignaInfo again while HttpConstant.changeNextUrl returns true; otherwise it
 * stops, and reports to mListener only before the first success.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

/**
 * 加载Http数据完成后的执行对象类
 * 
 * 
 */
public class GetSignResponse implements HttpResponseListener {
	protected Activity mContext = null;
	/**
	 * May be null, in which case success only saves the signature data and sets the flag.
	 */
	protected ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener;

	public GetSignResponse(Activity ctx, ZLGetHttpInfoCallbackListener _zlGetHttpInfoCallbackListener) {
		this.mContext = ctx;
		this.zlGetHttpInfoCallbackListener = _zlGetHttpInfoCallbackListener;
	}

	/**
	 * 获取签名请求成功后，保存签名及其有效期
	 * 
	 * @param result
	 */
	@Override
	public void onResponse(String result) {
		LogUtil.LogD("GetSignResponse=" + result);
		Map<String, String> map = JSONUtil.getStringMap(result);

		FennoLorSDK.closeDailog();
		String retcode = map.get("retcode");
		if (retcode == null || "".equals(retcode)) {
			// sdk_getsign_flag stays false until the first successful fetch. Until then, failures
			// are also reported to mListener with code -9999.
			if (!FennoLorSDK.sdk_getsign_flag && null != FennoLorSDK.mListener) {
				FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CONNECT_ERROR,
						"getSignaInf call back error!");
			}
			return;
		}
		// 如果返回值非零，说明发生错误
		if (!retcode.equals("0")) {
			if (FennoLorSDK.checkErrorType(retcode)) {
				return;
			}

			String message = "";
			if (map.containsKey("errormsg")) {
				message = map.get("errormsg").toString();
			}

			// 否则弹出一个对话框，告诉用户发生了相关错误
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, message), "", null);

			LogUtil.LogD("GetSignResponse error: " + retcode);
			return;
		}

		try {
			// 将令牌保存。
			FennoLorSDK.getAccountInfo().SaveSignature(map.get("sig"));
			FennoLorSDK.getAccountInfo().SaveSignLife(map.get("life"));


			if (null != zlGetHttpInfoCallbackListener) {
				zlGetHttpInfoCallbackListener.onResponse();
			}

			// Once this flag is true, later sign failures are no longer reported through
			// mListener.
			if (!FennoLorSDK.sdk_getsign_flag) {
				FennoLorSDK.sdk_getsign_flag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
		}

	}

	/**
	 * 出错清空，提示错误
	 * 
	 * @param errorCode
	 *            错误信息
	 */
	@Override
	public void onError(String errorCode) {
		FennoLorSDK.closeDailog();

		// 重新发获取sign请求
		if (!HttpConstant.changeNextUrl()) {
			// Once changeNextUrl returns false no further attempt is made. Before any successful
			// fetch, mListener gets CONNECT_ERROR with the current server index as its message.
			if (!FennoLorSDK.sdk_getsign_flag) {
				if (FennoLorSDK.mListener != null) {
					FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CONNECT_ERROR,
							String.valueOf(HttpConstant.getZlSvrIndex()));
				}
			}
			LogUtil.LogD("GetSignResponse getsign onError！");
			return;
		}
		// Reached only after changeNextUrl returned true, so the request is sent again.
		FennoLorSDK.getSignaInfo();
	}

}
