package app.ads.core

import android.content.Context
import android.os.RemoteException
import app.ad.place.AdItem
import app.ad.place.AdPlaceEnum
import b.e.b.b.a.c
import b.e.b.b.a.d_2
import b.e.b.b.a.m
import b.e.b.b.a.z.b_2
import b.e.b.b.e.a.bj2
import b.e.b.b.e.a.dm2
import b.e.b.b.e.a.em2
import b.e.b.b.e.a.jk2
import b.e.b.b.e.a.sj2
import b.e.b.b.e.a.ui2
import b.e.b.b.e.a.va
import b.e.b.b.e.a.vj2
import b.e.b.b.e.a.zd
import java.util.Objects
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class NativeAd(adPlaceEnum: AdPlaceEnum) : AdBase(adPlaceEnum) {
    var nativeAd: b_2? = null

    override suspend fun loadAd(context: Context, ad: AdItem): AdInterface? {
        // Resumes with null for an empty id or a failed load, and with this ad once loaded.
        return suspendCancellableCoroutine { continuation ->
            if (ad.id.isEmpty()) {
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }
            // Reset on every load and priority taken from the item weight, so a reused object
            // keeps no earlier values.
            ip = "-3"
            nation = "-3"
            priority = ad.weight
            val adUnitId = ad.id
            b.e.b.b.a.w.a.m(context, "context cannot be null")
            val client = vj2.a.c
            val adapterCreator = va()
            Objects.requireNonNull(client)
            val builder = sj2(client, context, adUnitId, adapterCreator).b(context, false) as jk2
            // The ad is registered before the caller resumes, so it is already in its place's
            // sorted list when loadAd returns.
            val loadedListener = object : b_2.c {
                override fun a(p0: b_2?) {
                    nativeAd = p0
                    registerCallback.invoke()
                    continuation.resume(this@NativeAd)
                }
            }
            try {
                builder.I4(zd(loadedListener))
            } catch (e: RemoteException) {
                b.e.b.b.a.w.a.Q2("Failed to add google native ad listener", e)
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }
            // Failure resumes with null. Click, impression and close forward to the callbacks that
            // show sets. Before show they are null, and those events are dropped.
            val adListener = object : c() {
                override fun r(p0: m?) {
                    continuation.resume(null)
                }

                override fun v() {
                    clickListener?.invoke()
                }

                override fun k() {
                    impressionCallback?.invoke()
                }

                override fun m() {
                    closeCallback?.invoke()
                }
            }
            try {
                builder.w0(ui2(adListener))
            } catch (e: RemoteException) {
                b.e.b.b.a.w.a.Q2("Failed to set AdListener.", e)
            }
            var adLoader: d_2? = null
            try {
                adLoader = d_2(context, builder.M3())
            } catch (e: RemoteException) {
                b.e.b.b.a.w.a.J2("Failed to build AdLoader.", e)
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }
            val requestBuilder = dm2()
            requestBuilder.d.add("B3EEABB8EE11C2BE770B684D95219ECB")
            val request = em2(requestBuilder)
            try {
                adLoader!!.b_4.T0(bj2.a(adLoader.a_4, request))
            } catch (e: RemoteException) {
                b.e.b.b.a.w.a.J2("Failed to load ad.", e)
                continuation.resume(null)
            }
        }
    }
}
