package app.ads.core

import app.ads.control.AdController
import app.analytics.AnalyticsLogger

class AdImpressionCallback(val ad: AdBase, val callback: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        // Ads of other types log no impression event, but stats still update.
        when (ad) {
            is InterstitialAd -> AnalyticsLogger.logEventWithParams("G3_adi",
                ad.getAnalyticsBundle(), mapOf("ad_iip" to ad.ip, "ad_nation" to ad.nation))

            is NativeAd -> AnalyticsLogger.logEventWithParams("G3_adn",
                ad.getAnalyticsBundle(), mapOf("ad_iip" to ad.ip, "ad_nation" to ad.nation))
        }
        // With no config or no stats for the place, only logging and the callback happen.
        val stats = AdController.placeConfig?.getPlaceStats(ad.place)
        if (stats != null) {
            if (stats.isInPeriod()) {
                stats.showCount = stats.showCount + 1
            } else {
                // A new period starts with this impression
                stats.showCount = 1
                // The click count restarts too, so both counters always cover the same period.
                stats.clickCount = 0
                stats.startTime = System.currentTimeMillis()
            }
        }
        callback?.invoke()
    }
}
