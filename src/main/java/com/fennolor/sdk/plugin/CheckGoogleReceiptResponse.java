/*
 * Handles the server's answer to a Google Play receipt check and reports the outcome through the
 * optional ZLCompleteCallback. ZLGooglePay.checkGooglePayErrorCode decides success. On failure the
 * callback gets false before any error dialog, and a transport error also reports false.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

public class CheckGoogleReceiptResponse implements HttpResponseListener {
	
	private final static String TAG = CheckGoogleReceiptResponse.class.getSimpleName();

	private ZLCompleteCallback mBillingPayCallback;
	private Context mContext;

	public CheckGoogleReceiptResponse(Context context, ZLCompleteCallback billingPayCallback) {
		this.mBillingPayCallback = billingPayCallback;
		this.mContext = context;
	}

	@Override
	public void onResponse(String result) {
		LogUtil.LogE(TAG + "onResponse info:" + result);
		LogUtil.LogD("CheckGoogleReceiptResponse="
				+ result);

		Map<String, String> checkReceiptMap = JSONUtil.getStringMap(result);

		// The progress dialog is closed before the retcode is read, so it is dismissed even when
		// the retcode turns out empty.
		FennoLorSDK.closeDailog();
		final String retcode = checkReceiptMap.get("retcode").toString();

		// An empty retcode returns without calling onRequestEnd, so the callback hears nothing in
		// that case.
		if (retcode == null || "".equals(retcode)) {
			return;
		}

		if (!ZLGooglePay.getInstance().checkGooglePayErrorCode(retcode)) {
			onRequestEnd(false);
			
			// The callback has already received false, so returning here only skips the dialog.
			if (FennoLorSDK.checkErrorType(retcode))
				return;
			
			String errormsg = "";
			if (checkReceiptMap.containsKey("errormsg")) {
				errormsg = checkReceiptMap.get("errormsg").toString();
			}
			FennoLorSDK.showDailogError(
					(Activity) mContext,
					ErrorConstant.GetErrorDesc(retcode,
							errormsg), "", null);

			LogUtil.LogE("CheckGoogleReceiptResponse error: " + retcode);
		} else {
			onRequestEnd(true);
		}
	}

	@Override
	public void onError(String errorCode) {

		LogUtil.LogE(TAG + "onError errorCode:" + errorCode);
		onRequestEnd(false);
		FennoLorSDK.showDailogError((Activity) mContext, FennoLorSDK.getResourceString(errorCode),
				"", null);
	}
	
	private void onRequestEnd(boolean isSuccess){
		if(mBillingPayCallback != null)
			mBillingPayCallback.onComplete(isSuccess);
	}

}
