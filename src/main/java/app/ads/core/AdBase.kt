/*
 * Holds the shared state of one loaded ad for a placement: its priority, load time, analytics
 * fields and its click, impression and close callbacks. Subclasses call registerCallback once
 * their network load succeeds. That call stamps the load time and files the ad into
 * AdPlaceManager.adsByPlace under a lock, keeping each place's list in ascending priority order.
 * show sets up the callbacks and logs a show event, so it has to run before the underlying ad can
 * fire them.
 */
package app.ads.core

import android.content.Context
import android.os.Bundle
import app.ad.place.AdItem
import app.ad.place.AdPlaceEnum
import app.ad.place.manager.AdPlaceManager
import app.analytics.AnalyticsLogger

open class AdBase(val place: AdPlaceEnum) : AdInterface, Comparable<AdBase> {
    var registerCallback: () -> Unit
    var clickListener: (() -> Unit)? = null
    var impressionCallback: (() -> Unit)? = null
    var closeCallback: (() -> Unit)? = null
    var priority: Int = 0 // Độ ưu tiên
    var loadTimeMillis: Long = 0
    var ip: String = "-3"
    var nation: String = "-3"
    var source: String = ""  // Overrides the place-based analytics source when not empty

    /**
     * Compares by priority alone, in ascending order, so after list.sort() priorities 5, 1, 3 end
     * up as 1, 3, 5. Equal priorities compare as 0 and keep their insertion order, because the
     * list sort is stable.
     */
    override fun compareTo(other: AdBase): Int =
        when {
            other.priority == priority -> 0
            priority < other.priority -> -1
            else -> 1
        }

    init {
        // Assigned in init so the lambda is bound to this instance. Locking on the AdPlaceManager
        // object serializes concurrent loads that would otherwise race on the map's get, add and
        // put.
        registerCallback = {
            loadTimeMillis = System.currentTimeMillis()
            // Keep the ads of each place sorted by priority
            synchronized(AdPlaceManager) {
                // The first ad for a place creates the list, and the put stores it in the map.
                val list = AdPlaceManager.adsByPlace[place] ?: ArrayList()
                list.add(this)
                list.sort()
                AdPlaceManager.adsByPlace[place] = list
            }
        }
    }

    // A loaded ad stays usable for 50 minutes
    open fun isFresh() = System.currentTimeMillis() < (loadTimeMillis + 3000000)

    suspend open fun loadAd(context: Context, ad: AdItem): AdInterface? {
        return null
    }

    fun getAnalyticsBundle(): Bundle {
        val bundle = Bundle()
        // With source empty, the place picks the value: AdPlaceEnumOfBack gives "main_back", for
        // example, and any place not listed gives an empty string.
        val sourceValue = when {
            source.isNotEmpty() -> source
            else -> when (place) {
                AdPlaceEnum.AdPlaceEnumOfAddSticker -> "addWhatsApp"
                AdPlaceEnum.AdPlaceEnumOfMain -> "main"
                AdPlaceEnum.AdPlaceEnumOfBack -> "main_back"
                AdPlaceEnum.AdPlaceEnumOfStickerBottom -> "sticker"
                AdPlaceEnum.AdPlaceEnumOfVpnBottom -> "vpn"
                AdPlaceEnum.AdPlaceEnumOfVPNConnected -> "link"
                else -> ""
            }
        }
        bundle.putString("A", sourceValue)
        return bundle
    }

    /**
     * Replaces all three callbacks on every call. The click and impression callbacks log their
     * event and update the place stats before forwarding to callbackAd, and the close callback
     * resets callbackAd. This base version always returns true.
     */
    open fun show(context: Context, callbackAd: app.ads.util.AdBase?): Boolean {
        clickListener = AdClickCallback(this, AdCallback(0, callbackAd))
        impressionCallback = AdImpressionCallback(this, AdCallback(1, callbackAd))
        closeCallback = AdCallback(2, callbackAd)
        val params = mapOf("ad_iip" to ip, "ad_nation" to nation)
        AnalyticsLogger.logEventWithParams("G1_adi", getAnalyticsBundle(), params)
        return true
    }
}
