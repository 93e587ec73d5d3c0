package com.fennolor.sdk.core.util;

import android.content.Context;

/**
 * Both methods show nothing unless LogUtil.isLOG() returns true.
 */
public class Toast {
	/***
	 * log开启，调用Toast.makeText
	 * @param context
	 * @param text
	 */
	public static void makeToast(Context context, String text) {
		if (LogUtil.isLOG()) {
			android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG).show();
		}
	}

	/***
	 * log开启，调用Toast.makeText
	 * @param context
	 * @param text
	 * @param duration
	 */
	public static void makeToast(Context context, String text, int duration) {
		if (LogUtil.isLOG()) {
			android.widget.Toast.makeText(context, text, duration).show();
		}
	}
}
