/*
 * Builds a confirm dialog in code: a vertical LinearLayout with a message TextView and two buttons
 * labelled from SDK string resources. Each button only forwards its click to the listener set
 * through the matching setter. With no listeners a click does nothing, and the dialog never
 * dismisses itself, so callers close it from their own listener.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;

/**
 * 确认框：提示内容，确定和取消按钮，由调用者决定点击后的处理（包括关闭）
 */
public class ZLSDKDialog extends Dialog {

    private TextView mContentView;
    private OnYesClickListener mYesListener;
    private OnNoClickListener mNoListener;

    public ZLSDKDialog(Activity context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels with the display density, for example 48px at density 3.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        mContentView = new TextView(context);
        layout.addView(mContentView);

        Button yesBtn = new Button(context);
        yesBtn.setText(FennoLorSDK.getResourceString("plugin_tip_sure"));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so it can be set or replaced after
                // construction or even after show.
                if (mYesListener != null) {
                    mYesListener.onYesClick();
                }
            }
        });
        layout.addView(yesBtn);

        Button noBtn = new Button(context);
        noBtn.setText(FennoLorSDK.getResourceString("plugin_tip_cancel"));
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNoListener != null) {
                    mNoListener.onNoClick();
                }
            }
        });
        layout.addView(noBtn);
        setContentView(layout);
    }

    /**
     * Writes the same TextView that was added to the layout, so the text can change before or
     * after the dialog is shown.
     */
    public void setContent(String content) {
        mContentView.setText(content);
    }

    public void setOnYesClickListener(OnYesClickListener listener) {
        mYesListener = listener;
    }

    public void setOnNoClickListener(OnNoClickListener listener) {
        mNoListener = listener;
    }

    public interface OnYesClickListener {
        void onYesClick();
    }

    public interface OnNoClickListener {
        void onNoClick();
    }
}
