/*
 * Handles the server reply that creates an order for ZLGooglePay. A nonzero retcode goes to
 * checkErrorType and, if that does not handle it, to an error dialog. On retcode "0" the
 * encrypted_publickey field is decoded with RSAUtil.RSAShortDecode under the app key. An empty
 * result clears the activity stack and shows the error_pay_server toast. Otherwise ZLGooglePay.pay
 * is posted to the main thread with product_id, bill_id and order_id, and bill_id is written into
 * the current pay info when its pay_type is "googlepay".
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * 用于请求谷歌支付返回的处理类
 * 
 */
public class GetGooglePayBindInfoResponse implements HttpResponseListener {

	protected Activity mContext = null;
	protected ZLPayInfo mZLPayInfo;

	public GetGooglePayBindInfoResponse(Activity ctx, ZLPayInfo _zl_payInfo) {
		this.mContext = ctx;
		this.mZLPayInfo = _zl_payInfo;
	}

	/**
	 * 如果请求成功，调用谷歌支付，并记录订单号。
	 * 
	 * @param result
	 *            返回来的json字符串
	 */
	@Override
	public void onResponse(String result) {
		LogUtil.LogD("GetGooglePayBindInfoResponse=" + result);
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

			LogUtil.LogE("GetGooglePayBindInfoResponse error: " + retcode);
			return;
		}

		// Any exception from decoding or reading the fields ends in the parameter_error dialog
		// through the catch below.
		try {
			// 返回值为零,则调用谷歌支付接口
			String strEncrypted_publickey = StringUtil
					.formatString(map.get("encrypted_publickey"));
			// 公钥进行解密
			final String PUBLIC_KEY = RSAUtil.RSAShortDecode(HttpConstant.getAppKey(),
					strEncrypted_publickey);

			final String orderNo = StringUtil.formatString(map.get("bill_id"));
			final String zz_order_id = StringUtil.formatString(map
					.get("order_id"));
			final String productId = StringUtil.formatString(map
					.get("product_id"));
			final String amount = StringUtil.formatString(map.get("amount"));
			final String currency = StringUtil.formatString(map.get("currency"));

			// A null or empty decoding result stops the flow here, before any payment call is
			// posted.
			if (null == PUBLIC_KEY || PUBLIC_KEY.equals("")) {
				// 清除在栈中的全部Activity
				FennoLorSDK.clearActivitys();
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_pay_server"));
				return;
			}

			FennoLorSDK.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					ZLGooglePay.getInstance().pay(mContext,
							productId, orderNo, zz_order_id, "", "");

				}

			});

			if (null != FennoLorSDK.get_curPayInfo()) {
				// All five fields must be non-empty before bill_id is recorded, and the pay call
				// above has already been posted either way.
				if (orderNo != null && !orderNo.equals("")
						&& zz_order_id != null && !zz_order_id.equals("")
						&& productId != null && !productId.equals("")
						&& amount != null && !amount.equals("")
						&& currency != null && !currency.equals("")) {
					// 如果是谷歌支付
					if (FennoLorSDK.get_curPayInfo().get("pay_type")
							.equals("googlepay")) {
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
		LogUtil.LogE("GetGooglePayBindInfoResponse " + errorCode);
		// errorCode is taken as a resource name and replaced by its text.
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(errorCode), "", null);
	}

}
