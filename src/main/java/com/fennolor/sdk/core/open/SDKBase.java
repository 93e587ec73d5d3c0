/*
 * Base for channel adapters: init stores the activity and callback, reads the channel config and
 * hands over to the subclass, while login, logout and pay log and delegate straight to their
 * subclass hooks. Subclasses report outcomes through the protected result methods, which update
 * shared state (the init flag, the account) and forward to the game's callback when one was given.
 * init must come first, since the config getters and getAppid use the reader it creates.
 * submitUserInfo completes at once, and customAction answers null for every name.
 */
package com.fennolor.sdk.core.open;

import android.app.Activity;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道适配的基类：init保存Activity、读取渠道配置后调用initImpl，login、logout、pay分别调用
 * doLoginImpl、doLogoutImpl、doPayImpl，渠道通过initSucceed等方法把结果通知给游戏的SDKCallBack
 */
public abstract class SDKBase extends SDKFoundation implements SDKInterface {

	private static final String TAG = SDKBase.class.getSimpleName();

	/**
	 * Static, so every instance shares the activity from the latest init; it is null before any
	 * init.
	 */
	private static Activity mActivity = null;

	private SDKCallBack mCallBack = null;
	private ConfigReader mConfigReader = null;
	/**
	 * Becomes true only through initSucceed and is not reset anywhere in this class.
	 */
	private boolean mIsInit = false;
	/**
	 * Filled by the subclass through getAccount before it calls loginSucceed, which reads userId
	 * and token from it.
	 */
	private final Account mAccount = new Account();

	/**
	 * 当前账号：渠道登录成功后填写token和userId
	 */
	public static class Account {
		private String userId = "";
		private String token = "";

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}

	public static Activity getActivity() {
		return mActivity;
	}

	@Override
	public void init(Activity activity, SDKCallBack callBack) {
		LogUtil.i(TAG, "init");
		mActivity = activity;
		mCallBack = callBack;
		mConfigReader = getConfigReader();
		// The config is read before initImpl, so the subclass can already use getInitConfig and
		// the other getters.
		mConfigReader.readConfig();
		initImpl();
	}

	@Override
	public void login() {
		LogUtil.i(TAG, "login");
		doLoginImpl();
	}

	@Override
	public void logout() {
		LogUtil.i(TAG, "logout");
		doLogoutImpl();
	}

	@Override
	public void pay(OrderParams orderParams) {
		LogUtil.i(TAG, "pay");
		doPayImpl(orderParams);
	}

	@Override
	public void submitUserInfo(UserInfoType userInfoType, UserInfo userInfo, CompleteCallBack completeCallBack) {
		// Nothing is sent; the callback, when given, is called at once on the calling thread.
		if (completeCallBack != null) {
			completeCallBack.onComplete();
		}
	}

	/**
	 * 渠道和插件都不处理的操作，返回null
	 */
	@Override
	public String customAction(String functionName, HashMap<String, String> params, CustomActionCallBack customActionCallBack) {
		LogUtil.e(TAG, "customAction not supported: " + functionName);
		return null;
	}

	protected abstract ConfigReader getConfigReader();

	protected abstract void initImpl();

	protected abstract void doLoginImpl();

	protected abstract void doLogoutImpl();

	protected abstract void doPayImpl(OrderParams orderParams);

	protected Map<String, Param> getInitConfig() {
		return mConfigReader.getInitParams();
	}

	protected Map<String, Param> getLoginConfig() {
		return mConfigReader.getLoginParams();
	}

	protected Map<String, Param> getPayConfig() {
		return mConfigReader.getPayParams();
	}

	/**
	 * 游戏ID，读取自配置中的appId
	 */
	public String getAppid() {
		return mConfigReader.getAppId();
	}

	public boolean isInit() {
		return mIsInit;
	}

	protected Account getAccount() {
		return mAccount;
	}

	protected void initSucceed(String msg) {
		LogUtil.i(TAG, "initSucceed " + msg);
		mIsInit = true;
		if (mCallBack != null) {
			mCallBack.onInitSucceed(msg);
		}
	}

	protected void loginSucceed(String msg) {
		LogUtil.i(TAG, "loginSucceed " + msg);
		if (mCallBack != null) {
			// A subclass that never filled the account passes the empty userId and token the
			// fields start with.
			mCallBack.onLoginSucceed(mAccount.getUserId(), mAccount.getToken(), msg);
		}
	}

	protected void loginFailed(String msg) {
		LogUtil.e(TAG, "loginFailed " + msg);
		if (mCallBack != null) {
			mCallBack.onLoginFailed(msg);
		}
	}

	protected void logoutSucceed() {
		LogUtil.i(TAG, "logoutSucceed");
		// Both fields are cleared, so a later loginSucceed without a new login does not report the
		// old account.
		mAccount.setUserId("");
		mAccount.setToken("");
		if (mCallBack != null) {
			mCallBack.onLogoutSucceed();
		}
	}

	protected void paySucceed(String msg) {
		LogUtil.i(TAG, "paySucceed " + msg);
		if (mCallBack != null) {
			mCallBack.onPaySucceed(msg);
		}
	}

	protected void payFailed(String msg) {
		LogUtil.e(TAG, "payFailed " + msg);
		if (mCallBack != null) {
			mCallBack.onPayFailed(msg);
		}
	}

	protected void payCancelled(String msg) {
		LogUtil.i(TAG, "payCancelled " + msg);
		if (mCallBack != null) {
			mCallBack.onPayCancelled(msg);
		}
	}

	protected void extCallBackAction(String name, HashMap<String, String> params) {
		LogUtil.i(TAG, "extCallBackAction " + name);
		if (mCallBack != null) {
			mCallBack.onExtCallBackAction(name, params);
		}
	}
}
