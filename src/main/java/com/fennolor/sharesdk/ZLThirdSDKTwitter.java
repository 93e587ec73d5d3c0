/*
 * Adapts Twitter login to the shared ZLThirdSDKBase interface. init configures the Twitter SDK
 * with the given key pair and reports the outcome through the init callback. login creates one
 * TwitterAuthClient shared by all instances, starts authorization, and passes the token and secret
 * to the stored login callback. The host activity must forward its results to onActivityResult so
 * the client can finish authorization. share does nothing, and logout only reports success.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLThirdSDKTwitter extends ZLThirdSDKBase {

    private final static String TAG = ZLThirdSDKTwitter.class.getSimpleName();

    /**
     * Static, so every instance uses one client, created on the first login; until then
     * onActivityResult forwards nothing.
     */
    private static TwitterAuthClient twitterClient;
    /**
     * Replaced on every login, and read by the authorize callbacks only when they fire. If a
     * second login starts before the first completes, both results go to the newer callback.
     */
    private ZLThirdSDKLoginCallback mLoginCallBack;

    @Override
    public void init(Activity activity, String appId, String appKey, ZLThirdSDKInitCallBack callback) {
        super.init(activity, appId, appKey, callback);
        if (appId != null && appKey != null) {
            // The SDK is set up only when both strings are non-null; they go into
            // TwitterAuthConfig as consumer key and secret. The success callback at the end runs
            // either way, unless the set-up failed.
            Twitter.initialize(new TwitterConfig.Builder(activity).logger(new DefaultLogger(Log.VERBOSE))
                    .twitterAuthConfig(new TwitterAuthConfig(appId, appKey)).debug(false).build());
            // TwitterCore.getInstance throws IllegalStateException when the SDK is not
            // initialized. Catching it turns a failed set-up into onFailed with a JSON body
            // holding the message under "exception".
            try {
                TwitterCore.getInstance();

            } catch (IllegalStateException e) {
                Twitter.getLogger().e("Twitter", e.getMessage());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("exception", e.getMessage());
                    callback.onFailed(jsonObject.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callback.onFailed(e1.getMessage());
                }
                // Returning here keeps the callback from also receiving onSuccess after onFailed.
                return;
            }
            Log.e(TAG, "twitter 初始化完毕");
        }
        callback.onSuccess("init success");
    }

    @Override
    public void share(final Activity activity, ZLThirdSDKShareInfo shareinfo,
                      final ZLThirdSDKShareCallback callback) {
    }

    @Override
    public void logout(Activity activity, final ZLThirdSDKLogoutCallback callback) {
        callback.onSuccess("logout success");
    }

    @Override
    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
        mLoginCallBack = callback;

        try {
            // The class lock guards creation of the shared client on the first login.
            if (twitterClient == null) {
                synchronized (ZLThirdSDKTwitter.class) {
                    if (twitterClient == null) {
                        twitterClient = new TwitterAuthClient();
                    }
                }
            }
            // The Twitter login runs in another activity, and its result reaches this callback
            // once onActivityResult below forwards it.
            twitterClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterAuthToken token = result.data.getAuthToken();
                    String twtToken = token.token;
                    String twtSecret = token.secret;
                    // Token and secret fill the first two arguments, and user id and extra info go
                    // as empty strings.
                    mLoginCallBack.onSuccess(twtToken, twtSecret, "", "");
                }

                @Override
                public void failure(TwitterException exception) {
                    mLoginCallBack.onFailed(exception.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mLoginCallBack.onFailed(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (twitterClient != null) {
            // Only results with the client's own request code are forwarded, so results meant for
            // other handlers sharing this hook pass untouched.
            if (requestCode == twitterClient.getRequestCode()) {
                twitterClient.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public int getType() {
        return 1014;
    }


}
