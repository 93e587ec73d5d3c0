package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.StateCodeTags;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.ZLPermissionUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * SDK对外接口：初始化、签名、账号信息、对话框、SDK界面管理和资源查找
 */
public class FennoLorSDK {

	private static final String TAG = "FennoLorSDK ";
	private static final String ACCOUNT_INFO_NAME = "fennolor_sdk_account";

	/**
	 * 游戏主Activity，init时传入
	 */
	public static Activity mContext = null;
	/**
	 * init时传入的回调，接收初始化、登录等结果
	 */
	public static ZLCallbackListener mListener = null;
	/**
	 * 第一次成功获取签名后为true
	 */
	public static boolean sdk_getsign_flag = false;

	private static AccountSaveInfo mAccountInfo = null;
	private static Activity mCurContext = null;
	/**
	 * 当前签名请求完成后的回调，切换备用地址重试时沿用
	 */
	private static ZLGetHttpInfoCallbackListener mSignCallback = null;
	private static ProgressDialog mLoadingDialog = null;
	private static final List<Activity> mActivityList = new ArrayList<Activity>();
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/*
	 * ****************************渠道调用****************************
	 */

	/**
	 * 初始化：保存Activity和回调，设置appId、appKey及服务器地址，获取设备ID，然后获取签名，
	 * 第一次获取成功后回调10000，全部地址失败时由GetSignResponse回调-9999
	 */
	public static void init(Activity activity, ZLCallbackListener listener, String appId, String appKey,
			ArrayList<String> urls, ArrayList<String> hosts) {
		LogUtil.LogD(TAG + "init appId = " + appId);
		mContext = activity;
		mListener = listener;
		setCurContext(activity);

		HttpConstant.init(StringUtil.ofTable(HttpConstant.appTag, appId, HttpConstant.appKeyTag, appKey), urls, hosts);
		mAccountInfo = new AccountSaveInfo(activity.getSharedPreferences(ACCOUNT_INFO_NAME, Context.MODE_PRIVATE));
		String deviceId = getDeviceId();
		LogUtil.LogD(TAG + "init deviceId = " + deviceId);

		mSignCallback = new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				// GetSignResponse sets sdk_getsign_flag after this call, so only the first signature reports 10000.
				if (!sdk_getsign_flag && mListener != null) {
					mListener.onResponse(10000, "sdk init success");
				}
			}
		};
		getSignaInfo();
	}

	public static void setAgreementUrl(String url) {
		HttpConstant.setAgreementUrl(url);
	}

	/**
	 * 游戏Activity的权限申请结果
	 */
	public static void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ZLPermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/*
	 * ****************************签名、设备ID****************************
	 */

	/**
	 * 从当前服务器地址获取签名，结果由GetSignResponse保存后回调mSignCallback
	 */
	public static void getSignaInfo() {
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
				"dev_id", getDeviceId());
		final GetSignResponse httpResponse = new GetSignResponse(mContext, mSignCallback);
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/sig", paramTable, httpResponse);
			}
		});
	}

	/**
	 * 本地签名有效时直接回调，否则重新获取签名后回调
	 */
	public static void checkSignature(ZLGetHttpInfoCallbackListener listener) {
		if (!getAccountInfo().getSaveSignLife().equals("") && !getLocalSignature().equals("")) {
			if (listener != null) {
				listener.onResponse();
			}
			return;
		}
		mSignCallback = listener;
		getSignaInfo();
	}

	public static String getLocalSignature() {
		return getAccountInfo().getSaveSignature();
	}

	public static ZLCallbackListener getCommonLinstener() {
		return mListener;
	}

	public static String getDeviceId() {
		return DeviceUtil.getInstance().getDeviceId();
	}

	/**
	 * 设备ID与本地缓存不一致时通知游戏（-10003）
	 */
	public static void changedSavedDeveiceId(String curDeviceId, String cacheDeviceId) {
		if (mListener == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject();
			object.put("curDeviceId", StringUtil.formatString(curDeviceId));
			object.put("cacheDeviceId", StringUtil.formatString(cacheDeviceId));
			mListener.onResponse(-10003, object.toString());
		} catch (Exception e) {
			LogUtil.LogE(TAG + "changedSavedDeveiceId error!", e);
		}
	}

	/*
	 * ****************************账号信息****************************
	 */

	public static AccountSaveInfo getAccountInfo() {
		return mAccountInfo;
	}

	/*
	 * ****************************错误、对话框、提示****************************
	 */

	/**
	 * 统一处理的错误码，返回true表示已处理。签名失效时清除本地签名，下次checkSignature重新获取
	 */
	public static boolean checkErrorType(String code) {
		if (StateCodeTags.SIFN_INVALID_CODE.equals(code) && mAccountInfo != null) {
			mAccountInfo.SaveSignature("");
		}
		return false;
	}

	/**
	 * 错误提示框，关闭后回调listener
	 */
	public static void showDailogError(Activity activity, String msg, String title, final ZLCallbackListener listener) {
		if (activity == null || activity.isFinishing()) {
			LogUtil.LogE(TAG + "showDailogError activity error! " + msg);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null);
		if (!StringUtil.isEmpty(title)) {
			builder.setTitle(title);
		}
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (listener != null) {
					listener.onResponse(0, "");
				}
			}
		});
		dialog.show();
	}

	/**
	 * 选择框：确定回调1，取消回调0；listener为null时只显示提示和确定按钮
	 */
	public static void showDailogWithType(Activity activity, String msg, final ZLCallbackListener listener) {
		if (activity == null || activity.isFinishing()) {
			LogUtil.LogE(TAG + "showDailogWithType activity error! " + msg);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false);
		if (listener == null) {
			builder.setPositiveButton(android.R.string.ok, null);
		} else {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onResponse(1, "");
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onResponse(0, "");
				}
			});
		}
		builder.create().show();
	}

	public static void showDailogLoading(Activity activity, String msg) {
		closeDailog();
		if (activity == null || activity.isFinishing()) {
			LogUtil.LogE(TAG + "showDailogLoading activity error!");
			return;
		}
		mLoadingDialog = new ProgressDialog(activity);
		mLoadingDialog.setMessage(msg);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show();
	}

	public static void closeDailog() {
		if (mLoadingDialog == null) {
			return;
		}
		try {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			LogUtil.LogE(TAG + "closeDailog error!", e);
		}
		mLoadingDialog = null;
	}

	public static void showShortToast(final String msg) {
		final Context context = mCurContext != null ? mCurContext : mContext;
		if (context == null) {
			LogUtil.LogE(TAG + "showShortToast context error! " + msg);
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * ****************************SDK界面、当前Activity****************************
	 */

	/**
	 * 登记SDK界面，finishActivity和clearActivitys可关闭它
	 */
	public static void addActivity(Activity activity) {
		if (activity != null && !mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	public static void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		mActivityList.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 关闭已登记的该类界面
	 */
	public static void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 关闭全部已登记的SDK界面
	 */
	public static void clearActivitys() {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			finishActivity(activity);
		}
		mActivityList.clear();
	}

	public static boolean checkCurContext() {
		return mCurContext != null;
	}

	public static Activity getCurContext() {
		return mCurContext;
	}

	public static void setCurContext(Activity activity) {
		mCurContext = activity;
	}

	public static void runOnMainThread(Runnable runnable) {
		mMainHandler.post(runnable);
	}

	/*
	 * ****************************资源****************************
	 */

	/**
	 * @return id资源，没有时返回0
	 */
	public static int getResourceId(String name) {
		return getResourceId(name, "id");
	}

	/**
	 * @return defType类型的资源id，没有时返回0
	 */
	public static int getResourceId(String name, String defType) {
		Context context = mContext != null ? mContext : mCurContext;
		if (context == null || StringUtil.isEmpty(name)) {
			return 0;
		}
		try {
			return context.getResources().getIdentifier(name, defType, context.getPackageName());
		} catch (Exception e) {
			LogUtil.LogE(TAG + "getResourceId error! " + name, e);
			return 0;
		}
	}

	/**
	 * @return 字符串资源，没有时返回name本身
	 */
	public static String getResourceString(String name) {
		int id = getResourceId(name, "string");
		if (id == 0) {
			return name;
		}
		try {
			return (mContext != null ? mContext : mCurContext).getString(id);
		} catch (Exception e) {
			LogUtil.LogE(TAG + "getResourceString error! " + name, e);
			return name;
		}
	}

	/**
	 * 加载框提示语
	 */
	public static String getResourceMsg(String name) {
		return getResourceString(name);
	}
}
