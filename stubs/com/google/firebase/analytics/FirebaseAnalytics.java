// Stand-in for Firebase Analytics: logEvent keeps each event in a list that tests can read and writes it to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {
    /** One logged event: its name and the parameters it was logged with. */
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    /** Every event logged so far, oldest first. Events are logged from the game thread. */
    public final List<LoggedEvent> loggedEvents = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    /** The one analytics object of the process. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Every name and bundle is kept as given, while the real SDK drops events whose name
        // breaks its naming rules.
        loggedEvents.add(new LoggedEvent(name, params));
        Log.i("FirebaseAnalytics", "Event " + name + " " + params);
    }
}
