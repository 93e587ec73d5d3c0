/*
 * Declares what a game calls on an adapter and the callbacks that results come back through.
 * SDKCallBack is given in init and carries init, login, logout, pay and extra events.
 * CompleteCallBack signals that submitUserInfo is done, and CustomActionCallBack receives named
 * results of customAction.
 */
package com.fennolor.sdk.core.open;

import android.app.Activity;

import com.fennolor.sdk.core.param.OrderParams;

import java.util.HashMap;

/**
 * 游戏调用SDK的接口：初始化、登录、登出、支付、上报角色信息和自定义操作
 */
public interface SDKInterface {

	/**
	 * 操作完成回调
	 */
	interface CompleteCallBack {
		void onComplete();
	}

	/**
	 * 自定义操作的结果回调，name为结果名，params为结果参数
	 */
	interface CustomActionCallBack {
		void onAction(String name, HashMap<String, String> params);
	}

	/**
	 * SDK结果回调，游戏在init时传入，初始化、登录、登出、支付结果及扩展事件都由它通知
	 */
	interface SDKCallBack {
		void onInitSucceed(String msg);

		void onLoginSucceed(String userId, String token, String msg);

		void onLoginFailed(String msg);

		void onLogoutSucceed();

		void onPaySucceed(String msg);

		void onPayFailed(String msg);

		void onPayCancelled(String msg);

		void onExtCallBackAction(String name, HashMap<String, String> params);
	}

	/**
	 * 上报角色信息的类型
	 */
	enum UserInfoType {
		/**
		 * The kinds of role report passed to submitUserInfo.
		 */
		LOGIN, CREATE_ROLE, ROLE_LEVEL_CHANGE
	}

	void init(Activity activity, SDKCallBack callBack);

	void login();

	void logout();

	void pay(OrderParams orderParams);

	void submitUserInfo(UserInfoType userInfoType, UserInfo userInfo, CompleteCallBack completeCallBack);

	String customAction(String functionName, HashMap<String, String> params, CustomActionCallBack customActionCallBack);
}
