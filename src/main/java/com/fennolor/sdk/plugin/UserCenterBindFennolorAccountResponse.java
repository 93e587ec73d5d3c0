/*
 * Handles the server's reply to an account bind started from the user center. The reply is parsed
 * into a string map and the SDK loading dialog is closed. On rescode "0" the first entry of
 * "userData" is read as a JSON list, and its first element supplies the account record saved under
 * the numeric usertype. The calling bind screen is then closed or refreshed with the top-level
 * token and openid, and the SDK listener gets REFRESH_ACCOUNTINFO, plus GUEST_BIND_ACCOUNT when a
 * guest bind is pending. Other codes go through the SDK's shared error checks, then fall back to
 * an error dialog.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 个人中心绑定网通行证回调方式
 *
 */
public class UserCenterBindFennolorAccountResponse implements HttpResponseListener {
	
	/**
	 * Prefixes the error log written when the top-level token or openid is missing.
	 */
	private final static String TAG = UserCenterBindFennolorAccountResponse.class.getSimpleName();
	
	/**
	 * Activity that started the request; it picks the dialog owner and which screen gets
	 * bindFinish.
	 */
	protected Activity mContext;

	public UserCenterBindFennolorAccountResponse(Activity context) {
		mContext = context;
	}

	@Override
	public void onResponse(String strReturn) {
		
		LogUtil.LogD("UserCenterBindFennolorAccountResponse="+strReturn);
		Map<String, String> responseMap = JSONUtil.getStringMap(strReturn);
		// Runs before any branch, so the loading dialog is dismissed even when rescode is missing.
		FennoLorSDK.closeDailog();
		// 0 绑定成功
		String rescode = responseMap.get("rescode");
		// A missing or empty rescode leads to no further action beyond logging and closing the
		// dialog.
		if (rescode != null && !"".equals(rescode)) {
			if (rescode.equals("0")) {

				// 解析返回的游戏信息
				try {
					String userData = StringUtil.formatString(responseMap.get("userData"));
					if (userData == null || TextUtils.isEmpty(userData)) {
						//参数不正确!
						FennoLorSDK.showShortToast("GetAccountBindInfoResponse get userData is null!");
						return;
					}
					
					Map<String, String> userDataMap = JSONUtil.getStringMap(userData);
					// Only the first entry is read; an empty map makes it.next() throw, which the
					// catch below turns into the parameter_error dialog.
					Iterator<Map.Entry<String, String>> it = userDataMap.entrySet().iterator();
					Map.Entry<String, String> entry = it.next();
					String strValue = entry.getValue();
					List<String> userList = JSONUtil.getStringList(strValue);
					// A missing key in this object makes getString throw a JSONException, which is
					// handled by the same catch.
					JSONObject data = new JSONObject(userList.get(0));
					
					//绑定状态
					String usertype = StringUtil.formatString(data.getString("usertype"));
					Map<String, String> accountBindInfo = new HashMap<String, String>();
					accountBindInfo.put("token", StringUtil.formatString(data.getString("token")));
					accountBindInfo.put("userid", StringUtil.formatString(data.getString("openid")));//保存openid作为userid
					accountBindInfo.put("usertype", usertype);
					
					//账号名称,账号类型
					accountBindInfo.put("showname", StringUtil.formatString(data.getString("showname")));
					accountBindInfo.put("showtype", StringUtil.formatString(data.getString("showtype")));

					//保存userData数据
					if ( responseMap.containsKey("userData") ) {
						accountBindInfo.put("userData", StringUtil.formatString(responseMap.get("userData")));
					}
					//记录已经绑定过渠道信息
					FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), accountBindInfo);
					
					// Screen closing happens before the token check, so the bind screen can close
					// without bindFinish or listener callbacks running.
					if ( mContext != FennoLorSDK.mContext ){
						//退出相应的绑定界面
						if (!(mContext instanceof ZLSDKActivity))
							FennoLorSDK.finishActivity(mContext);
					}
					if ( FennoLorSDK.is_bind_account_flag ){
						FennoLorSDK.is_bind_account_flag = false;
					}
					
					//取得返回的账号信息
					String newToken = StringUtil.formatString(responseMap.get("token"));
					String newOpenId = StringUtil.formatString(responseMap.get("openid"));
					// These values come from the top level of the reply, not from userData.
					if ( newToken == null || TextUtils.isEmpty(newToken) ||
							newOpenId == null || TextUtils.isEmpty(newOpenId) ){
						//参数不正确!
						FennoLorSDK.showShortToast("GetAccountBindInfoResponse get newToken or newOpenid is null!");
						LogUtil.LogE(TAG +"GetAccountBindInfoResponse get newToken or newOpenid is null!");
						return;
					}
					
					//刷新绑定显示框数据状态
					if ( mContext instanceof ZLSDKBindFennolorAccountActivity ){
						((ZLSDKBindFennolorAccountActivity) mContext).bindFinish(newToken, newOpenId, userData);
					} else if ( mContext instanceof ZLSDKRegisterFennolorAccountActivity ){
						((ZLSDKRegisterFennolorAccountActivity) mContext).bindFinish(newToken, newOpenId, userData);
					} else {
						// Fallback when the caller is neither bind screen, for example the SDK's
						// main context.
						ZLBindAccountActivity.refreshShowActivity(userData, newOpenId, newToken);
					}

					if (FennoLorSDK.mListener != null) {//返回绑定结果
						JSONObject object = new JSONObject();
						// userid here is the reply's own "userid" field, unlike the stored record,
						// which uses openid.
						object.put("openid",
								StringUtil.formatString(responseMap.get("openid")));
						object.put("userid",
								StringUtil.formatString(responseMap.get("userid")));
						object.put("token",
								StringUtil.formatString(responseMap.get("token")));
						FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, object.toString());
						// Sent only after REFRESH_ACCOUNTINFO. The saved guest credentials are
						// cleared afterwards so a later bind does not report them again.
						if ( FennoLorSDK.is_guest_login_bind ){
							FennoLorSDK.is_guest_login_bind = false;
							JSONObject guestObject = new JSONObject();
							guestObject.put("guestOpenid",
									FennoLorSDK.saveBindGuestOpenid);
							guestObject.put("guestToken",
									FennoLorSDK.saveBindGuestToken);
							guestObject.put("openid",
									StringUtil.formatString(responseMap.get("openid")));
							guestObject.put("token",
									StringUtil.formatString(responseMap.get("token")));
							FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.GUEST_BIND_ACCOUNT, guestObject.toString());
							//reset
							FennoLorSDK.saveBindGuestOpenid = "";
							FennoLorSDK.saveBindGuestToken = "";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse or lookup failure above ends here, with one generic message.
					FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
				}
			} else {
				//通用异常错误判断
				String showtype = StringUtil.formatString(responseMap.get("showtype"));
				// Example: rescode ACCOUNT_BIND_ANOTHERID with a non-empty showtype uses the
				// three-argument check with the context. Any other code, or an empty showtype,
				// uses the one-argument check. A true result means the error was handled.
				if (showtype == null || TextUtils.isEmpty(showtype) || !StateCodeTags.ACCOUNT_BIND_ANOTHERID.equals(rescode)){
					if (FennoLorSDK.checkErrorType(rescode)) {
						return;
					}
				} else {
					if (FennoLorSDK.checkErrorType(mContext, rescode, showtype)) {
						return;
					}
				}
				//别的异常错误,不做统一处理
				if (StateCodeTags.ACCOUNT_FORBID_LOGIN_CODE.equals(rescode)) {//需要弹出来提示
					// For a forbidden login the server's err_messige is preferred; otherwise the
					// text comes from ErrorConstant, as in the general branch.
					String errorMes = responseMap.get("err_messige");
					if (errorMes != null && !"".equals(errorMes)) {
						FennoLorSDK.showDailogError(mContext, errorMes, "", null);
					} else {
						//取得返回的错误信息
						String messige = "";
						if (responseMap.containsKey("messige")) {
							messige = responseMap.get("messige").toString();
						}
						//处理错误消息
						String errorInfo = ErrorConstant.GetErrorDesc(rescode, messige);
						FennoLorSDK.showDailogError(mContext, errorInfo, "", null);
					}
				} else {
					//取得返回的错误信息
					String messige = "";
					if (responseMap.containsKey("messige")) {
						messige = responseMap.get("messige").toString();
					}
					//处理错误消息
					String errorInfo = ErrorConstant.GetErrorDesc(rescode, messige);
					FennoLorSDK.showDailogError(mContext, errorInfo, "", null);

					LogUtil.LogD("UserCenterBindFennolorAccountResponse  error: " + rescode);
				}
			}
		}
	}

	@Override
	public void onError(String strReturn) {
		// The failure string is used as a resource name for the dialog text.
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(strReturn), "", null);
	}

}
