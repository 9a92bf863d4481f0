// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Loads at once on the main thread; show() makes an impression, then it closes. */
public final class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> listener.onAdLoaded());
    }

    public void show() {
        Log.i("AdsStandIn", "interstitial shown: " + adUnitId);
        // Closes right after the impression with nothing shown; in the SDK, onAdClosed waits until
        // the user dismisses the ad.
        main.post(() -> {
            listener.onAdImpression();
            listener.onAdClosed();
        });
    }
}
