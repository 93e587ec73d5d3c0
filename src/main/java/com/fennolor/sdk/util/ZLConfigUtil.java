/*
 * Reports whether SDK logging is on by reading the flag kept by the core LogUtil.
 */
package com.fennolor.sdk.util;

/**
 * SDK配置：日志开关跟随框架日志（com.fennolor.sdk.core.util.LogUtil.setLOG）
 */
public class ZLConfigUtil {

    public static boolean isShowLog() {
        return com.fennolor.sdk.core.util.LogUtil.isLOG();
    }
}
