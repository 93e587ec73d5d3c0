/*
 * Reads the default display's pixel size once, at construction. From it, it derives per-axis scale
 * factors against a 1280x720 design, with the axis order chosen by whichever side is longer.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸：屏幕宽高（像素）及相对设计尺寸（横屏1280x720，竖屏720x1280）的缩放比例
 */
public class SizeUtils {

    public int sysWidth;
    public int sysHeight;
    public float screenWidthScale;
    public float screenHeightScale;

    public SizeUtils(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        sysWidth = metrics.widthPixels;
        sysHeight = metrics.heightPixels;
        // A square screen counts as portrait; a 1920x1080 screen gives 1920/1280 = 1.5 and
        // 1080/720 = 1.5.
        boolean isLandscape = sysWidth > sysHeight;
        screenWidthScale = sysWidth / (isLandscape ? 1280f : 720f);
        screenHeightScale = sysHeight / (isLandscape ? 720f : 1280f);
    }
}
