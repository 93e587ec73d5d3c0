/*
 * Holds the numeric account type codes, along with helpers that test a code or map it to the
 * drawable name of its icon.
 */
package com.fennolor.sdk.util;

/**
 * 账号类型（服务器的usertype/showtype）：1~3为Fennolor账号，4为游客，大于4为第三方账号
 */
public class AccountType {

    public static final int COMMON_USER = 1;
    public static final int BIND_PHONE = 2;
    public static final int BIND_EMAIL = 3;
    public static final int GUEST_USER = 4;
    public static final int FACEBOOK_USER = 6;
    public static final int GOOGLE_USER = 7;

    public static boolean isCommonUser(int type) {
        return type == COMMON_USER;
    }

    public static boolean isBindEmail(int type) {
        return type == BIND_EMAIL;
    }

    public static boolean isGuestUser(int type) {
        return type == GUEST_USER;
    }

    /**
     * 账号类型对应的图标drawable名
     */
    public static String getShowTypeIcon(int type) {
        // Types 1 to 3 share one icon, and any code without a case, such as 5, gets an empty name.
        switch (type) {
            case COMMON_USER:
            case BIND_PHONE:
            case BIND_EMAIL:
                return "sdk_img_icon_fennolor";
            case GUEST_USER:
                return "sdk_img_icon_guest";
            case FACEBOOK_USER:
                return "sdk_img_icon_facebook";
            case GOOGLE_USER:
                return "sdk_img_icon_google";
            default:
                return "";
        }
    }
}
