// Stand-in for the Facebook SDK: AppEventsLogger, records events in memory instead of sending them.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    public static class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    /** Every event logged so far, oldest first; tests read and clear it. */
    public static final List<Event> loggedEvents = new ArrayList<Event>();

    public static void activateApp(Application application, String applicationId) {
        // No session tracking here.
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(new Event(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        loggedEvents.add(new Event(eventName, valueToSum, parameters));
    }
}
