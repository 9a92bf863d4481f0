package app.ads.core

import android.content.Context
import app.ad.place.AdItem
import app.ad.place.AdPlaceEnum
import b.e.b.b.a.c
import b.e.b.b.a.e_2
import b.e.b.b.a.l
import b.e.b.b.a.m
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class InterstitialAd(adPlaceEnum: AdPlaceEnum) : DefaultAd(adPlaceEnum) {
    var interstitialAd: l? = null

    override suspend fun loadAd(context: Context, ad: AdItem): AdInterface? {
        // Resumes with null for an empty id or a failed load, and with this ad once loaded.
        return suspendCancellableCoroutine { continuation ->
            if (ad.id.isEmpty()) {
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }
            ip = "-3"
            nation = "-3"
            priority = ad.weight
            val interstitialAd = l(context)
            this.interstitialAd = interstitialAd
            interstitialAd.c(ad.id)
            interstitialAd.b(object : c() {

                // Registered before resuming, so the ad is in its place's sorted list when loadAd
                // returns.
                override fun z() {
                    registerCallback.invoke()
                    continuation.resume(this@InterstitialAd)
                }

                override fun r(error: m) {
                    continuation.resume(null)
                }

                // Before show these callbacks are null, so events arriving earlier are dropped.
                override fun A() {
                    clickListener?.invoke()
                }

                override fun k() {
                    impressionCallback?.invoke()
                }

                override fun m() {
                    closeCallback?.invoke()
                }
            })
            val adRequest = e_2(e_2.a())
            interstitialAd.a(adRequest)
        }
    }

    /**
     * Returns false and logs nothing when nothing is loaded or the ad is older than 50 minutes.
     */
    override fun show(context: Context, callbackAd: app.ads.util.AdBase?): Boolean {
        if (interstitialAd != null && isFresh()) {
            // Runs first so the click, impression and close callbacks exist before e() can fire
            // them.
            super.show(context, callbackAd)
            interstitialAd!!.e()
            return true
        } else return false
    }
}
