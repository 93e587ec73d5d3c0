/*
 * Handles the server's answer to a Flexion receipt check and decides whether the purchase is
 * consumed. Retcode "0" posts code 8 with the bill and order ids to the SDK pay listener on the
 * main thread, then consumes the purchase. "10044" consumes without telling the listener. Other
 * codes either end quietly, when FennoLorSDK.checkErrorType accepts them, or show an error dialog
 * and leave the purchase unconsumed.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.flexionmobile.sdk.billing.Purchase;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

/**
 * 验证Flexion支付订单返回
 * */
public class CheckFlexionPayReceiptResponse implements HttpResponseListener {
	
	private final static String TAG = CheckFlexionPayReceiptResponse.class.getSimpleName();

	private Context mContext;
	private Purchase curPurchase;
	
	/**
	 * The context is later cast to Activity for error dialogs, so it must be an Activity.
	 */
	public CheckFlexionPayReceiptResponse(Context context, Purchase purchase) {
		curPurchase = purchase;
	    mContext = context;
	}

	@Override
	public void onResponse(String result) {
		LogUtil.LogE(TAG + "onResponse info:" + result);
		LogUtil.LogD("CheckFlexionPayReceiptResponse="
				+ result);

		Map<String, String> checkReceiptMap = JSONUtil.getStringMap(result);

		final String retcode = checkReceiptMap.get("retcode").toString();

		if (retcode == null || "".equals(retcode)) {
			return;
		}

		if (retcode.equals("0")) {
			// If order_id or bill_id is missing, the exception is only logged. Control still
			// reaches the consume call after the if/else, so the purchase is consumed without the
			// listener being told.
			try {
				final String order_id = checkReceiptMap.get("order_id")
						.toString();
				final String bill_id = checkReceiptMap.get("bill_id").toString();

				FennoLorSDK.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						if (FennoLorSDK.mPayListener != null) {
							FennoLorSDK.mPayListener.onResponse(
									8, bill_id,
									order_id);
						}

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.LogE("");
			}
		} else
		{

			if (FennoLorSDK.checkErrorType(retcode))
				return;

			if (retcode.equals("10044"))
			{

				FlexionUtils.getInstance().consumeSuccessedPurchase(curPurchase);


				return;
			}

			String errormsg = "";
			if (checkReceiptMap.containsKey("errormsg")) {
				errormsg = checkReceiptMap.get("errormsg").toString();
			}
			FennoLorSDK.showDailogError(
					(Activity) mContext,
					ErrorConstant.GetErrorDesc(retcode,
							errormsg), "", null);
			
			LogUtil.LogE("CheckFlexionPayReceiptResponse error: " + retcode);
			return;
		}
		
		FlexionUtils.getInstance().consumeSuccessedPurchase(curPurchase);

	}

	@Override
	public void onError(String errorCode) {

		LogUtil.LogE(TAG + "onError errorCode:" + errorCode);
		
		// A transport failure only shows a dialog; the purchase is neither consumed nor reported.
		FennoLorSDK.showDailogError((Activity) mContext, FennoLorSDK.getResourceString(errorCode),
				"", null);
	}


}
