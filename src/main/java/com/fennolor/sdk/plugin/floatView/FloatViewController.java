/*
 * Puts a draggable floating button into the activity's window and opens a side menu window next to
 * it. Dragging moves the button with the finger, and on release it snaps to the left or right
 * screen edge; a drag of more than 50 px also closes the menu. A tap opens the menu on the left if
 * there is room, otherwise on the right, otherwise it moves the button to the right edge, and a
 * tap while the menu is open closes it. wmParams holds the button's position and is shared by the
 * touch handler, the click handler and the menu placement. wmcParams and childView are non-null
 * only while the menu is shown.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;

import java.lang.reflect.Field;

public class FloatViewController {

    private WindowManager wManager;
    private WindowManager.LayoutParams wmParams; //此wmParams为获取的全局变量，用以保存悬浮窗口的属性
    private WindowManager.LayoutParams wmcParams; //弹出的大悬浮窗口参数，即为子菜单窗口属性

    private LinearLayout containerLayout;
    private int statusBarHeight;
    private float xInView; // 鼠标在按钮中的X坐标
    private float yInView; // 鼠标在按钮中的Y坐标
    private float xInScreen; // 鼠标在屏幕中的X坐标
    private float yInScreen; // 鼠标在屏幕中的Y坐标
    private float xDownInScreen; // 手指按下时在屏幕中的X坐标
    private float yDownInScreen; // 手指按下时在屏幕中的Y坐标
    /**
     * Filled by the click handler before either menu opens; the menu's x position is taken from
     * it.
     */
    private int[] loacation = new int[2]; //获取到的当前 越活动对象在屏幕上的绝对坐标

    private Button circleButton;
    private SpringView childView = null;

    private int screenWidth = 0;
    private int viewLength = 0;

    private Activity contextActivity;

    /**
     * Static, so it is computed once and reused by every later controller.
     */
    private static float screenScale;


    public FloatViewController(Activity context){
        contextActivity = context;
        init();
    }

    private void init(){
        // 获取WindowManager
        wManager = contextActivity.getWindowManager();
        wmParams = new WindowManager.LayoutParams();

        wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角

        circleButton = new Button(contextActivity);

        screenWidth = new SizeUtils(contextActivity).sysWidth;
        // Takes the smaller of the two SizeUtils scales, so sizes derived from it fit both
        // dimensions. Example: scales of 0.8 and 1.2 give 0.8, which makes a 48 px button and a
        // menu length of 204 px.
        if(screenScale==0){
            if(new SizeUtils(contextActivity).screenHeightScale < new SizeUtils(contextActivity).screenWidthScale){
                screenScale = new SizeUtils(contextActivity).screenHeightScale;
            }else{
                screenScale = new SizeUtils(contextActivity).screenWidthScale;
            }
        }
        // The space the menu needs beside the button; the click handler compares the free space on
        // each side against it.
        viewLength = (int)((256f * screenScale));
        circleButton.setBackgroundResource(FennoLorSDK.getResourceId("sdk_buttonpress_float", "drawable"));

        circleButton.setOnTouchListener(new View.OnTouchListener() {
            // 移动时触发事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取相对View的坐标，即以此View左上角为原点
                        xInView = event.getX();
                        yInView = event.getY();
                        xDownInScreen = event.getRawX();
                        // Raw Y is shifted up by the status bar height so that it matches the y
                        // used for wmParams.
                        yDownInScreen = event.getRawY() - getStatusBarHeight();
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() - getStatusBarHeight();
                        LogUtil.LogD("FloatViewController"+xInScreen+"down"+yInScreen);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() - getStatusBarHeight();
                        // Moving more than 50 px from the down point closes the menu, so it does
                        // not stay behind while the button is dragged.
                        if (Math.sqrt(Math.pow(xInScreen - xDownInScreen, 2) + Math.pow(yInScreen - yDownInScreen, 2)) > 50) {
                            //当move时自动隐藏，将big window删除
                            removeBigWindow();
                        }
                        updateViewPosition();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 手指放开屏幕时，图片吸附至边界
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() - getStatusBarHeight();
                        // Snaps to whichever half holds the button's left edge, while y keeps the
                        // finger's offset inside the button.
                        if (wmParams.x > screenWidth/2) {
                            //如果冲到中轴线的右面
                            wmParams.x = screenWidth;
                            wmParams.y = (int) (yInScreen - yInView);
                            wManager.updateViewLayout(circleButton, wmParams);
                        }else {
                            wmParams.x = 0;
                            wmParams.y = (int) (yInScreen - yInView);
                            wManager.updateViewLayout(circleButton, wmParams);
                        }
                        break;
                }
                // Returning false lets the button handle the event as well, so taps still reach
                // the click listener.
                return false;
            }
        });

        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                circleButton.getLocationOnScreen(loacation);   //获取悬浮球在屏幕上的位置
                LogUtil.LogD("FloatViewControllerlocation-x:"+loacation[0] + "--Y:"+loacation[1]);
                // Example with screenWidth 1080, button width 60 and viewLength 256: at x 0,
                // rightSpace is 1080 - 30 = 1050, so the menu opens on the right; at x 900 the
                // left branch is taken because 900 > 256.
                int rightSpace =screenWidth-(wmParams.x+wmParams.width/2);
                if(wmParams.x > viewLength){
                    openLeftBigWindow();
                }else if(rightSpace > viewLength){
                    openRightBigWindow();
                }else{
                    // Neither side has room, so the button moves to the right edge, using fixed 60
                    // px offsets in place of the last touch offsets.
                    xInScreen = screenWidth;
                    xInView = 60;
                    yInView = 60;
                    wmParams.x = (int) xInScreen;
                    wmParams.y = (int) yInScreen;
                    updateViewPosition();
                }
            }
        });

        // The button is a square 60 px scaled by screenScale, set before addView below.
        wmParams.width = wmParams.height = (int) (60*screenScale);

        SizeUtils sizeUtils = new SizeUtils(contextActivity);
        // Seeds the touch state so the click fallback has a y before any touch happens. The button
        // itself starts at the left edge, three fifths of the way down the screen.
        xInScreen = sizeUtils.sysWidth;
        yInScreen = sizeUtils.sysHeight / 2;
        xInView = 60;
        yInView = 60;
        wmParams.x = 0;
        wmParams.y = (sizeUtils.sysHeight*3)/5;

        wManager.addView(circleButton, wmParams);
    }

    /**
     * 更新小悬浮球的位置
     */
    private void updateViewPosition() {
        // Keeps the finger at the same point inside the button: a finger at raw x 300 that touched
        // 20 px into the button puts the window at x 280.
        wmParams.x = (int) (xInScreen - xInView);
        wmParams.y = (int) (yInScreen - yInView);
        wManager.updateViewLayout(circleButton, wmParams);
    }

    /*
    * 打开左边的大悬浮窗口
    * */
    protected void openLeftBigWindow(){
        // A tap while the menu is shown closes it instead, because wmcParams and childView are set
        // only while the menu exists.
        if (wmcParams == null && childView == null) {
            LogUtil.LogE("FloatViewControllercreate window!");
            //创建主悬浮窗
            wManager = contextActivity.getWindowManager();
            wmcParams = new WindowManager.LayoutParams();
            wmcParams.format = PixelFormat.RGBA_8888;
            wmcParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            wmcParams.gravity = Gravity.LEFT | Gravity.TOP;

            // Places the menu so that its right edge lines up with the button's left edge; it
            // shares the button's y.
            wmcParams.x = (loacation[0] - viewLength);
            wmcParams.y = wmParams.y;
            wmcParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmcParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            childView = new SpringView(contextActivity, screenScale, screenWidth, wManager, wmcParams, SpringView.Orientaion.LEFT, this);
            // The menu is wrapped in a LinearLayout, and that container is the view added to the
            // window manager and later removed from it.
            containerLayout = new LinearLayout(contextActivity);
            containerLayout.addView(childView);
            wManager.addView(containerLayout, wmcParams);
        } else {
            removeBigWindow();
        }
    }

    /**
     * 打开右边的大悬浮窗口
     */
    protected void openRightBigWindow() {
        if (wmcParams == null && childView == null) {
            wManager = contextActivity.getWindowManager();
            wmcParams = new WindowManager.LayoutParams();
            wmcParams.format = PixelFormat.RGBA_8888;
            wmcParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            wmcParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Starts just past the button's right edge.
            wmcParams.x = (loacation[0] + wmParams.width);
            wmcParams.y = wmParams.y;
            wmcParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmcParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


            childView = new SpringView(contextActivity, screenScale, screenWidth, wManager, wmcParams, SpringView.Orientaion.RIGHT, this);
            containerLayout = new LinearLayout(contextActivity);
            containerLayout.addView(childView);
            wManager.addView(containerLayout, wmcParams);
        } else {
            removeBigWindow();
        }
    }

    /*
    * 删除大悬浮窗口
    * */

    protected void removeBigWindow() {
        // Clearing wmcParams and childView is what lets the next tap open a new menu.
        if (wManager != null && childView != null && wmcParams != null) {
            wManager.removeView(containerLayout); // 移除子菜单窗口
            wmcParams = null;
            childView = null;
        }
    }

    /**
     * Removes the menu if it is shown, then the button window added in init.
     */
    public void removeAllWindow() {
        removeBigWindow(); // 移除子菜单窗口
        wManager.removeView(circleButton); // 移除顶层悬浮球p
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        //首先检查一下该activity是否具有隐藏statusbar的flag代码
        if ((contextActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)==WindowManager.LayoutParams.FLAG_FULLSCREEN){
            // A fullscreen activity has no status bar, so no offset is applied.
            return 0;
        }
        // Cached after the first successful lookup. If reflection fails, the height stays 0 and
        // the lookup runs again on the next call.
        if (statusBarHeight == 0) {

            try {
                // Reads the platform's internal status bar height resource id by reflection and
                // converts it to pixels.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resourceId = field.getInt(o);
                statusBarHeight = contextActivity.getResources().getDimensionPixelSize(resourceId);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
