// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.a.w;

import android.util.Log;

/** The SDK's logging and argument checks. */
public final class a {
    public static void J2(String message, Throwable error) {
        Log.e("AdsStandIn", message, error);
    }

    public static void Q2(String message, Throwable error) {
        Log.w("AdsStandIn", message, error);
    }

    public static void m(Object value, String message) {
        if (value == null) throw new NullPointerException(message);
    }
}
