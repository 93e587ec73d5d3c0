/*
 * Holds the app credentials and the server endpoint lists as static state shared by the whole
 * process. init must run first: it stores the app key and app id, keeps the URL and host lists and
 * selects entry 0. After that, changeNextUrl steps to the next pair for failover, reSetUrl returns
 * to the first pair, and checkHost tests whether a host belongs to any configured entry.
 */
package com.fennolor.sdk.constant;

import android.text.TextUtils;

import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public final class HttpConstant {

	private static String zlAppId = "";
	private static String appKey = "";
	public static int HTTP_PORT = 80;
	public static int HTTPS_PORT = 443;
	private static String zlSvrUrl;// 根url
	private static String zlSvrHost;// 和url逐个对应
	/**
	 * These are parallel lists: index i of the URL list pairs with index i of the host list, and
	 * zlSvrIndex selects the current pair. The host list must be at least as long as the URL list,
	 * or stepping forward throws IndexOutOfBoundsException.
	 */
	private static ArrayList<String> zlSvrUrlArr;
	private static ArrayList<String> zlSvrHostArr;
	private static int zlSvrIndex;// 从0开始表示第几个url
	private static String aGreementUrl="";
	public static final String appTag = "zl_appId";
	public static final String appKeyTag = "app_key";
	public static final String wxAppTag = "wx_appId";

	public static String getZlAppId() {
		return zlAppId;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getZlSvrUrl() {
		return zlSvrUrl;
	}

	public static String getZlSvrHost() {
		return zlSvrHost;
	}
	
	public static String getAgreementUrl() {
		return aGreementUrl;
	}
	
	
	public static void setAgreementUrl(String urlhost) {
		if(urlhost == null || urlhost.isEmpty()) {
			LogUtil.LogE("HttpConstant agreementUrl error!");
			return;
		}		
		aGreementUrl = urlhost;
		return;
	}
	
	
	public static void setHttpPort(int http_port,int https_port) {
		HTTP_PORT = http_port;
		HTTPS_PORT = https_port;
	}

	public static int getZlSvrIndex() {
		return zlSvrIndex;
	}

	public static void setZlSvrIndex(int zlSvrIndex) {
		HttpConstant.zlSvrIndex = zlSvrIndex;
	}

	public static ArrayList<String> getZlSvrUrlArr() {
		return zlSvrUrlArr;
	}

	public static void init(Hashtable<String, String> initInfo, ArrayList<String> urls,ArrayList<String> hosts) {
		// A null or empty argument leaves every earlier value untouched. Before a successful init
		// the lists are null, so changeNextUrl, reSetUrl and a checkHost call with a non-empty
		// target throw NullPointerException.
		if (null == initInfo || initInfo.isEmpty() || null == urls || urls.isEmpty() || null == hosts || hosts.isEmpty()) {
			LogUtil.LogE("HttpConstant init function info is null or empty");
			return;
		}
		appKey = formatString(initInfo.get(HttpConstant.appKeyTag),"YOUR_APP_KEY");
		zlAppId = formatString(initInfo.get(HttpConstant.appTag),"YOUR_APP_ID");
		HttpConstant.zlSvrUrlArr = urls;
		HttpConstant.zlSvrHostArr = hosts;

	    zlSvrUrl = zlSvrUrlArr.get(0);
	    zlSvrHost = zlSvrHostArr.get(0);
	    zlSvrIndex = 0;

		LogUtil.LogD("HttpConstant init info" + initInfo);
		LogUtil.LogE("HttpConstant init success!");

	}

	private static String formatString(String data, String defaultStr) {
		return StringUtil.formatString(data, defaultStr);
	}

	public static boolean changeNextUrl(){
		// Stops at the last entry without wrapping. With three URLs and the index at 2, 2 >= 3 - 1
		// holds, so nothing changes and the result is false; from index 0 it moves to 1 and
		// returns true.
		if (zlSvrIndex >= zlSvrUrlArr.size()-1) {
			return false;
		}
		zlSvrIndex++;
		zlSvrUrl = zlSvrUrlArr.get(zlSvrIndex);
		zlSvrHost = zlSvrHostArr.get(zlSvrIndex);
		return true;
	}
	
	public static void reSetUrl() {
		zlSvrIndex = 0;
		zlSvrUrl = zlSvrUrlArr.get(zlSvrIndex);
		zlSvrHost = zlSvrHostArr.get(zlSvrIndex);
	}

	/**
	 * Matches by substring, so a target that appears inside a longer configured host or inside any
	 * configured URL also counts as known.
	 */
	public static boolean checkHost(String targetHost) {
		if (targetHost == null || TextUtils.isEmpty(targetHost)) {
			return false;
		}
		for (String host:zlSvrHostArr) {
			if (host!=null &&host.contains(targetHost)){
				return true;
			}
		}
		for (String url:zlSvrUrlArr){
			if (url!=null&&url.contains(targetHost)){
				return true;
			}
		}
		return false;
	}

}
