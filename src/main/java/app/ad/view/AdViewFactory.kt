/*
 * Builds the view shown in an ad slot from a Google Mobile Ads NativeAd, or a static placeholder
 * image when no ad is available. Both methods follow the same steps: inflate a NativeAdView layout
 * and register its asset child views. They then fill in the headline, media, body, call-to-action
 * and icon, and attach the ad last. They differ only in the placeholder drawable and the inflated
 * layout.
 */
package app.ad.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.selrevex.safe.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

object AdViewFactory {
    /**
     * Without an ad, returns a placeholder image stretched with FIT_XY to fill whatever bounds it
     * is given, ignoring its aspect ratio.
     */
    fun createNativeAdView(context: Context, nativeAd: NativeAd?): View {
        if (nativeAd == null) {
            val adView = ImageView(context)
            adView.setImageResource(R.mipmap.media_place)
            adView.scaleType = ImageView.ScaleType.FIT_XY
            return adView
        } else {
            val inflater = LayoutInflater.from(context)
            // Inflating with a null parent means the root element's layout_ attributes are not
            // applied. The cast fails if the layout root is not a NativeAdView.
            val adView = inflater.inflate(R.layout.ad_with_meida, null) as NativeAdView
            // mediaView is registered first because setMediaContent below reads it back through
            // adView.mediaView.
            adView.mediaView = adView.findViewById(R.id.ad_media)
            // Register the view used for each individual asset.
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)

            // The cast requires ad_headline to be a TextView; unlike body, call-to-action and
            // icon, the headline is set without a null check.
            val headlineView = adView.headlineView as TextView
            headlineView.text = nativeAd.headline

            // These assets aren't guaranteed to be in every NativeAd, so it's important to
            // check before trying to display them.
            adView.mediaView.setMediaContent(nativeAd.mediaContent)
            // Missing assets use INVISIBLE rather than GONE, so they still take up their space and
            // the layout does not shift between ads.
            if (nativeAd.body == null) {
                adView.bodyView.visibility = View.INVISIBLE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }
            // Call-to-action is cast to Button, so ad_call_to_action in the layout must be a
            // Button or a subclass of one.
            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility = View.INVISIBLE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = nativeAd.callToAction
            }
            if (nativeAd.icon == null) {
                adView.iconView.visibility = View.INVISIBLE
            } else {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
                adView.iconView.visibility = View.VISIBLE
            }
            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAd)
            return adView
        }
    }
    /**
     * Same construction as createNativeAdView but with the download-dialog placeholder and layout;
     * any change to asset handling must be made in both methods.
     */
    fun createDownloadAdView(context: Context, nativeAd: NativeAd?): View {
        if (nativeAd == null) {
            val adView = ImageView(context)
            adView.setImageResource(R.mipmap.download_dialog_place)
            adView.scaleType = ImageView.ScaleType.FIT_XY
            return adView
        } else {
            val inflater = LayoutInflater.from(context)
            // This layout must define the same asset ids as ad_with_meida, or findViewById returns
            // null and the later casts and visibility calls throw.
            val adView = inflater.inflate(R.layout.ad_with_meida_download, null) as NativeAdView
            adView.mediaView = adView.findViewById(R.id.ad_media)
            // Register the view used for each individual asset.
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)

            val headlineView = adView.headlineView as TextView
            headlineView.text = nativeAd.headline

            // These assets aren't guaranteed to be in every NativeAd, so it's important to
            // check before trying to display them.
            adView.mediaView.setMediaContent(nativeAd.mediaContent)
            if (nativeAd.body == null) {
                adView.bodyView.visibility = View.INVISIBLE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }
            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility = View.INVISIBLE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = nativeAd.callToAction
            }
            if (nativeAd.icon == null) {
                adView.iconView.visibility = View.INVISIBLE
            } else {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
                adView.iconView.visibility = View.VISIBLE
            }
            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAd)
            return adView
        }
    }
}
