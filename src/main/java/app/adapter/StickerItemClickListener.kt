/*
 * Passes a click to the adapter's sticker click listener, along with this pack, when one is set.
 */
package app.adapter

import android.view.View
import app.model.StickerPackItem

class StickerItemClickListener(val adapter: StickerAdapter, val packItem: StickerPackItem) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.clickListener?.onStickerClick(v, packItem)
    }
}
