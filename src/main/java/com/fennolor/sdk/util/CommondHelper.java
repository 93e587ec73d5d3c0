/*
 * Runs shell commands as a separate process and uses this to change a file's permissions; empty
 * input and launch failures are only logged.
 */
package com.fennolor.sdk.util;

import java.io.IOException;

public class CommondHelper {
    private final static String TAG = CommondHelper.class.getSimpleName();

    private static void execCommond(String[] cmd) {
        if (cmd == null || cmd.length == 0) {
            LogUtil.LogE(TAG + "execCommond param is empty !");
            return;
        }
        try {
            // Starts the process and returns at once, without waiting for it to finish or reading
            // its output or exit code.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "execCommond IOException", e);
        }
    }

    /** 执行chmod命令
     * @param permission 权限标记
     * @param path 路径
     */
    public static void chmod(String permission, String path){
        // Nothing is run unless both the permission and the path are non-empty.
        if (StringUtil.isEmpty(permission) || StringUtil.isEmpty(path)) {
            LogUtil.LogE(TAG + "chmod permission or path  is empty !");
            return;
        }
        // An argument list, so a path containing spaces stays one argument.
        String[] chmod = {"chmod", permission, path};
        execCommond(chmod);
    }
}
