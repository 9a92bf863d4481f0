// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Interstitial: c(id), b(listener), a(request) loads it; e() shows it, then it closes. */
public final class l {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private c listener;

    public l(Context context) { }

    public void c(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void b(c listener) {
        this.listener = listener;
    }

    public void a(e_2 request) {
        main.post(() -> listener.z());
    }

    public void e() {
        Log.i("AdsStandIn", "interstitial shown: " + adUnitId);
        main.post(() -> {
            listener.k();
            listener.m();
        });
    }
}
