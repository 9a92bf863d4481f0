// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package com.google.android.gms.ads;

/** A load error. */
public final class LoadAdError {
    /**
     * Only a message; the SDK's error also carries a code and a domain.
     */
    public final String message;

    public LoadAdError(String message) {
        this.message = message;
    }
}
