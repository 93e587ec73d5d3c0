/*
 * Writes Android log lines under one fixed tag, only while ZLConfigUtil.isShowLog() is true. Each
 * message is prefixed with the stack frame of the code that called a LogUtil method.
 */
package com.fennolor.sdk.util;

import android.util.Log;

/**
 * 自定义打印输出信息
 */
public class LogUtil {

    private static final String TAG = "FennolorSDK";
        
    public static void LogE(String msg){    	
    	    if (ZLConfigUtil.isShowLog()) {//判断是否打印
    		try {
    			// Lines look like "caller frame----:message".
    			Log.e(TAG, getCallStackInfo() + "----:" + msg);    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    public static void LogD(String msg){
    	    if (ZLConfigUtil.isShowLog()) {//判断是否打印
    		try {
    			Log.d(TAG, getCallStackInfo() + "----:" + msg);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    public static void LogI(String msg){
        if (ZLConfigUtil.isShowLog()) {//判断是否打印
	    try {
		Log.i(TAG, getCallStackInfo() + "----:" + msg);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
    
    /**
     * The message goes through LogE(msg), but the exception's stack trace goes to standard error,
     * not to the Android log.
     */
    public static void LogE(String msg,Exception e){    	
		if (ZLConfigUtil.isShowLog()) {//判断是否打印
		try {
			LogE(msg);
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    	}
    }
    
    // 返回调用LogUtil日志方法的那一帧调用栈信息
    private static String getCallStackInfo(){    	
    	boolean bShowCall = false;
		// Frames are scanned until one from a LogUtil.Log method appears, and the next
		// non-matching frame is returned. A nested call, as from the two-argument LogE, still
		// reports the outside caller. "" means no match.
		for (StackTraceElement ele : Thread.currentThread().getStackTrace()) {
			final String callStackInfo = ele.getClassName() + "."
					+ ele.getMethodName();
			if (callStackInfo.contains("com.fennolor.sdk.util.LogUtil.Log")) {
				bShowCall = true;
			} else if (bShowCall) {
				return ele.toString();
			}
		}
		return "";
    }
}
