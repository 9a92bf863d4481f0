/*
 * Shows the download dialog with a placeholder ad, waits for the download-dialog ad to load, and
 * swaps in the loaded native ad only if the dialog is still showing and the activity is resumed.
 * The ad is stored on activity.downloadDialogAd so that DismissDownloadDialogTask can destroy it
 * later. A new load is started at the end to refill the cache.
 */
package app.sticker.download

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import app.ad.place.AdPlaceEnum
import app.ad.view.AdViewFactory
import app.ads.control.AdController
import app.ads.core.AdCallback
import app.ads.core.AdClickCallback
import app.ads.core.AdImpressionCallback
import app.ads.core.NativeAd
import app.analytics.AnalyticsLogger
import com.selrevex.safe.R
import com.selrevex.safe.view.StickerContentActivity

class StickerDownloadDialogTask(
    private val activity: StickerContentActivity,
) {

    suspend fun execute() {
        val adEnum = AdPlaceEnum.AdPlaceEnumOfDownloadDialog
        // Clears any ad left from an earlier dialog and resets the bar that the download's
        // onProgress fills.
        activity.findViewById<FrameLayout>(R.id.adLayout).removeAllViews()
        activity.findViewById<ProgressBar>(R.id.downloadProBar).setProgress(0)

        activity.findViewById<View>(R.id.downloadingDialog).visibility = View.VISIBLE
        // A null ad gives a placeholder view while the real ad loads.
        activity.findViewById<FrameLayout>(R.id.adLayout).addView(
            AdViewFactory.createDownloadAdView(
                activity,
                null
            ), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val job = AdController.startLoadJob(adEnum)
        // With no load job, join is skipped and the cached ad is checked at once.
        job?.join()
        // Only swap in the loaded ad while the dialog is still open and the screen is in front
        if (activity.findViewById<View>(R.id.downloadingDialog).visibility != View.VISIBLE
            || activity.lifecycle.currentState != Lifecycle.State.RESUMED
        ) return



        val dialogAd = AdController.takeCachedAd(adEnum)
        // Only a NativeAd replaces the placeholder; any other result leaves the placeholder shown.
        if (dialogAd is NativeAd) {
            activity.downloadDialogAd = dialogAd
            activity.findViewById<FrameLayout>(R.id.adLayout).removeAllViews()

            dialogAd.clickListener = AdClickCallback(dialogAd, AdCallback(0, null))
            dialogAd.impressionCallback = AdImpressionCallback(dialogAd, AdCallback(1, null))

            // The analytics event carrying ip and nation is logged only when a native ad object is
            // present.
            if (dialogAd.nativeAd != null) {
                var params = mutableMapOf<String, String>()
                params["ad_iip"] = dialogAd.ip
                params["ad_nation"] = dialogAd.nation
                val bundle = dialogAd.getAnalyticsBundle()
                AnalyticsLogger.logEventWithParams("G1_adn", bundle, params)
            }
            activity.findViewById<FrameLayout>(R.id.adLayout).addView(
                AdViewFactory.createDownloadAdView(activity, dialogAd.nativeAd),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Starts the next load without waiting for it, whether or not an ad was taken.
        AdController.startLoadJob(adEnum)
    }
}
