// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/** A native ad's media: the stand-in has only a main image. */
public interface MediaContent {
    Drawable getMainImage();
}
