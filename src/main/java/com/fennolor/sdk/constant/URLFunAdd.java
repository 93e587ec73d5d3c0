/*
 * Holds, as string constants with no logic or state, the server endpoint paths the SDK calls. Each
 * value begins with a slash and has no scheme or host, so it forms a full address only once joined
 * to a base address. Paths are grouped by prefix: /account2 for account and store-receipt calls;
 * /api for login, registration, captcha, binding, password recovery and order creation;
 * /usercenter or /usercenter2 for user-centre pages. PAYSDKURL sits at the root with no prefix.
 * Other classes inline these compile-time constants, so changing a value needs them rebuilt.
 */
package com.fennolor.sdk.constant;

/**
 * Several names hold equal or near-equal paths and must be edited separately. GuestUpdateURL and
 * BindAccountURL both hold /api/guestupgrade. GET_GOOGLEPAY_ORDER_URL and
 * CREATE_GOOGLEPAY_ORDER_URL share the tail get_googleplay_billid_with_openid, one under /account2
 * and the other under /api. CHECK_GOOGLEPAY_RECEIPT_URL and CHECK_GOOGLEPAY_ORDER_URL do the same
 * with check_google_receipt_with_openid. Pairs such as THIRD_LOGIN_URL and ThirdLoginURL, or
 * LOGIN_WITH_TOKEN_URL and LoginWithTokenURL, differ in both prefix and path. Choosing a constant
 * by its name alone can therefore reach a different endpoint.
 */
public class URLFunAdd {
    // 新账号系统：获取需隐藏的三方平台
    public static final String GET_SHOW_PLATFORM = "/api/get_thirdplat_hide";

    // 新账号系统：快速进入游戏
    public static final String GUEST_LOGIN_URL = "/account2/guest_login";

    // 新账号系统：token登錄
    public static final String LOGIN_WITH_TOKEN_URL = "/account2/login_with_token";

    // 新账号系统：游客升级成普通账号
    public static final String BIND_NEW_ACCOUNT_URL = "/account2/bind_new_account";

    // 新账号系统：游客绑定三方帐号
    public static final String BIND_THIRD_ACCOUNT_URL = "/account2/bind_media_account";

    // 新账号系统：普通帐号登錄
    public static final String LOGIN_WITH_PASSWORD_URL = "/account2/login_with_passwd";

    // 新账号系统：使用密码绑定帐号
    public static final String BIND_WITH_PASSWD_URL = "/account2/bind_with_passwd";

    // 新账号系统：使用token绑定帐号
    public static final String BIND_WITH_TOKEN_URL = "/account2/bind_with_token";

    // 新账号系统：三方帐号登錄
    public static final String THIRD_LOGIN_URL = "/account2/media_user_login";

    // 新账号系统：用户注册
    public static final String USER_REGISTER_URL = "/account2/user_register";

    // 新账号系统：获取账号绑定信息
    public static final String GET_BIND_INFO_URL = "/account2/get_bind_info";

    // 新账号系统：取消账号绑定
    public static final String UNBIND_ACCOUNT_URL = "/account2/unbind_account";

    // 新账号系统：检测flexion回执接口
    public static final String CHECK_FLEXION_RECEIPT_URL = "/account2/check_flexion_receipt_with_openid";

    // 新账号系统：获取flexion订单ID
    public static final String GET_FLEXION_ORDER_URL = "/account2/get_flexion_billid_with_openid";

    // 新账号系统：检测googlepay回执接口
    public static final String CHECK_GOOGLEPAY_RECEIPT_URL = "/account2/check_google_receipt_with_openid";

    // 新账号系统：获取googlepay订单ID
    public static final String GET_GOOGLEPAY_ORDER_URL = "/account2/get_googleplay_billid_with_openid";



   // 用户中心绑定url
   public static final String USER_CENTER_BIND_URL = "/usercenter/getbindjsp";
   // 用户中心URL
   public static final String USER_CENTER_URL = "/usercenter2/getusercenterjsp";

    //SDk接口:网关取单url
    public static final String PAYSDKURL = "/get_payjsp_with_openid";

    //SDk接口:google支付检查回执url
    public static final String CHECK_GOOGLEPAY_ORDER_URL = "/api/check_google_receipt_with_openid";

    //SDk接口:取消billid
    public static final String CANCEL_BILLID = "/api/cancel_billid_with_openid";

    //SDK版本验证接口
    public static final String CHECK_GAME_UPDATE_URL = "/api/get_latest_version";

    //SDK接口:账户中心游客升级为普通账号
    public static final String GuestUpdateURL = "/api/guestupgrade";

    //SDK接口:获取签名
    public static final String GetSigURL = "/api/sig";

    //SDK接口:验证码随机码获取
    public static final String GetCaptchaRandKeyURL = "/api/get_rand_for_captcha";

    //SDK接口:邮箱验证码随机码获取
    public static final String GetEmailVerifyRandKeyURL = "/api/get_rand_for_emailcaptcha";

    //SDK接口:用户登录
    public static final String LoginURL = "/api/login";

    //SDK接口:游客登录
    public static final String QuickURL = "/api/guestlogin";

    //SDK接口:注册接口
    public static final String RegisterURL = "/api/register";

    //SDK接口:检测用户名是否可用接口
    public static final String RegisterCheckURL = "/api/check_name_available";

    //SDK接口:获取验证码接口
    public static final String RegisterGetCaptchaURL = "/api/get_sms_captcha";

    //SDK接口:检验验证码接口
    public static final String RegisterCheckCaptchaURL = "/api/check_sms_captcha";


    //SDK接口:帐号密码登录
    public static final String LoginWithPassWordURL = "/api/loginwithpasswd";


    //SDK接口:检测用户绑定状态
    public static final String CheckUserBindStateURL = "/api/check_user_bindstate";

    //SDK接口:绑定手机号
    public static final String BindPhoneNumURL = "/api/bind_cellphone";

    //SDK接口:解绑手机号
    public static final String UnBindPhoneNumURL = "/api/unbind_cellphone";

    //SDK接口:获取邮箱验证码
    public static final String GetEmailVerifyCodeURL = "/api/get_email_captcha";

    //SDK接口:绑定或升级账号接口(邮箱绑定)
    public static final String BindAccountURL = "/api/guestupgrade";

    //SDK接口:第三方账号登录
    public static final String ThirdLoginURL = "/api/thirdaccountlogin";

    //SDK接口:token登录接口
    public static final String LoginWithTokenURL = "/api/loginwithtoken";
    //SDK接口:经验证码找回密码
    public static final String RetrieveURL = "/api/getbackpasswd_by_cellphone";
    //SDK接口:邮箱找回密码
    public static final String RetrieveEmailAccountURL = "/api/findpasswd_by_email";
    //SDK接口:手机找回密码
    public static final String RetrievePhoneAccountURL = "/api/findpasswd_by_cellphone";
    //SDK接口:创建微信订单
    public static final String CREATE_WXPAY_ORDER_URL = "/api/get_wxpay_billid_with_openid";

    //SDK接口:创建银联订单
    public static final String CREATE_UNIONPAY_ORDER_URL = "/api/get_unionpay_billid";

    //SDK接口:创建支付宝订单
    public static final String CREATE_ALIPAY_ORDER_URL = "/api/get_alipay_billid_with_openid";

    //SDK接口:创建googlepay订单
    public static final String CREATE_GOOGLEPAY_ORDER_URL = "/api/get_googleplay_billid_with_openid";
}
