// Stand-in for Firebase, which is not served here: analytics go to logcat under the tag "Analytics".
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;

    /**
     * Ignores the context and never gives null, as the SDK can without project settings.
     */
    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
