// Stand-in for the Facebook SDK: AccessToken, issued by the LoginManager stand-in.
package com.facebook;

import java.util.Collection;

public final class AccessToken {

    private static AccessToken sCurrent;

    private final String token;
    private final String userId;
    private final Collection<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = sCurrent;
        sCurrent = accessToken;
        // Trackers are told at once, even when the token is unchanged; the Facebook SDK broadcasts
        // only real changes.
        AccessTokenTracker.notifyChanged(old, accessToken);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " permissions:" + permissions + "}";
    }
}
