/*
 * Hands the starting intent's data string, null when the intent has no data, to
 * ZLUtility.onMicroCommunityReturn, then finishes within onCreate.
 */
package com.fennolor.ZLUtility;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * 游戏内社区返回：X5 页面带着返回链接启动本页，链接交给引擎后关闭，游戏回到前台
 */
public class X5WebViewJumpActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String scheme = getIntent().getDataString();
        Log.i("zlutility", "X5WebViewJumpActivity scheme=" + scheme);
        ZLUtility.onMicroCommunityReturn(scheme);
        finish();
    }
}
