// Stand-in for the Facebook SDK: FacebookSdk, set up locally with no Facebook servers.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public interface InitializeCallback {
        void onInitialized();
    }

    private static String sApplicationId;
    private static boolean sDebugEnabled = false;
    private static boolean sAutoLogAppEvents = true;

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    /**
     * Unlike the SDK, nothing is read from the app manifest, so the application id stays unset
     * unless setApplicationId was called.
     */
    public static void sdkInitialize(Context context, InitializeCallback callback) {
        // Nothing to load: the SDK is ready at once.
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return sDebugEnabled;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        sAutoLogAppEvents = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return sAutoLogAppEvents;
    }
}
