/*
 * Builds the pop-out menu as a single styled TextView whose sizes are design values multiplied by
 * screenScale. Its text aligns toward the ball's side. A click first closes the controller's big
 * window and then opens the user center.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;

/**
 * 悬浮球弹出的菜单，在悬浮球左边或右边展开，点击进入用户中心
 */
public class SpringView extends TextView {

    public enum Orientaion {
        LEFT, RIGHT
    }

    public SpringView(Activity context, float screenScale, int screenWidth, WindowManager windowManager,
            WindowManager.LayoutParams layoutParams, Orientaion orientaion, final FloatViewController controller) {
        super(context);
        // 菜单宽度与FloatViewController预留的viewLength一致，高度与悬浮球一致
        setWidth((int) (256f * screenScale));
        setHeight((int) (60f * screenScale));
        // A menu opening on the LEFT of the ball aligns its text right, toward the ball, and a
        // RIGHT menu aligns left.
        setGravity((orientaion == Orientaion.LEFT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#CC212121"));
        setTextColor(Color.WHITE);
        // Text size is given in raw pixels, so it follows screenScale alone; at scale 1.5 it is
        // 36px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 24f * screenScale);
        setText(FennoLorSDK.getResourceString("sdk_label_user_center"));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The big window is removed before the user center starts.
                controller.removeBigWindow();
                FennoLorSDK.startUserCenter();
            }
        });
    }
}
