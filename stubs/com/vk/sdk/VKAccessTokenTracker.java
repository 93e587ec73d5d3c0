// Stand-in for the VK SDK: VKAccessTokenTracker, told of every change of the current token.
package com.vk.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class VKAccessTokenTracker {

    private static final List<VKAccessTokenTracker> sTracking = new ArrayList<VKAccessTokenTracker>();

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    /**
     * Unlike the VK SDK, this stub has no stopTracking, so a started tracker stays registered.
     */
    public void startTracking() {
        if (!sTracking.contains(this)) {
            sTracking.add(this);
        }
    }

    static void notifyChanged(VKAccessToken oldToken, VKAccessToken newToken) {
        for (VKAccessTokenTracker tracker : new ArrayList<VKAccessTokenTracker>(sTracking)) {
            tracker.onVKAccessTokenChanged(oldToken, newToken);
        }
    }
}
