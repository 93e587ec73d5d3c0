/*
 * Handles the server reply to a third-party platform login. The JSON reply is parsed into a string
 * map, the loading dialog is closed, and a reply without a rescode is ignored. A nonzero code is
 * first offered to checkErrorType and then shown as an error dialog; for the forbidden-account
 * code, the server's err_messige text is preferred. Code "0" copies token, openid, showname and
 * related fields into a cache map and saves it in the account info under the numeric usertype. The
 * user is then marked logged in, any SDK login screens are closed, and showLoginDailog is called
 * with showtype and showname.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.StateCodeTags;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ThirdSDKLoginResponse implements HttpResponseListener {

    private String platform;
    private String code;
    private String token;
    protected Activity mContext;

    public ThirdSDKLoginResponse(Activity pContext, String pcode, String ptoken, String pplatform) {
        this.code = pcode;
        this.token = ptoken;
        this.mContext = pContext;
        this.platform = pplatform;
    }

    @Override
    public void onError(String errorCode) {
        // Only the error code is logged, and it is then used as a resource key for the dialog
        // text.
        LogUtil.LogD("ThirdSDKLoginResponse　errorCode=" + errorCode);
        String err_msg = FennoLorSDK.getResourceString(errorCode);
        FennoLorSDK.showDailogError(this.mContext, err_msg, "", null);
    }

    @Override
    public void onResponse(String result) {
        // 响应中含有登录token，不记录响应内容
        LogUtil.LogD("ThirdSDKLoginResponse received");
        Map<String, String> resultData = JSONUtil.getStringMap(result);
        FennoLorSDK.closeDailog();
        String errorstr;
        String str_res = resultData.get("rescode");
        // A missing or empty rescode falls through every branch, so nothing is shown and no
        // account is saved.
        if (str_res != null && !"".equals(str_res)) {
            if (!str_res.equals("0")) {
                // 不同的错误类型 做检测处理 true 已经处理退出，不继续执行
                if (FennoLorSDK.checkErrorType(str_res)) {
                    return;
                }
                // 特殊处理
                if (StateCodeTags.ACCOUNT_FORBID_LOGIN_CODE.equals(str_res)) {
                    // For the forbidden-login code, a non-empty err_messige is shown as it is;
                    // otherwise the text falls back to messige passed through GetErrorDesc.
                    String err_msg = resultData.get("err_messige");
                    if (err_msg == null || "".equals(err_msg)) {
                        err_msg = "";
                        if (resultData.containsKey("messige")) {
                            err_msg = resultData.get("messige").toString();
                        }
                        err_msg = ErrorConstant.GetErrorDesc(str_res, err_msg);
                        FennoLorSDK.showDailogError(this.mContext, err_msg, "", null);
                        return;
                    } else {
                        FennoLorSDK.showDailogError(this.mContext, err_msg, "", null);
                        return;
                    }
                } else {
                    errorstr = "";
                    // The server text is read from "messige"; when that key is absent,
                    // GetErrorDesc receives an empty string along with the code.
                    if (resultData.containsKey("messige")) {
                        errorstr = resultData.get("messige").toString();
                    }
                    // errorstr is copied into a final local so the Runnable can capture it. Only
                    // this branch posts its dialog to the UI thread.
                    String finalErrorstr = errorstr;
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(str_res, finalErrorstr), "", null);
                        }
                    });
                }
                LogUtil.LogD("ThirdSDKLoginResponse error: " + str_res);
            } else {
                try {
                    // usertype is later parsed with Integer.valueOf, so a value that is not an
                    // integer throws; the exception is caught below and shown as parameter_error.
                    String usertype = StringUtil.formatString(resultData.get("usertype"));
                    Map<String, String> cache = new HashMap<String, String>();
                    cache.put("token", StringUtil.formatString(resultData.get("token")));
                    // The server's openid is stored under "userid" and the server's userid under
                    // "uni_userid"; showname fills both username and showname.
                    cache.put("userid", StringUtil.formatString(resultData.get("openid")));
                    cache.put("usertype", usertype);
                    cache.put("username", StringUtil.formatString(resultData.get("showname")));
                    cache.put("showname", StringUtil.formatString(resultData.get("showname")));
                    cache.put("showtype", StringUtil.formatString(resultData.get("showtype")));
                    // userid是一个唯一值
                    cache.put("uni_userid", StringUtil.formatString(resultData.get("userid")));
                    // 需要给cache添加一个userData
                    if (resultData.containsKey("userData")) {
                        cache.put("userData", StringUtil.formatString(resultData.get("userData")));
                    }

                    // The account is saved before being flagged as logged in, and getCurAccount
                    // further down reads this saved account.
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
                    // showtype must also parse as an integer; if it does not, the exception comes
                    // after the account was already saved and marked logged in.
                    FennoLorSDK.showLoginDailog(Integer.valueOf(StringUtil.formatString(resultData.get("showtype"))), StringUtil.formatString(resultData.get("showname")), FennoLorSDK.getAccountInfo().getCurAccount());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception thrown in the success path ends in the generic parameter_error
                    // dialog on this activity.
                    FennoLorSDK.showDailogError(this.mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
                }
            }
        }
    }
}
