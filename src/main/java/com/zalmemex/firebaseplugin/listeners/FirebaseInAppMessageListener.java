package com.zalmemex.firebaseplugin.listeners;

/**
 * functionCode tells which request answers; result is a JSON object string.
 */
public interface FirebaseInAppMessageListener {
    void onListener(int functionCode, String result);
}
