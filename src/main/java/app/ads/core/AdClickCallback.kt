/*
 * Handles a click on a shown ad. It logs a click event whose name depends on whether the ad is an
 * InterstitialAd or a NativeAd, updates the place's click count in AdController's config, and then
 * forwards to the wrapped callback. Other AdBase subtypes skip the logging but still update the
 * counts.
 */
package app.ads.core

import app.ads.control.AdController
import app.analytics.AnalyticsLogger

class AdClickCallback(val ad: AdBase, val callback: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        when (ad) {
            is InterstitialAd -> AnalyticsLogger.logEventWithParams("G2_adi",
                ad.getAnalyticsBundle(), mapOf("ad_iip" to ad.ip, "ad_nation" to ad.nation))

            is NativeAd -> AnalyticsLogger.logEventWithParams("G2_adn",
                ad.getAnalyticsBundle(), mapOf("ad_iip" to ad.ip, "ad_nation" to ad.nation))
        }
        val stats = AdController.config?.getAdPlace(ad.place)
        if (stats != null) {
            // While isSameDay holds, the count just grows. If there is no stats object for the
            // place, nothing is counted.
            if (stats.isSameDay) {
                stats.setClickCount(stats.clickCount + 1)
            } else {
                // A new period starts with this click
                stats.setClickCount(1)
                stats.setImpressCount(0)
                stats.setLastTime(System.currentTimeMillis())
            }
        }
        callback?.invoke()
    }
}
