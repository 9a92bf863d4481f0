/*
 * Holds one ad row in the sticker list. It swaps the row's FrameLayout contents for an ad view
 * built with no ad data, and keeps that row's last refresh time and job.
 */
package app.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ad.view.AdViewFactory
import kotlinx.coroutines.Job

class AdViewHolder(itemView: View) : StickerBaseViewHolder(itemView) {
    var lastRefreshTime = 0L
    var adJob: Job? = null

    fun showEmptyAd() {
        // The cast throws ClassCastException unless itemView is a FrameLayout, so only holders
        // built on a FrameLayout root may call this.
        val rootView = itemView as FrameLayout
        rootView.removeAllViews()
        // bind ad to view
        rootView.addView(
            AdViewFactory.createNativeAdView(
                rootView.context,
                null
            ), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
