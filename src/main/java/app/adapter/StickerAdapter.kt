/*
 * Binds sticker packs into a RecyclerView, adding an ad slot and a trailing footer.
 * getItemViewType picks a type per position, and onCreateViewHolder builds the matching holder.
 * onBindViewHolder fills pack rows with a Fresco-loaded tray icon and click handler, or fills the
 * footer with loading or end text. showLoading decides both the footer's type and its content, but
 * a change reaches only rows bound after it.
 */
package app.adapter

import android.animation.ObjectAnimator
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.recyclerview.widget.RecyclerView
import app.ad.view.AdViewFactory
import app.model.StickerPackItem
import com.facebook.drawee.backends.pipeline.Fresco
import com.selrevex.safe.R
import com.selrevex.safe.sticker.widget.StickerContentProvider

/**
 * Shows the sticker packs plus one extra trailing footer row.
 */
class StickerAdapter(val stickerPacks: ArrayList<StickerPackItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While true, the footer takes type 1 and shows a rotating icon with the coming text; when
     * false, it shows a still icon and no_more.
     */
    var showLoading = true

    var clickListener: StickerClickListener? = null

    override fun getItemCount(): Int {
        // The extra slot is the footer: with 3 packs the count is 4 and position 3 is the footer.
        return stickerPacks.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The footer test runs first. With 4 packs (count 5) and showLoading true, position 4 is
        // type 1; with showLoading false, the same position becomes the ad type 2.
        return when {
            (position == getItemCount() - 1) && showLoading -> 1
            position == 4 -> 2
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var h = holder as StickerBaseViewHolder
        // Ad rows get no binding here; their content comes from creation or from refreshAd.
        if (getItemViewType(position) != 2) {
            // Types 0 and 1 are both created as StickerViewHolder, so this cast holds for every
            // type that reaches it.
            h = h as StickerViewHolder
            // The footer is detected by position, not type, so this branch also runs when
            // showLoading is false and the footer was created as type 0.
            if (position == getItemCount() - 1) {
                h.image?.let {
                    if (showLoading) {
                        it.setImageResource(R.mipmap.loading_icon)
                        // Turns the icon once around its own center every 1.5 seconds, repeating
                        // forever at a steady speed.
                        val rotateAnimation = RotateAnimation(
                            0.0f,
                            359.9f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                        )
                        rotateAnimation.duration = 1500
                        rotateAnimation.repeatCount = ObjectAnimator.INFINITE
                        rotateAnimation.interpolator = LinearInterpolator()
                        it.startAnimation(rotateAnimation)
                    } else {
                        it.setImageResource(R.mipmap.loading_icon)
                        // Stops any spinner started by an earlier bind of this holder.
                        it.clearAnimation()
                    }
                }
                h.name?.let {
                    it.text = h.itemView.context.resources.getString(
                        if (showLoading) {
                            R.string.coming
                        } else {
                            R.string.no_more
                        }
                    )
                }
                h.itemView.setBackgroundResource(R.color.transparent)
                // An empty listener replaces any pack click handler left from recycling, so
                // tapping the footer does nothing.
                h.itemView.setOnClickListener { }
            } else {
                val packItem = stickerPacks[position]
                val pack = packItem.stickerPack
                // Packs missing an identifier or tray file skip all binding below.
                if (pack.identifier.isNotEmpty() && pack.trayImageFile.isNotEmpty()) {
                    // Local packs load their tray image through the content provider's asset URI,
                    // while remote packs build a URL.
                    val imageUri = if (packItem.isLocal) {
                        StickerContentProvider.getStickerAssetUri(
                            pack.identifier, pack.trayImageFile
                        )
                    } else {
                        // Joins the item's URL prefix, name and tray icon. For example, "base/",
                        // "cats" and "t.png" give "base/cats/t.png".
                        Uri.parse("${packItem.pre}${packItem.name}/${packItem.icon}")
                    }
                    val controllerBuilder = Fresco.newDraweeControllerBuilder()
                        .setUri(imageUri)

                    // A new listener is set on each bind, so every cover request logs its own
                    // cover_get and cover_success.
                    controllerBuilder.setControllerListener(CoverImageListener())
                    val controller = controllerBuilder.build()
                    h.image?.let {
                        it.controller = controller
                    }

                    h.name?.let {
                        it.text = pack.name
                    }
                    h.itemView.setBackgroundResource(R.drawable.sticker_bg)
                    h.itemView.setOnClickListener(StickerItemClickListener(this, packItem))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerBaseViewHolder {
        // Type 0 is a pack row and type 1 the footer layout. Type 2 is an ad slot in a FrameLayout
        // prefilled with the empty ad, and any other type uses an ad view as its root.
        val itemView: StickerBaseViewHolder = if (viewType == 0) {
            StickerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_sticker_layout, parent, false))
        } else if (viewType == 1) {
            StickerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_sticker_coming_soon_layout, parent, false))
        } else if (viewType == 2) {
            AdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.main_framelayout, parent, false)).apply {
                showEmptyAd()
            }
        } else {
            AdViewHolder(AdViewFactory.createNativeAdView(parent.context, null))
        }
        return itemView
    }
}
