/*
 * Handles the server reply that creates an order for the payment flow run through FlexionUtils. A
 * nonzero retcode goes to checkErrorType and, if that does not handle it, to an error dialog. On
 * retcode "0" the order fields are read and flexionPay is posted to the main thread with
 * product_id, bill_id and order_id. bill_id is then stored in FennoLorSDK's current pay info when
 * that entry's pay_type is "flexionpay".
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * 生成去聚变支付订单
 */
public class GetFlexionPayBindInfoResponse implements HttpResponseListener {

	protected Activity mContext = null;
	protected ZLPayInfo mZLPayInfo;

	public GetFlexionPayBindInfoResponse(Activity ctx, ZLPayInfo _zl_payInfo) {
		this.mContext = ctx;
		this.mZLPayInfo = _zl_payInfo;
	}
	/**
	 * 如果请求成功，调用去聚变支付，并记录订单号。
	 * 
	 * @param result
	 *            返回来的json字符串
	 */
	@Override
	public void onResponse(String result) {
		LogUtil.LogD("GetFlexionPayBindInfoResponse=" + result);

		Map<String, String> map = JSONUtil.getStringMap(result);
		FennoLorSDK.closeDailog();
		String retcode = map.get("retcode");
		// A missing or empty retcode returns without any message, with the loading dialog already
		// closed.
		if (retcode == null || "".equals(retcode)) {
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
			LogUtil.LogE("GetFlexionPayBindInfoResponse error: " + retcode);
			return;
		}

		try {
			// Each field passes through formatString, and the check further down treats an empty
			// result as missing.
			final String orderNo = StringUtil.formatString(map.get("bill_id"));
			final String zz_order_id = StringUtil.formatString(map.get("order_id"));
			final String productId = StringUtil.formatString(map.get("product_id"));
			final String amount = StringUtil.formatString(map.get("amount"));
			final String currency = StringUtil.formatString(map.get("currency"));

			final String extinfo = StringUtil.formatString(map.get("ext_info"));

			// The payment call is posted before bill_id is recorded, and it is posted whether or
			// not the five-field check below passes.
			FennoLorSDK.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					FlexionUtils.getInstance().flexionPay(mContext, productId,
							orderNo, zz_order_id);
				}

			});

			if (null != FennoLorSDK.get_curPayInfo()) {
				// bill_id is stored only when all five fields are non-empty. A reply lacking
				// amount or currency still starts the payment but leaves the current pay info
				// unchanged.
				if (orderNo != null && !orderNo.equals("")
						&& zz_order_id != null && !zz_order_id.equals("")
						&& productId != null && !productId.equals("")
						&& amount != null && !amount.equals("")
						&& currency != null && !currency.equals("")) {
					// 如果是去聚变支付
					if (FennoLorSDK.get_curPayInfo().get("pay_type")
							.equals("flexionpay")) {
						FennoLorSDK.get_curPayInfo().put("bill_id", orderNo);
					}
				}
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
		LogUtil.LogE("GetFlexionPayBindInfoResponse " + errorCode);
		// errorCode is taken as a resource name and replaced by its text.
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(errorCode), "", null);
	}

}
