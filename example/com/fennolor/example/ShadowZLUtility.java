// Engine stand-in: the game engine's side of ZLUtility's native callbacks under Robolectric; records and prints each one.
package com.fennolor.example;

import android.graphics.Bitmap;

import com.fennolor.ZLUtility.ZLUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these bodies in place of ZLUtility's methods of the same signature, so each
 * callback becomes one recorded and printed line built by record.
 */
@Implements(ZLUtility.class)
public class ShadowZLUtility {

    /** Every callback the engine received, in order, written as name(arg,arg,...). */
    public static final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Builds name(a,b,...) with each argument turned to text, so null prints as null; e.g.
     * record("onBattery", 80, 30, 2) gives onBattery(80,30,2), and no arguments give name().
     */
    static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            // The comma goes before every argument except the first, so no trailing comma appears.
            line.append(i == 0 ? "" : ",").append(args[i]);
        }
        String call = line.append(')').toString();
        // The list is synchronized, so callbacks recorded from any thread are kept in the order
        // add was called.
        callbacks.add(call);
        System.out.println("[engine] " + call);
    }

    @Implementation
    protected static void onMicroCommunityReturn(String scheme) {
        record("onMicroCommunityReturn", scheme);
    }

    /**
     * This one is an instance method, unlike the rest, matching a non-static method of ZLUtility.
     */
    @Implementation
    protected void onBattery(int level, int temperature, int state) {
        record("onBattery", level, temperature, state);
    }

    @Implementation
    protected static void onGetPictureData(int state, String uri, Bitmap bmp) {
        // The bitmap is recorded by size only, e.g. a 640 by 480 image prints as 640x480, and a
        // missing one as null.
        record("onGetPictureData", state, uri, bmp == null ? null : bmp.getWidth() + "x" + bmp.getHeight());
    }

    @Implementation
    protected static void onMessageBoxClick(int action, int request) {
        record("onMessageBoxClick", action, request);
    }

    @Implementation
    protected static void onGetImage(int state, String path) {
        record("onGetImage", state, path);
    }

    @Implementation
    protected static void onSaveImageToAlbum(int state, String uri, String displayName) {
        record("onSaveImageToAlbum", state, uri, displayName);
    }

    @Implementation
    protected static void onPermissionResult(int requestCode, String permission, int result) {
        record("onPermissionResult", requestCode, permission, result);
    }

    @Implementation
    protected static void onAsyncActionEnd(String action) {
        record("onAsyncActionEnd", action);
    }

    /**
     * Float arguments print in Java's float form, e.g. 0.5 and 1.0.
     */
    @Implementation
    protected static void onSetScreenBrightness(float oldBrightness, float newBrightness, int cbId) {
        record("onSetScreenBrightness", oldBrightness, newBrightness, cbId);
    }

    @Implementation
    protected static void onScreenShotRaw(String filename) {
        record("onScreenShotRaw", filename);
    }

    @Implementation
    protected static void onGetHostByNameAsync(int httpResult, String domain, String result) {
        record("onGetHostByNameAsync", httpResult, domain, result);
    }

    @Implementation
    protected static void onNetworkAvailable(int netDataType) {
        record("onNetworkAvailable", netDataType);
    }

    /**
     * Callbacks without arguments print as the name with empty parentheses.
     */
    @Implementation
    protected static void onNetworkLost() {
        record("onNetworkLost");
    }

    @Implementation
    protected static void onNetworkUnavailable() {
        record("onNetworkUnavailable");
    }

    @Implementation
    protected static void onNetworkCapabilitiesChanged(int netDataType) {
        record("onNetworkCapabilitiesChanged", netDataType);
    }

    @Implementation
    protected static void onNetworkLosing() {
        record("onNetworkLosing");
    }
}
