package com.zalmemex.firebaseplugin.listeners;

/**
 * functionCode tells which request answers; result is a JSON object string.
 */
public interface FirebaseRemoteListener {
    void onListener(int functionCode, String result);
}
