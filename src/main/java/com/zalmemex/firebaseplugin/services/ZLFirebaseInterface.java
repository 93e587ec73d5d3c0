package com.zalmemex.firebaseplugin.services;

import java.util.Map;

/**
 * Callbacks of the push service ZLFirebase.
 */
public interface ZLFirebaseInterface {

    //推送 token 刷新
    interface TokenRefresh {
        void onTokenRefresh(String token);
    }

    //收到推送消息，params 为消息自带的键值对
    interface Notification {
        void onNotification(Map<String, String> params);
    }
}
