/*
 * Runs a single app-wide countdown on one button, held in static fields. Starting a new countdown
 * first stops the old one and restores its button. stopTimer is the only place that re-enables a
 * button and resets the flag.
 */
package com.fennolor.sdk.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 按钮倒计时：计时中按钮不可点，文字为String.format(runningText, 剩余秒数)，结束后恢复为endText
 */
public class ButtonTimerUtil {

    public static boolean timer_running_flag = false;

    private static CountDownTimer timer = null;
    private static Button timerButton = null;
    private static String timerEndText = "";

    public static void startTimer(final Button button, int seconds, final String runningText, final String endText) {
        stopTimer();
        if (button == null) {
            return;
        }
        timerButton = button;
        timerEndText = endText;
        timer_running_flag = true;
        button.setEnabled(false);
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds, so 4001 ms shows as 5 and 1 ms
                // shows as 1.
                button.setText(String.format(runningText, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Finishing goes through stopTimer, so the button and flag are reset exactly as on
                // a manual stop.
                stopTimer();
            }
        };
        timer.start();
    }

    /**
     * 停止倒计时，按钮恢复可点
     */
    public static void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerButton != null) {
            timerButton.setEnabled(true);
            timerButton.setText(timerEndText);
            timerButton = null;
        }
        // Cleared even when nothing was running, so the flag reads false after any stop.
        timer_running_flag = false;
    }
}
