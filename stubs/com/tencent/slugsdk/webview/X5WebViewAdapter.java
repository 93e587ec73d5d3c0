// Stand-in for Tencent's X5 in-game community web view: opens nothing; keeps the last config and page asked for.
package com.tencent.slugsdk.webview;

import android.app.Activity;

public class X5WebViewAdapter {

    public static String configUrl;
    public static String openedUrl;
    public static String jumpActivityClassName;

    public static void initIngameCommunityCache(Activity activity, String url) {
        configUrl = url;
    }

    public static void openIngameCommunityByUrl(Activity activity, String url, int type, String qqAppId, String wxAppId,
                                                String jumpActivity, boolean flag, String webviewBackground) {
        openedUrl = url;
        jumpActivityClassName = jumpActivity;
    }
}
