/*
 * Handles an impression of a shown ad. It logs an impression event named by the ad's type, updates
 * the place's impression count in AdController's config, and then forwards to the wrapped
 * callback. Ads that are neither InterstitialAd nor NativeAd skip the logging but still update the
 * counts.
 */
package app.ads.core

import app.ads.control.AdController
import app.analytics.AnalyticsLogger

class AdImpressionCallback(val ad: AdBase, val callback: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        when (ad) {
            is InterstitialAd -> AnalyticsLogger.logEventWithParams("G3_adi",
                ad.getAnalyticsBundle(), mapOf("ad_iip" to ad.ip, "ad_nation" to ad.nation))

            is NativeAd -> AnalyticsLogger.logEventWithParams("G3_adn",
                ad.getAnalyticsBundle(), mapOf("ad_iip" to ad.ip, "ad_nation" to ad.nation))
        }
        val stats = AdController.config?.getAdPlace(ad.place)
        if (stats != null) {
            // While isSameDay holds, the count just grows. If there is no stats object for the
            // place, nothing is counted.
            if (stats.isSameDay) {
                stats.setImpressCount(stats.impressCount + 1)
            } else {
                // A new period starts with this impression
                stats.setImpressCount(1)
                stats.setClickCount(0)
                stats.setLastTime(System.currentTimeMillis())
            }
        }
        callback?.invoke()
    }
}
