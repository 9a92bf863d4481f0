/*
 * Suspends to refresh an ad row. When ads are enabled it first waits for the main placement's
 * load, then shows a cached native ad with analytics and a timestamp. If there is no ad, it falls
 * back to the empty ad view.
 */
package app.adapter

import android.view.ViewGroup
import android.widget.FrameLayout
import app.ad.place.AdPlaceEnum
import app.ad.view.AdViewFactory
import app.ads.control.AdController
import app.ads.control.AdFlags
import app.ads.core.AdClickCallback
import app.ads.core.AdImpressionCallback
import app.ads.core.NativeAd
import app.analytics.AnalyticsLogger

suspend fun AdViewHolder.refreshAd() {
    val adPlace = AdPlaceEnum.AdPlaceEnumOfMain
    if (AdFlags.enabled) {
        // The join waits for the load so the cache check below can see its result; a null job
        // means there is no wait.
        AdController.startLoadJob(adPlace)?.join()
    }
    val rootView = itemView as FrameLayout
    rootView.removeAllViews()
    // A cached ad that is not a NativeAd becomes null through as?, which sends the row to
    // showEmptyAd.
    val ad = (if (AdFlags.enabled) AdController.takeCachedAd(adPlace) else null) as? NativeAd
    if (ad != null) {
        ad.clickListener = AdClickCallback(ad) {}
        ad.impressionCallback = AdImpressionCallback(ad) {}

        if (ad.nativeAd != null) {
            AnalyticsLogger.logEventWithParams(
                "G1_adn",
                ad.getAnalyticsBundle(), mapOf("ad_iip" to ad.ip, "ad_nation" to ad.nation)
            )
        }
        // bind ad to view
        rootView.addView(
            AdViewFactory.createNativeAdView(
                rootView.context,
                ad.nativeAd
            ), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The time is set only after a real ad is shown; the empty fallback leaves the previous
        // value.
        lastRefreshTime = System.currentTimeMillis()
        if (AdFlags.enabled) {
            // The next load starts without a join, so it runs while this call returns.
            AdController.startLoadJob(adPlace)
        }
    } else {
        showEmptyAd()
    }
}
