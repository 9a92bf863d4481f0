// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.e.a;

import android.content.Context;

/** Turns a request into the form the loader takes. */
public final class bj2 {
    public static em2 a(Context context, em2 request) {
        return request;
    }
}
