/*
 * Passes show straight to AdBase, so it always sets up the callbacks, logs the show event and
 * returns true.
 */
package app.ads.core

import android.content.Context
import app.ad.place.AdPlaceEnum

open class DefaultAd(adPlaceEnum: AdPlaceEnum) : AdBase(adPlaceEnum) {
    override fun show(context: Context, callbackAd: app.ads.util.AdBase?) : Boolean {
        super.show(context, callbackAd)
        return true
    }
}
