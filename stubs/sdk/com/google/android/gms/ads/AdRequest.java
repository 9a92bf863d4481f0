// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package com.google.android.gms.ads;

/** An ad request. The stand-in serves only made-up ads, so each device is a test device already. */
public final class AdRequest {
    private AdRequest() { }

    public static final class Builder {
        /**
         * The device id is ignored in this stub; the SDK keeps it on the built request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
