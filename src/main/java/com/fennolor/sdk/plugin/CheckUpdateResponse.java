/*
 * Processes a version-check reply and, when the server offers a newer build whose signature
 * verifies, asks the user to update. Every other outcome reports (0, "") to the listener. The
 * verified path instead shows a dialog whose choice opens the download URL or exits the process.
 * The constructor writes into static fields, so each new instance replaces the context, version
 * and listener for all instances.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.StateCodeTags;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.Base64;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.RSAUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckUpdateResponse implements HttpResponseListener {

	private static Activity mContext;
	private static ZLCallbackListener zlCallbackListener;
	private static int curVersion;

	public CheckUpdateResponse(Activity context, int version, ZLCallbackListener listener) {
		mContext = context;
		curVersion = version;
		zlCallbackListener = listener;
	}

	@Override
	public void onResponse(String result) {
		LogUtil.LogD("CheckUpdateResponse=" + result);

		Map<String, String> updateMap = JSONUtil.getStringMap(result);

		final String retcode = updateMap.get("retcode");

		if (retcode == null || "".equals(retcode)) {
			zlCallbackListener.onResponse(0, "");
			return;
		}

		if (retcode.equals("0")) {
			zlCallbackListener.onResponse(0, "");
			return;
		} else {
			// Only "10068" means an update is available. Any other non-zero retcode reports
			// (0, "") like "no update".
			if (updateMap.get("retcode") != null
					&& StateCodeTags.VERSION_OUTOF_DATE_CODE.equals(retcode)) {
				try {
					String versionStr = updateMap.get("version").toString();

					if(null == versionStr || versionStr.isEmpty()){
						zlCallbackListener.onResponse(0, "");
						return;
					}

					int newVersion = Integer.valueOf(updateMap.get("version"));
					final String version = updateMap.get("version").toString();
					final String downloadurl = updateMap.get("downloadurl").toString();
					String packagemd5 = updateMap.get("packagemd5").toString();
					String signStr = updateMap.get("sign").toString();

					// Accepts only a strictly newer version. With curVersion 12, a server version
					// of "12" reports no update and "13" continues; a curVersion of 0 or less
					// always means no update.
					if(newVersion < 0 || null == downloadurl
							|| "".equals(downloadurl) || null == packagemd5
							|| "".equals(packagemd5) || null == signStr
							|| "".equals(signStr) || curVersion <= 0 ||
							(newVersion <= curVersion)){
						zlCallbackListener.onResponse(0, "");
						return;
					}

					final Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("version", version);
					paramMap.put("downloadurl", downloadurl);
					paramMap.put("packagemd5", packagemd5);

					// 按键名排序后拼接参数值，用于校验签名
					final List<String> keys = new ArrayList<String>(paramMap.keySet());
					Collections.sort(keys);
					StringBuilder sb = new StringBuilder();
					for (String key : keys) {
						sb.append(paramMap.get(key));
					}

					// The Base64 signature is checked with RSA against the app key from
					// HttpConstant; a failed check reports no update rather than an error.
					if(RSAUtil.verify(sb.toString().getBytes(), HttpConstant.getAppKey(), Base64.decode(signStr))) {
						FennoLorSDK.showDailogWithType(FennoLorSDK.mContext, FennoLorSDK.getResourceString("info_check_update_tip"),
								new ZLCallbackListener() {

							@Override
							public void onResponse(int code, String msg) {
								// Code 1 opens the download URL with the statically stored
								// Activity and code 0 ends the process; the outer listener is not
								// called on this path.
								if(1 == code){
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadurl));
									mContext.startActivity(intent);
								}else if(code  == 0){
									System.exit(0);
								}
							}
						});

					}else {
						zlCallbackListener.onResponse(0, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
					zlCallbackListener.onResponse(0, "");
					FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"),
							"", null);
				}
			} else {
				zlCallbackListener.onResponse(0, "");
			}
			return;
		}

	}

	@Override
	public void onError(String errorCode) {
		zlCallbackListener.onResponse(0, "");
	}

}
