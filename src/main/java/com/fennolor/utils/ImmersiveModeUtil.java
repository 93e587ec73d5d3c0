/*
 * Keeps an activity in sticky immersive mode with the navigation and status bars hidden, but only
 * on KitKat or later devices that have an on-screen navigation bar. start installs listeners and
 * applies the flags, and onResume does the same after a 1000 ms delay. The listeners apply the
 * flags again when the system bars change visibility or the soft keyboard appears, provided the
 * window has focus. setMode only adds flags, keeps any already set, and writes them back only when
 * something changed.
 */
package com.fennolor.utils;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.View;

public class ImmersiveModeUtil {
    /**
     * 判断是否可以隐藏导航栏
     * <p>
     * 判断设备是否有虚拟按键
     *
     * @return 是否可以隐藏
     */
    private static boolean canSet(Activity activity) {
        // Because of short-circuit evaluation, hasNavigationBar and its getRealSize call never run
        // below KitKat.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasNavigationBar(activity);
    }

    /**
     * 判断是否包含虚拟navigationBar
     */
    private static boolean hasNavigationBar(Activity activity) {
        // Compares the longer side of the physical screen with the longer side of the app's usable
        // area, so the check works in either orientation; for example real 1080x2340 gives 2340
        // and usable 1080x2214 gives 2214, so a bar is assumed.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int realHeight;
        Point realHeightPoint = new Point();
        display.getRealSize(realHeightPoint);
        realHeight = realHeightPoint.x >= realHeightPoint.y ? realHeightPoint.x : realHeightPoint.y;

        int displayHeight;
        Point displayPoint = new Point();
        display.getSize(displayPoint);
        displayHeight = displayPoint.x >= displayPoint.y ? displayPoint.x : displayPoint.y;
        // 存在 NavigationBar
        return realHeight > displayHeight && displayHeight != 0 && realHeight != 0;
    }

    /**
     * 屏幕获焦后恢复虚拟导航隐藏，在Activity的
     * <p>
     * {@link Activity#onResume()}中调用本方法
     */
    public static void onResume(final Activity activity) {
        if (activity != null) {
            // Handler() binds to the calling thread's Looper, so onResume must be called from a
            // thread that has one, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUiVisibleListener(activity);
                    setMode(activity);
                }
            }, 1000);
        }
    }


    /**
     * 设置为沉浸模式
     */
    static void setMode(Activity activity) {
        // 判断是否可以隐藏
        if (!canSet(activity)) {
            return;
        }
        // 当前SystemUi状态
        int currentOption = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Flags are added to a copy so that the final comparison with currentOption shows whether
        // anything was added.
        int uiOption = currentOption;
        // 隐藏导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && (uiOption & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            // XOR runs only when the bit is clear, so here and in the checks below it sets the
            // flag and never clears one that is already present.
            uiOption ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (uiOption & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            uiOption ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // 防止系统栏隐藏时内容区域大小发生变化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (uiOption & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == 0) {
            uiOption ^= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        //防止navigationBar将内容区域顶起
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (uiOption & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) == 0) {
            uiOption ^= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // 防止状态栏将内容区域顶起
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (uiOption & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0) {
            uiOption ^= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (uiOption & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0) {
            uiOption ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // 当前SystemUi状态无改变时不再设置
        if (uiOption != currentOption) {
            // A visibility callback that arrives after the flags are already in place also ends
            // here without another write.
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOption);
        }
    }


    /**
     * 设置NavigationBar获焦状态变化的监听
     */
    private static void setUiVisibleListener(final Activity activity) {
        // Replaces any visibility listener already on the decor view; the focus check leaves the
        // bars alone while the window is not focused.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // 触摸屏幕后NavigationBar显示，activity获焦，恢复隐藏
                        if (activity != null && activity.hasWindowFocus()) {
                            setMode(activity);
                        }
                    }
                });
        // A new observer is created on each call; only onSoftKeyboardShow reacts, applying the
        // mode again when the window has focus, and hiding the keyboard does nothing.
        new SoftKeyboardObserver(activity).setListener(new SoftKeyboardObserver.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyboardHide() {
            }

            @Override
            public void onSoftKeyboardShow(int softKeyboardHeight) {
                if (activity != null && activity.hasWindowFocus()) {
                    setMode(activity);
                }
            }
        });
    }

    /**
     * 开始，设置沉浸模式
     */
    public static void start(Activity activity) {
        // A null activity is ignored; otherwise the listeners are installed before the first
        // setMode call so that later bar changes are caught.
        if (activity != null) {
            setUiVisibleListener(activity);
            setMode(activity);
        }
    }
}
