/*
 * Loads and shows a full-screen interstitial through the Google Mobile Ads SDK. loadAd suspends
 * until the SDK reports success or failure. On success it registers the ad with its place and
 * returns itself; otherwise it returns null. The listener installed at load time forwards later
 * click, impression and close events to whichever callbacks the latest show set, so show has to
 * follow a successful load.
 */
package app.ads.core

import android.content.Context
import app.ad.place.AdItem
import app.ad.place.AdPlaceEnum
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class InterstitialAd(adPlaceEnum: AdPlaceEnum) : DefaultAd(adPlaceEnum) {
    var interstitialAd: com.google.android.gms.ads.InterstitialAd? = null

    override suspend fun loadAd(context: Context, ad: AdItem): AdInterface? {
        return suspendCancellableCoroutine { continuation ->
            if (ad.id.isEmpty()) {
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }
            ip = "-3"
            nation = "-3"
            // The configured weight becomes the sort key that registerCallback uses when it files
            // this ad.
            priority = ad.weight
            val interstitialAd = com.google.android.gms.ads.InterstitialAd(context)
            this.interstitialAd = interstitialAd
            interstitialAd.setAdUnitId(ad.id)
            interstitialAd.setAdListener(object : AdListener() {

                override fun onAdLoaded() {
                    registerCallback.invoke()
                    continuation.resume(this@InterstitialAd)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    continuation.resume(null)
                }

                // Leaving the application is counted as the click event for interstitials.
                override fun onAdLeftApplication() {
                    clickListener?.invoke()
                }

                override fun onAdImpression() {
                    impressionCallback?.invoke()
                }

                override fun onAdClosed() {
                    closeCallback?.invoke()
                }
            })
            val adRequest = AdRequest.Builder().build()
            interstitialAd.loadAd(adRequest)
        }
    }

    override fun show(context: Context, callbackAd: app.ads.util.AdBase?): Boolean {
        // Refuses when nothing was created or the load is older than isFresh allows, and returns
        // false so the caller knows nothing was shown.
        if (interstitialAd != null && isFresh()) {
            // Runs first so the click, impression and close callbacks exist before show() can fire
            // them.
            super.show(context, callbackAd)
            interstitialAd!!.show()
            return true
        } else return false
    }
}
