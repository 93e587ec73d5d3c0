/*
 * Schedules repeating callbacks on the main thread through one shared Handler. onStartTimer fires
 * at once. After that, onPerTimeChange fires every interval until the counted time reaches total,
 * when onStopTimer fires instead and the chain ends.
 */
package com.fennolor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.fennolor.sdk.http.ZLTimeCallbackListener;

/**
 * 计时器：开始时回调onStartTimer，每interval秒回调onPerTimeChange，total秒后回调onStopTimer
 */
public class TimerUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void startTimer(final float interval, final float total, final ZLTimeCallbackListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStartTimer();
        final long intervalMs = (long) (interval * 1000);
        final long totalMs = (long) (total * 1000);
        // With interval 1 and total 3, the ticks at 1s and 2s call onPerTimeChange and the tick at
        // 3s calls onStopTimer.
        handler.postDelayed(new Runnable() {
            // Elapsed time is counted as ticks times intervalMs, not measured from a clock.
            private long elapsed = 0;

            @Override
            public void run() {
                elapsed += intervalMs;
                if (elapsed >= totalMs) {
                    listener.onStopTimer();
                    return;
                }
                listener.onPerTimeChange();
                handler.postDelayed(this, intervalMs);
            }
        }, intervalMs);
    }
}
