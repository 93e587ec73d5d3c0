// Stand-in for Twitter Kit: TwitterAuthClient.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Authorizing starts a screen for a result. The Intent it starts is the screen's answer: returned as the
 * result data with RESULT_OK it authorizes testUserName, with RESULT_CANCELED it cancels.
 */
public class TwitterAuthClient {

    /** The Twitter user who authorizes on the screen; tests may change it. */
    public static String testUserName = "tw_tester";

    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        authConfig = TwitterCore.getInstance().getAuthConfig();
    }

    public int getRequestCode() {
        return 140;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        Intent intent = new Intent("com.twitter.sdk.android.core.identity.AUTHORIZE");
        intent.putExtra("user", testUserName);
        activity.startActivityForResult(intent, getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode() || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        String user = data == null ? null : data.getStringExtra("user");
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("authorization cancelled"));
        } else if (resultCode != Activity.RESULT_OK || user == null) {
            callback.failure(new TwitterException("authorization failed"));
        } else {
            // The user's token is issued for this app's consumer key, its secret for the consumer secret.
            String userId = Long.toString(digest(user));
            String token = userId + "-" + Long.toHexString(digest(authConfig.getConsumerKey() + "/" + userId));
            String secret = Long.toHexString(digest(authConfig.getConsumerSecret() + "/" + token));
            callback.success(new Result<TwitterSession>(new TwitterSession(new TwitterAuthToken(token, secret))));
        }
    }

    private static long digest(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
    }
}
