/*
 * Handles the server reply to an account bind-info request. The JSON reply is parsed into a string
 * map and the progress dialog is closed. When rescode is "0", it either opens
 * ZLBindAccountActivity with userData, openid and token, or reports openid, userid and token to
 * the SDK listener as REFRESH_ACCOUNTINFO; showBindActivityFlag decides which. Non-zero codes show
 * an error dialog, and request errors go through onError.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.StateCodeTags;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取账号绑定信息，并跳转到绑定页面或直接回调用户信息
 *
 */
public class GetAccountBindInfoResponse implements HttpResponseListener {

	protected Activity mContext;
	/**
	 * Stays false with the three-argument constructor, so that path reports to the listener
	 * instead of opening the bind screen.
	 */
	protected boolean showBindActivityFlag = false;
	protected String curToken="";
	protected String curOpenId = "";
	
	public GetAccountBindInfoResponse(Activity context, String token, String openid) {
		this.mContext = context;
		this.curOpenId = openid;
		this.curToken = token;
	}

	public GetAccountBindInfoResponse(Activity context, boolean showActivity, String token, String openid) {
		this.mContext = context;
		this.showBindActivityFlag = showActivity;
		this.curOpenId = openid;
		this.curToken = token;
	}

	@Override
	public void onResponse(String response_msg) {
		Map<String, String> jsonMap = JSONUtil.getStringMap(response_msg);
		LogUtil.LogD("GetAccountBindInfoResponse rescode="+ jsonMap.get("rescode"));

		// The dialog is closed before any check, so every reply path dismisses it, including a
		// missing rescode.
		FennoLorSDK.closeDailog();
		String retcode = jsonMap.get("rescode");
		// A missing or empty rescode ends handling with no message shown.
		if (retcode == null || "".equals(retcode)) {
			return;
		}
		if (!retcode.equals("0")) {

			//入口key错误
			if(FennoLorSDK.checkErrorType(retcode)){return;}

			// For a forbidden login, the server's err_messige text is shown when present.
			// Otherwise the message is looked up through ErrorConstant from the code and messige.
			if(StateCodeTags.ACCOUNT_FORBID_LOGIN_CODE.equals(retcode)){
				String err_msg = jsonMap.get("err_messige");
				if(err_msg==null||"".equals(err_msg)){
					String msg = "";
					if (jsonMap.containsKey("messige"))
						msg = jsonMap.get("messige").toString();
					FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode,msg), "", null);
				}else{
					FennoLorSDK.showDailogError(mContext, err_msg, "", null);
				}
			}else{
				String msg = "";
				if (jsonMap.containsKey("messige"))
					msg = jsonMap.get("messige").toString();
				FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode,msg), "", null);
				LogUtil.LogD("GetAccountBindInfoResponse  error: " + retcode);
			}
			return;

		}
		try {
			String userData = jsonMap.get("userData");
			// userData goes through formatString before the emptiness check; an empty result only
			// shows a toast.
			userData=StringUtil.formatString(userData);
			if(userData==null||TextUtils.isEmpty(userData)){
				FennoLorSDK.showShortToast("GetAccountBindInfoResponse get userData is null!");
			}else{
				if(showBindActivityFlag){
					// The bind screen is started from FennoLorSDK.mContext, not from mContext.
					// userData, openid and token go in as extras.
					Intent _curIntent = new Intent(FennoLorSDK.mContext,ZLBindAccountActivity.class);
					_curIntent.putExtra("userData", userData);
					_curIntent.putExtra("openid", curOpenId);
					_curIntent.putExtra("token", curToken);
					FennoLorSDK.mContext.startActivity(_curIntent);
				}else{
					//直接回调用户信息
					if (FennoLorSDK.mListener != null) {
						JSONObject _json = new JSONObject();
						// Each value is passed through formatString before it goes into the JSON
						// sent to the listener.
						_json.put("openid", StringUtil.formatString(jsonMap.get("openid")));
						_json.put("userid", StringUtil.formatString(jsonMap.get("userid")));
						_json.put("token", StringUtil.formatString(jsonMap.get("token")));
						FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, _json.toString());
					}
				}
			}
		} catch (Exception e) {
			// Any exception in this block, such as one from JSONObject.put, ends in a
			// parameter_error dialog.
			e.printStackTrace();
			FennoLorSDK.showDailogError(mContext,FennoLorSDK.getResourceString("parameter_error"), "", null);
		}
	}
	
	@Override
	public void onError(String errorMsg) {
		// errorMsg is used as the resource name of the text to show.
		String msg = FennoLorSDK.getResourceString(errorMsg);
		FennoLorSDK.showDailogError(mContext, msg, "", null);
	}

}
