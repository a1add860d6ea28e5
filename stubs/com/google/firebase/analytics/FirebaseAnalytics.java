// Stand-in for Firebase Analytics, which is not served here. Events are kept in memory, in the order
// they were logged, where a test can read them; user properties are not kept.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static final class Param {
        public static final String ITEM_NAME = "item_name";
    }

    /** One logged event: its name and parameters (null when none were given). */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private final List<Event> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any name is kept as given, whereas the SDK checks event names and sends the events to its
     * servers.
     */
    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
    }

    public void setUserProperty(String name, String value) {
    }

    public synchronized List<Event> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
