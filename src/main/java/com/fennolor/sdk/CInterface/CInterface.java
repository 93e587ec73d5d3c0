/*
 * Holds one static Activity slot, null until something assigns it.
 */
package com.fennolor.sdk.CInterface;

import android.app.Activity;

/**
 * 引擎侧接口，mActivity为引擎设置的游戏Activity
 */
public class CInterface {

    public static Activity mActivity = null;
}
