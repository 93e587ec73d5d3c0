// Stand-in for Firebase In-App Messaging: shows no campaigns; keeps its listeners and triggers for a test to read.
package com.google.firebase.inappmessaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInAppMessaging {

    /** The registered click listeners; a test clicks a message by calling them. */
    public static final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();
    public static final List<String> triggeredEvents = new ArrayList<>();
    public static boolean messagesSuppressed = false;
    public static boolean automaticDataCollectionEnabled = true;

    private static FirebaseInAppMessaging instance;

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseInAppMessaging();
        }
        return instance;
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void triggerEvent(String eventName) {
        triggeredEvents.add(eventName);
    }

    public void setMessagesSuppressed(Boolean suppressed) {
        messagesSuppressed = suppressed;
    }

    public void setAutomaticDataCollectionEnabled(boolean enabled) {
        automaticDataCollectionEnabled = enabled;
    }
}
