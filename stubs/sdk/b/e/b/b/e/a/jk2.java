// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.e.a;

import android.os.Handler;
import android.os.Looper;

/** Native loader builder and loader: I4 and w0 take the listeners, M3 builds, T0 loads. */
public final class jk2 {
    private final String adUnitId;
    private zd loaded;
    private ui2 events;

    jk2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void I4(zd loaded) {
        this.loaded = loaded;
    }

    public void w0(ui2 events) {
        this.events = events;
    }

    public jk2 M3() {
        return this;
    }

    /** Reports a native ad made from the ad unit id on the main thread. */
    public void T0(em2 request) {
        new Handler(Looper.getMainLooper()).post(() -> loaded.a.a(new xd(adUnitId, events.a)));
    }
}
