/*
 * Receives push service callbacks and hands new tokens and the data pairs of received messages to
 * listeners that the game registers beforehand. The activity and listeners are held in static
 * fields because the system creates the service instance, not the game. Each callback runs through
 * runOnGameThread. That puts it on the set activity's UI thread, or on the service's own calling
 * thread when no activity has been set. If no listener is set, the callback is only logged.
 */
package com.zalmemex.firebaseplugin.services;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase push service: hands new tokens and received messages to the listeners set by the game,
 * on the game Activity's UI thread once an Activity is set.
 */
public class ZLFirebase extends FirebaseMessagingService {

    private static final String TAG = "ZLFirebase";

    private static Activity mActivity;

    private static ZLFirebaseInterface.TokenRefresh mTokenRefreshListener;

    private static ZLFirebaseInterface.Notification mNotificationListener;

    public static void setActivity(Activity activity){
        mActivity = activity;
    }

    public static void setFirebaseTokenRefreshListener(ZLFirebaseInterface.TokenRefresh tokenRefreshListener){
        mTokenRefreshListener = tokenRefreshListener;
    }

    public static void setFirebaseNotificationListener(ZLFirebaseInterface.Notification notificationListener){
        mNotificationListener = notificationListener;
    }

    @Override
    public void onNewToken(final String token) {
        if(mTokenRefreshListener == null){
            Log.e(TAG, "onNewToken no TokenRefresh listener");
            return;
        }
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                mTokenRefreshListener.onTokenRefresh(token);
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(mNotificationListener == null){
            Log.e(TAG, "onMessageReceived no Notification listener");
            return;
        }
        //消息自带的键值对
        final Map<String, String> params = new HashMap<String, String>(remoteMessage.getData());
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                mNotificationListener.onNotification(params);
            }
        });
    }

    private static void runOnGameThread(Runnable runnable){
        // mActivity is read when the callback arrives, so an activity set later only affects later
        // callbacks.
        if(mActivity != null){
            mActivity.runOnUiThread(runnable);
        }else {
            runnable.run();
        }
    }
}
