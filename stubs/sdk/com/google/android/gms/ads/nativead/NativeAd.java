// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

/** A loaded native ad made from its ad unit id; listener is its ad listener. */
public class NativeAd {
    final AdListener listener;
    private final String adUnitId;
    private final Image icon = new Image(new ColorDrawable(Color.rgb(255, 143, 0)));

    /**
     * Public here, while the SDK's native ads come only from its ad loader.
     */
    public NativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Stand-in native ad for " + adUnitId;
    }

    public String getCallToAction() {
        return "Install";
    }

    /**
     * Always the same solid-color icon, while the SDK's icon may be null.
     */
    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return () -> new ColorDrawable(Color.rgb(255, 213, 79));
    }

    /** The stand-in holds nothing to release. */
    public void destroy() { }

    /** Told when a native ad has loaded. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static final class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
