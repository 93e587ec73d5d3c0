// Stand-in for Firebase Cloud Messaging: a token made from the app package, topics and sent messages kept for a test.
package com.google.firebase.messaging;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    public static final Set<String> subscribedTopics = new LinkedHashSet<>();
    public static final List<RemoteMessage> sentMessages = new ArrayList<>();
    public static boolean autoInitEnabled = true;

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The registration token of this app: the same for the same package. */
    public Task<String> getToken() {
        String packageName = ActivityThread.currentApplication().getPackageName();
        String id = UUID.nameUUIDFromBytes(("fcm|" + packageName).getBytes()).toString().replace("-", "");
        // FCM issues real tokens; here it is 11 hex digits, ":APA91b", then all 32 digits.
        return Tasks.forResult(id.substring(0, 11) + ":APA91b" + id);
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (!validTopic(topic)) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        subscribedTopics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (!validTopic(topic)) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        subscribedTopics.remove(topic);
        return Tasks.forResult(null);
    }

    public void send(RemoteMessage message) {
        sentMessages.add(message);
    }

    private static boolean validTopic(String topic) {
        // A "/topics/" prefix fails this check, though FCM strips that prefix first.
        return topic != null && topic.matches("[a-zA-Z0-9-_.~%]{1,900}");
    }
}
