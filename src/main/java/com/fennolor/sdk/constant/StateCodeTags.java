package com.fennolor.sdk.constant;

/**
 * Names the server code strings that callers compare against, using the same keys as
 * ErrorConstant's table; "10004", for example, is token_invalid there. It also holds int constants
 * in the 500000 range, which are kept apart from those string codes.
 */
public class StateCodeTags {

    //token无效
    public final static String TOKEN_INVALID = "10004";

    //version out of date
    public final static String VERSION_OUTOF_DATE_CODE = "10068";
    //账号被强制登出
    public final static String TOKEN_ERROR_CODE = "10071";
    //手机号被绑定
    public final static String PHONE_BIND_CODE = "10009";

    /**
     * "10038" is the code that ErrorConstant maps to sig_invalid.
     */
    public final static String SIFN_INVALID_CODE = "10038";

    public final static String GAME_NOT_PUBLISHED = "10146";
    //账号被禁止登录
    public final static String ACCOUNT_FORBID_LOGIN_CODE = "10072";
    public final static int REQUEST_BIND_ZULOONG = 500001;
    public final static int REQUEST_DELETE_FILE = 500010;
    public static final String GAMEUSER_NOTEXIST = "10101";
    public final static String ACCOUNT_BIND_ANOTHERID = "10170";
    /**
     * The two permission values differ, 500021 against 500020, so the int constants can be told
     * apart when compared.
     */
    public final static int REQUEST_PERMISSION_REQUEST = 500021;
    public final static int REQUEST_PERMISSION_SETTINGS = 500020;

    //账号已经被绑定手机号
    public final static String ACCOUNT_BIND_PHONE_CODE = "10080";
    //账号未绑定手机号
    public final static String ACCOUNT_UNBIND_PHONE_CODE = "10079";
    
    
}
