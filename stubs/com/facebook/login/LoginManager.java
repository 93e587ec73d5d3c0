// Stand-in for the Facebook SDK: LoginManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * Login starts a sign-in screen for a result. The Intent it starts is the screen's answer: returned as the
 * result data with RESULT_OK it signs in testUserName, with RESULT_CANCELED it cancels.
 */
public class LoginManager {

    private static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    static final int REQUEST_CODE = 64206;

    /** The Facebook user who signs in on the sign-in screen; tests may change it. */
    public static String testUserName = "fb_tester";

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return true;
                }
                String user = data == null ? null : data.getStringExtra("user");
                if (resultCode != Activity.RESULT_OK || user == null) {
                    callback.onError(new FacebookException("login failed"));
                    return true;
                }
                // User ids are scoped to the app; the token is tied to the user and the granted permissions.
                ArrayList<String> permissions = data.getStringArrayListExtra("permissions");
                String userId = Long.toString(digest(data.getStringExtra("app_id") + "/" + user));
                AccessToken token = new AccessToken("EAA" + Long.toHexString(digest(userId + permissions)), userId, permissions);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("app_id", FacebookSdk.getApplicationId());
        intent.putExtra("user", testUserName);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static long digest(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
    }
}
