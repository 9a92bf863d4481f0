// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package com.google.android.gms.ads;

/** Told when an ad loads, fails, is clicked, makes an impression or closes. */
public abstract class AdListener {
    public void onAdLoaded() { }
    public void onAdFailedToLoad(LoadAdError error) { }
    public void onAdClicked() { }
    public void onAdLeftApplication() { }
    public void onAdImpression() { }
    public void onAdClosed() { }
}
