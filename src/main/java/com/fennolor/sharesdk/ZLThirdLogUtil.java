/*
 * Logs third-party SDK messages under one tag, but only while the static debug flag is on; the
 * flag starts off.
 */
package com.fennolor.sharesdk;

import android.util.Log;

/**
 * 第三方SDK日志，setIsDebug(true)后才打印
 */
public class ZLThirdLogUtil {

    private static final String TAG = "ZLThirdSDK";
    private static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void logD(String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logI(String msg) {
        if (isDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logE(String msg) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
