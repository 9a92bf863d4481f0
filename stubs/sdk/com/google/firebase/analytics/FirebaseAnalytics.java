// Stand-in for Firebase, which is not served here: analytics go to logcat under the tag "Analytics".
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

/** Writes each event with its parameters and each user property as one log line. */
public final class FirebaseAnalytics {
    public static final String TAG = "Analytics";

    /**
     * No name or size checks; the SDK drops events that break its limits.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("event ").append(name);
        if (params != null) {
            for (String key : params.keySet()) line.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, line.toString());
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "property " + name + "=" + value);
    }
}
