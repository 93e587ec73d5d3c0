/*
 * Integer codes for SDK outcomes, held as public constants with no behavior. Non-negative values
 * below 100 mark user-facing results such as login, binding, account switching, logout, payment
 * and registration. Negative values mark failures inside the SDK. In this document only
 * HTTP_CONNECT_STATE is read, as the event code of the connection-state report the request tasks
 * send.
 */
package com.fennolor.sdk.http;

/**
 * SDK 错误码
 */
public class ZLSDKStatusCode {

    /**
     * This stands apart from the small result codes; SERVER_CALLBACK_ERROR below differs from it
     * only in sign.
     */
    public final static int CONNECT_SUCCESS = 10000; // 网络状态码

    /**
     * Result codes run from 0 to 11, then 13, 14 and 20 to 22; 12 is not assigned.
     */
    public final static int LOGIN_SUCCESS = 0; // 登录成功
    public final static int LOGIN_FAIL = 1; // 登录失败
    public final static int BIND_SUCCESS = 2; // 绑定成功
    public final static int BIND_FAIL = 3; // 绑定失败
    public final static int SWITHCH_SUCCESS = 4; // 切换成功
    public final static int SWITHCH_FAIL = 5; // 切换失败
    public final static int LOGOUT_SUCCESS = 6; // 退出成功
    public final static int LOGOUT_FAIL = 7; // 退出失败
    public final static int PAY_SUCCESS = 8; // 支付成功
    public final static int PAY_FAIL = 9; // 支付失败
    public final static int PAY_CANCEL = 10; // 支付取消
    public final static int REGISTER_SUCCESS = 11; // 注册成功
    public final static int GUEST_BIND_ACCOUNT = 14; // 游客未绑定账号
    public final static int REFRESH_ACCOUNTINFO=13;//刷新账户信息返回
    public final static int PAY_PENDING = 20; // 支付中
    public final static int PAY_CONSUME_SUCCESS = 21; // 补发成功
    public final static int PAY_CONSUME_FAIL = 22; // 补发失败

    // sdk 内部错误码
    public final static int PAYRESULT_FAIL = -6;
    public final static int USER_CANCEL = -7; // 用户取消
    public final static int JSON_ERROR = -8; // json解析错误
    public final static int ENCODE_ERROR = -9; // 编码错误

    public final static int SDK_CREATEORDER_ERROR = -10; // 创建订单失败
    public final static int NOT_LOGIN_ERROR = -11; // 未登录
    public final static int CASH_ERROR = -12;
    // SDK 自定
    public final static int PARAM_ERROR = -1;
    public final static int HTTP_ERROR = -2;
    public final static int NETWORK_UNUSE = -3;
    public final static int PRODUCTINFO_ERROR = -4;
    public final static int USER_ID = -5;
    public final static int CONTEXT_ERROR = -100;

    public final static int CONNECT_ERROR = -9999;
    public final static int SERVER_CALLBACK_ERROR = -10000;
    public final static int HTTP_DNS_ERROR = -10001;
    public static final int INIT_PARAMS_ERROR = -10002; // 参数错误
    public final static int CHANGE_DEVICEID_NOTICE = -10003; // 更换了手机设备

    /**
     * Passed as the first argument of the common listener's onResponse, with a JSON string
     * carrying url and a state of "0" or "1".
     */
    public static final int HTTP_CONNECT_STATE = 20000; // http连接，返回连接状态

}
