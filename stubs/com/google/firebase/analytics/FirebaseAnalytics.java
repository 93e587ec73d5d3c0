// Stand-in for Firebase Analytics: keeps what it is given in static records a test can read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {

    /** Logged events in order: event name and its parameters. */
    public static final List<Map.Entry<String, Bundle>> loggedEvents = new ArrayList<>();
    public static final Map<String, String> userProperties = new LinkedHashMap<>();
    public static String userId;
    public static Bundle defaultEventParameters;
    public static boolean collectionEnabled = true;

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        // A null value stays in the map as a null entry, while Firebase removes the property for
        // null.
        userProperties.put(name, value);
    }

    public void setDefaultEventParameters(Bundle parameters) {
        defaultEventParameters = parameters;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            loggedEvents.add(new AbstractMap.SimpleEntry<>(name, params));
        }
    }
}
