/*
 * Checks whether a newer game version exists: it reads the app's versionCode, sends it with app
 * id, device id and signature to the server's latest-version endpoint, and leaves the reply to
 * CheckUpdateResponse with the caller's listener. If the version cannot be read, the listener gets
 * code 1 and no request is sent.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

public class ZLSDKUpdateMgr
{
	/**
	 * Activity from the latest checkGameUpdate call; each call replaces it.
	 */
	private static Activity mContext;

	/**
	 * Returns -1 for a null activity, missing package info or any exception, so callers treat -1
	 * as failure.
	 */
	private static int getCurVersionCode(Activity cxt)
	{
		if (cxt == null)
		{
			LogUtil.LogE("ZLSDKUpdateMgr getCurVersionCode Context null!");
			return -1;
		}
		PackageInfo mpackageinfo;

		try
		{
			mpackageinfo = cxt.getPackageManager().getPackageInfo(
					cxt.getPackageName(), 0);
			if (mpackageinfo == null)
			{
				LogUtil.LogE("ZLSDKUpdateMgr getCurVersionCode mpackageinfo null!");
				return -1;
			}
			return mpackageinfo.versionCode;
		} catch (Exception ex)
		{
			LogUtil.LogE("ZLSDKUpdateMgr getCurVersionCode Exception!");
			ex.printStackTrace();
			return -1;
		}
	}

	public static void checkGameUpdate(Activity cxt, final ZLCallbackListener listener)
	{
		if (cxt == null)
		{
			LogUtil.LogE("ZLSDKUpdateMgr checkGameUpdate Context null!");
			return;
		}
		mContext = cxt;
		int curVersion = getCurVersionCode(mContext);
		
		if (curVersion == -1)
		{
			LogUtil.LogE("ZLSDKUpdateMgr checkGameUpdate versioncode error!");
			listener.onResponse(1, "checkGameUpdate");
			return;
		}

		final Hashtable<String, String> paramTable = StringUtil.ofTable(new Object[]{ "appid", HttpConstant.getZlAppId(),
				 
		        "device_uuid", FennoLorSDK.getDeviceId(),
		        "version", String.valueOf(curVersion),
				"sig", FennoLorSDK.getLocalSignature() });

		final CheckUpdateResponse httpResponse = new CheckUpdateResponse(mContext, curVersion, listener);
		
		// The request is started on the given activity's UI thread.
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/get_latest_version", paramTable, httpResponse);
			}
		});
	}
	
}
