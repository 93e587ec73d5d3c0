// Stand-in for Google Sign-In (play-services-auth): GoogleSignIn, reads the account from the sign-in result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignIn {

    /** The Google user who signs in on the sign-in screen; tests may change it. */
    public static String testUserName = "gp_tester";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String user = data == null ? null : data.getStringExtra("user");
        if (user == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "sign-in cancelled")));
        }
        // The account id belongs to the user; the ID token is issued for the server client id.
        String id = Long.toString(digest(user));
        String idToken = "gid." + Long.toHexString(digest(id + "/" + data.getStringExtra("server_client_id")));
        return Tasks.forResult(new GoogleSignInAccount(id, idToken));
    }

    private static long digest(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
    }
}
