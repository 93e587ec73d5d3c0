/*
 * Infers soft keyboard visibility from each layout pass of the Activity's decor view. The global
 * layout listener is attached in the constructor and is never removed.
 */
package com.fennolor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出和收起：窗口可见区域底部被遮住超过根视图四分之一时视为软键盘弹出
 */
public class SoftKeyboardObserver {
    private final View rootView;
    private OnSoftKeyboardChangeListener listener;
    /**
     * Last detected state. It starts as hidden, so a keyboard that is already open at the first
     * pass counts as a change.
     */
    private boolean isShow = false;

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow(int softKeyboardHeight);
    }

    public SoftKeyboardObserver(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleRect = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleRect);
                int rootHeight = rootView.getHeight();
                int keyboardHeight = rootHeight - visibleRect.bottom;
                // E.g. a root height of 2000 and a visible bottom of 1200 give 800, which is above
                // 2000/4 = 500, so the keyboard counts as shown. A root of height 0, not yet laid
                // out, is never shown.
                boolean show = rootHeight > 0 && keyboardHeight > rootHeight / 4;
                // 状态变化时才通知
                if (show == isShow) {
                    return;
                }
                // Updated even when no listener is set, so changes that happen before setListener
                // are not replayed.
                isShow = show;
                if (listener == null) {
                    return;
                }
                if (show) {
                    listener.onSoftKeyboardShow(keyboardHeight);
                } else {
                    listener.onSoftKeyboardHide();
                }
            }
        });
    }

    public void setListener(OnSoftKeyboardChangeListener listener) {
        this.listener = listener;
    }
}
