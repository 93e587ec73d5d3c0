// Stand-in for the Adjust SDK (v4): keeps tracked events and its switches in static records a test can read.
package com.adjust.sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {

    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    public static boolean offlineMode = false;
    public static boolean enabled = true;
    public static boolean gdprForgotten = false;

    /** A disabled or forgotten SDK tracks nothing. */
    public static void trackEvent(AdjustEvent event) {
        if (enabled && !gdprForgotten) {
            trackedEvents.add(event);
        }
    }

    public static void setOfflineMode(boolean offline) {
        offlineMode = offline;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void gdprForgetMe(Context context) {
        gdprForgotten = true;
    }

    /** The Adjust device id of this app: the same for the same package. */
    public static String getAdid() {
        String packageName = ActivityThread.currentApplication().getPackageName();
        return UUID.nameUUIDFromBytes(("adid|" + packageName).getBytes()).toString().replace("-", "");
    }

    /** Answers on the main thread with an advertising id made from the device's Android id. */
    public static void getGoogleAdId(Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String googleAdId = UUID.nameUUIDFromBytes(("gaid|" + androidId).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
            }
        });
    }

    public static void onPause() {
    }

    public static void onResume() {
    }
}
