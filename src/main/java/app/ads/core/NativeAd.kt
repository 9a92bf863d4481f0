/*
 * Loads a native ad through the Google Mobile Ads AdLoader and suspends until the loaded or failed
 * callback fires. On success the SDK ad is kept in nativeAd, and this wrapper registers itself
 * with its place and is returned. On failure, or with an empty unit id, the result is null. Click,
 * impression and close events from the SDK go to the callbacks set by the latest show.
 */
package app.ads.core

import android.content.Context
import app.ad.place.AdItem
import app.ad.place.AdPlaceEnum
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Defines no show override, so show only sets up the callbacks, logs and returns true, without
 * displaying nativeAd itself.
 */
class NativeAd(adPlaceEnum: AdPlaceEnum) : AdBase(adPlaceEnum) {
    var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null

    override suspend fun loadAd(context: Context, ad: AdItem): AdInterface? {
        return suspendCancellableCoroutine { continuation ->
            if (ad.id.isEmpty()) {
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }
            ip = "-3"
            nation = "-3"
            // The weight sets this ad's position when registerCallback sorts the place's list.
            priority = ad.weight
            val adUnitId = ad.id
            val builder = AdLoader.Builder(context, adUnitId)
            val loadedListener = object : OnNativeAdLoadedListener {
                override fun onNativeAdLoaded(loadedAd: com.google.android.gms.ads.nativead.NativeAd) {
                    // Stored before registering, so the SDK ad is already set once this wrapper
                    // appears in the place list.
                    nativeAd = loadedAd
                    registerCallback.invoke()
                    continuation.resume(this@NativeAd)
                }
            }
            builder.forNativeAd(loadedListener)
            val adListener = object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    continuation.resume(null)
                }

                override fun onAdClicked() {
                    clickListener?.invoke()
                }

                override fun onAdImpression() {
                    impressionCallback?.invoke()
                }

                override fun onAdClosed() {
                    closeCallback?.invoke()
                }
            }
            builder.withAdListener(adListener)
            val adLoader = builder.build()
            val request = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
            adLoader.loadAd(request)
        }
    }
}
