/*
 * Groups string helpers: a Hashtable built from alternating key and value arguments, null-to-empty
 * defaults, and regex checks for email, phone and number text. It also provides key listeners that
 * limit which characters an input field accepts. Every check returns false for null or empty input
 * before its regex runs.
 */
package com.fennolor.sdk.util;

import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;

import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Six to fifteen digits with an optional leading plus and no spaces or dashes; +123456789
     * passes and 12345 fails.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9]{6,15}$");
    /**
     * Digits with an optional single fractional part; 12 and 3.5 pass, while .5, 5. and -1 fail.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");

    private static final String EMAIL_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@._-+";
    private static final String CAPTCHA_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String PASSWORD_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*()_+-=[]{};:,.?/~";

    /**
     * 把key,value,key,value...转为Hashtable，null值转为""
     */
    public static Hashtable<String, String> ofTable(Object... keyValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        if (keyValues == null) {
            return table;
        }
        // Reads pairs two at a time. A trailing key with no value is dropped, a null key skips its
        // pair, and a repeated key keeps the later value. For example, ofTable("a", 1, "b") gives
        // {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i] == null) {
                continue;
            }
            // Values pass through String.valueOf, so the number 5 is stored as the text 5.
            table.put(String.valueOf(keyValues[i]), keyValues[i + 1] == null ? "" : String.valueOf(keyValues[i + 1]));
        }
        return table;
    }

    /**
     * null转为""
     */
    public static String formatString(String data) {
        return data == null ? "" : data;
    }

    /**
     * null或""时返回defaultStr
     */
    public static String formatString(String data, String defaultStr) {
        return isEmpty(data) ? defaultStr : data;
    }

    public static boolean isEmpty(String data) {
        return data == null || data.length() == 0;
    }

    public static boolean isEmailAddr(String data) {
        return !isEmpty(data) && EMAIL_PATTERN.matcher(data).matches();
    }

    public static boolean isPhoneNumber(String data) {
        return !isEmpty(data) && PHONE_PATTERN.matcher(data).matches();
    }

    /**
     * 是否为数字（可带小数）
     */
    public static boolean isNumberic(String data) {
        return !isEmpty(data) && NUMBER_PATTERN.matcher(data).matches();
    }

    public static KeyListener createEmailKeyFilter() {
        return createKeyFilter(EMAIL_CHARS, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public static KeyListener createCaptchaKeyFilter() {
        return createKeyFilter(CAPTCHA_CHARS, InputType.TYPE_CLASS_TEXT);
    }

    public static KeyListener createPasswordKeyFilter() {
        return createKeyFilter(PASSWORD_CHARS, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private static KeyListener createKeyFilter(final String acceptedChars, final int inputType) {
        // NumberKeyListener drops typed characters outside the accepted set, and the reported
        // inputType tells the input method which keyboard to show.
        return new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return acceptedChars.toCharArray();
            }

            @Override
            public int getInputType() {
                return inputType;
            }
        };
    }
}
