/*
 * Handles the UI configuration reply by rebuilding the list of third-party platforms that
 * ZLUIConfig hides. On retcode "0" the list starts from the JSON array in thirdplats. The entries
 * of getSdkCheckHidePlatformList are merged in without duplicates, and ThirdSDKUtils.PLATFORM_GP
 * is added when getIsNeedShowGooglePlay is false. The result replaces the hide list. Failures stay
 * quiet: parse exceptions are only printed, and onError only closes the loading dialog and logs.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class GetUIConfigResponse implements HttpResponseListener {

	protected Activity mContext = null;
	private static final String TAG = "GetUIConfigResponse ";

	public GetUIConfigResponse(Activity ctx) {
		this.mContext = ctx;
	}

	/**
	 * 获取UI配置成功后，更新需要隐藏的第三方平台列表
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

			LogUtil.LogD("GetUIConfigResponse error: " + retcode);
			return;
		}

		try {
			String jdata = map.get("thirdplats");
			ArrayList<String> defaultCheckPlatform = new ArrayList<String>();

			// With no thirdplats the hide list is cleared at once, but the final
			// setHidePlatformList below still replaces it with the SDK list and any added
			// PLATFORM_GP.
			if (jdata == null || jdata.isEmpty()) {
				ZLUIConfig.getInstance().setHidePlatformList(new ArrayList<String>());
			} else {
				JSONArray jsArr = new JSONArray(jdata);
				for (int i = 0; i < jsArr.length(); i++) {
					defaultCheckPlatform.add(jsArr.getString(i));
				}
			}

			// For example, thirdplats ["a","b"] and an SDK list ["b","c"] give ["a","b","c"], with
			// the server's entries kept first.
			for( String platform : ZLUIConfig.getInstance().getSdkCheckHidePlatformList()) {
				if( !defaultCheckPlatform.contains(platform)) {
					defaultCheckPlatform.add(platform);
				} 
			}
			
			if( !FennoLorSDK.getIsNeedShowGooglePlay() && !defaultCheckPlatform.contains(ThirdSDKUtils.PLATFORM_GP)) {
				defaultCheckPlatform.add(ThirdSDKUtils.PLATFORM_GP);
			}
			
			ZLUIConfig.getInstance().setHidePlatformList(defaultCheckPlatform);

		} catch (Exception e) {
			e.printStackTrace();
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

		LogUtil.LogD(TAG+"onError:"+errorCode);
	}
}
