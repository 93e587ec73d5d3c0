// Stand-in for the VK SDK: VKSdk.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Login starts a sign-in screen for a result. The Intent it starts is the screen's answer: returned as the
 * result data with RESULT_OK it signs in testUserName, with RESULT_CANCELED it cancels.
 */
public class VKSdk {

    /** The VK user who signs in on the sign-in screen; tests may change it. */
    public static String testUserName = "vk_tester";

    private static final int REQUEST_CODE = 61992;
    private static VKAccessToken sToken;

    public static void initialize(Context context) {
        // Nothing to set up: no VK app id is read.
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent("com.vk.sdk.LOGIN");
        intent.putExtra("user", testUserName);
        intent.putExtra("app", activity.getPackageName() + Arrays.toString(scope));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void logout() {
        setToken(null);
    }

    public static boolean isLoggedIn() {
        return sToken != null;
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String user = data == null ? null : data.getStringExtra("user");
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onError(new VKError("login cancelled"));
        } else if (resultCode != Activity.RESULT_OK || user == null) {
            callback.onError(new VKError("login failed"));
        } else {
            // The token is issued to the user for this app and scope.
            String userId = Long.toString(digest(user));
            VKAccessToken token = new VKAccessToken(Long.toHexString(digest(userId + "/" + data.getStringExtra("app"))), userId);
            setToken(token);
            callback.onResult(token);
        }
        return true;
    }

    private static void setToken(VKAccessToken token) {
        VKAccessToken old = sToken;
        sToken = token;
        VKAccessTokenTracker.notifyChanged(old, token);
    }

    private static long digest(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
    }
}
