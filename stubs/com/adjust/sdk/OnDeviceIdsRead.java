// Stand-in for the Adjust SDK (v4): the callback of getGoogleAdId.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
