/*
 * Wraps android.util.Log behind one static switch, off by default, that i, d and e check on each
 * call; String.valueOf turns a null message into the text null.
 */
package com.fennolor.sdk.core.util;

import android.util.Log;

/**
 * 框架日志，setLOG(true)后才打印
 */
public class LogUtil {

	private static boolean LOG = false;

	public static void setLOG(boolean isLog) {
		LOG = isLog;
	}

	public static boolean isLOG() {
		return LOG;
	}

	public static void i(String tag, String msg) {
		if (LOG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (LOG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (LOG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
