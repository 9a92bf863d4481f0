/*
 * Binds the stickers of one pack to Fresco image views that fill the parent's width and are 100 dp
 * tall. Each bind picks the image URI from the pack item's isLocal flag. It is either the content
 * provider's asset URI or the item's prefix, name and file joined together. Each bind also
 * attaches a PackImageListener that is given this adapter.
 */
package app.adapter

import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.StickerPack
import app.model.StickerPackItem
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.selrevex.safe.sticker.widget.StickerContentProvider

/**
 * The stickers of one pack; without a pack the grid is empty.
 */
class StickerContentAdapter(stickerItem: StickerPackItem?) : RecyclerView.Adapter<ImageViewHolder>() {
    /**
     * A null item becomes an empty pack with no stickers, so getItemCount returns 0 and nothing is
     * ever bound.
     */
    val packItem = stickerItem ?: StickerPackItem("", "", "", true,
        StickerPack("", "", "", "", "", "", "", "", "", false, false, "", true))

    override fun getItemCount(): Int = packItem.stickerPack.stickers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val image = SimpleDraweeView(parent.context)
        // 100 dp converted to pixels: at density 2.0 each row is 200 px tall.
        image.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (100 * parent.resources.displayMetrics.density).toInt()
        )
        return ImageViewHolder(image, image)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val file = packItem.stickerPack.stickers[position].imageFile
        // Bundled files come through the provider, remote ones from the pack's URL prefix.
        val uri = if (packItem.isLocal) {
            StickerContentProvider.getStickerAssetUri(packItem.stickerPack.identifier, file)
        } else {
            // With pre P, name birds and file a.png, the URI is P followed by birds/a.png; pre is
            // expected to end with a slash.
            Uri.parse("${packItem.pre}${packItem.name}/$file")
        }
        holder.image.controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setControllerListener(PackImageListener(this))
            .build()
    }
}
