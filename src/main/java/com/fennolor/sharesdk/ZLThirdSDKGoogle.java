/*
 * Wraps Google Sign-In as the platform 1005 SDK. init builds a sign-in client that requests email
 * and an ID token, and login, logout and revokeAccess use that client. login saves its callback
 * and starts the sign-in activity with request code 9001. The host must forward onActivityResult,
 * which matches that code and resolves the account in handleSignInResult. Logout and revokeAccess
 * complete asynchronously through task listeners bound to the activity.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class ZLThirdSDKGoogle extends ZLThirdSDKBase
{
    private static final String TAG = ZLThirdSDKGoogle.class.getSimpleName();
    /**
     * Request code matched in onActivityResult; results with other codes are not handled here.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Holds the latest login callback until the sign-in activity returns. Each login call replaces
     * it.
     */
    private ZLThirdSDKLoginCallback mLoginCallBack = null;

    @Override
    public int getType() {
        // Google 平台
        return 1005;
    }

    @Override
    public void init(Activity activity, String appId, String appKey, ZLThirdSDKInitCallBack callback) {
        super.init(activity, appId, appKey, callback);

        // appId is passed as the server client ID for the ID token, which login returns as the
        // second callback value.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestIdToken(appId).build();
        // login, logout and revokeAccess all use this client, so init must run before them.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        // Success is reported at once, since building the client waits on no result.
        callback.onSuccess("init success, requestIdToken mode");
    }

    /**
     * Reads a string from the app's manifest meta-data. It returns defaultValue when the bundle or
     * the key is missing, or when the package lookup fails.
     */
    private static String getMetaDataStringApplication(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle != null && bundle.containsKey(key)) {
                return bundle.getString(key);
            }
            else {
                return defaultValue;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    @Override
    public void login(Activity activity, ZLThirdSDKLoginCallback callback)
    {
        super.login(activity, callback);
        ZLThirdLogUtil.logD(TAG+"login google");

        // With no activity, no intent is launched and the callback is neither stored nor called.
        if (activity == null) {
            return;
        }

        mLoginCallBack = callback;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout(Activity activity, ZLThirdSDKLogoutCallback _callback) {
        super.logout(activity, _callback);
        ZLThirdLogUtil.logD(TAG+"logout google");

        if (activity == null) {
            return;
        }
        
        // Success is reported when the task completes, whatever its outcome, since only onComplete
        // is listened to.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        _callback.onSuccess("logout succeed!");
                    }
                });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

        if (activity == null) {
            return;
        }

        // The intent data is parsed only for the sign-in request code.
        if (requestCode == RC_SIGN_IN) {
            ZLThirdLogUtil.logD(TAG+"result Code:"+resultCode);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void customAction(Activity activity, String functionName, Map<String, String> params,
                             final ZLThirdSDKCustomActionCallback _callback) {
        if (functionName.equals("revokeAccess")) {
            mGoogleSignInClient.revokeAccess()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Map<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("functionName", "onRevokeAccess");
                            // The callback gets only functionName onRevokeAccess, whatever the
                            // revoke task's outcome.
                            _callback.onCustomActionCallback(paramsMap);
                        }
                    });
        } else {
            // Any other name goes to the base implementation.
            super.customAction(activity, functionName, params, _callback);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle saveInstanceState) {
        super.onCreate(activity, saveInstanceState);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outBundle) {
        super.onSaveInstanceState(activity, outBundle);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        ZLThirdLogUtil.logD(TAG+"handleSignInResult:" + completedTask.isSuccessful());
        try {
            // getResult throws ApiException for a failed sign-in, which moves control to the catch
            // branch.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            ZLThirdLogUtil.logD(TAG+"handleSignInResult:" + account.toString());
            if (mLoginCallBack != null) {
                // Reports the account id and the ID token requested in init; the last two values
                // are null.
                mLoginCallBack.onSuccess(account.getId(),account.getIdToken(),null,null);
            }
            ZLThirdLogUtil.logD(TAG+"handleSignInResult:" +account.getId());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            ZLThirdLogUtil.logD(TAG+"handleSignInResult: errorCode "+ e.getStatusCode()+" errorMessage "+e.getMessage());
            if (mLoginCallBack != null) {
                // An empty exception message falls back to "login failed".
                if (!TextUtils.isEmpty(e.getMessage())) {
                    mLoginCallBack.onFailed(e.getMessage());
                }
                else {
                    mLoginCallBack.onFailed("login failed");
                }
            }
        }
    }
}
