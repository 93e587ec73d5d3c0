// Stand-in for Google Sign-In (play-services-auth): GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in Intent is the sign-in screen's answer: returned as the result data it signs in
 * GoogleSignIn.testUserName; null data means cancelled.
 */
public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
        intent.putExtra("user", GoogleSignIn.testUserName);
        intent.putExtra("server_client_id", options.serverClientId);
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
