// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.e.a;

import android.content.Context;

/** Makes the native loader builder for an ad unit id. */
public final class sj2 {
    private final String adUnitId;

    public sj2(Object client, Context context, String adUnitId, va adapterCreator) {
        this.adUnitId = adUnitId;
    }

    public Object b(Context context, boolean unused) {
        return new jk2(adUnitId);
    }
}
