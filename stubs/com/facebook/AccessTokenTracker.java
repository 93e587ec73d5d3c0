// Stand-in for the Facebook SDK: AccessTokenTracker, told of every change of the current token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> sTracking = new ArrayList<AccessTokenTracker>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    /**
     * Trackers here listen only after this call, whereas the SDK's tracker starts tracking in its
     * constructor.
     */
    public void startTracking() {
        if (!sTracking.contains(this)) {
            sTracking.add(this);
        }
    }

    public void stopTracking() {
        sTracking.remove(this);
    }

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(sTracking)) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
