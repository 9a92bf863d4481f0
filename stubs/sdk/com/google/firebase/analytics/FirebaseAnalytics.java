// Stand-in for Firebase, which is not served here: analytics go to logcat under the tag "Analytics".
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    public static final String TAG = "Analytics";
    public final Recorder b_4 = new Recorder();

    public void logEvent(String name, Bundle params) {
        b_4.e(null, name, params, false, true, null);
    }

    public void setUserProperty(String name, String value) {
        b_4.h(null, name, value, false);
    }

    /** Writes each event with its parameters and each user property as one log line. */
    public static final class Recorder {
        public void e(String origin, String name, Bundle params, boolean a, boolean b, Long time) {
            StringBuilder line = new StringBuilder("event ").append(name);
            if (params != null) {
                for (String key : params.keySet()) line.append(' ').append(key).append('=').append(params.get(key));
            }
            Log.i(TAG, line.toString());
        }

        public void h(String origin, String name, Object value, boolean a) {
            Log.i(TAG, "property " + name + "=" + value);
        }
    }
}
