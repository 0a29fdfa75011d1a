// Stand-in for Firebase Analytics (not on Maven Central), written from its callers
// (AMIApplication.firebaseScreenView, MainActivity): getInstance, logEvent and the two names
// they use. Events are only written to the log; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_CLASS = "screen_class";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // The real FirebaseAnalytics records the event and uploads it to Google Analytics, while
        // this stub only writes its name and bundle to the debug log.
        Log.d(TAG, "logEvent " + name + " " + params);
    }
}
