/*
 * Opens StickerContentActivity from MainActivity when a pack is clicked, passing the clicked
 * StickerPackItem as the parcelable extra "stickerItem". The clicked view is not used.
 */
package app.sticker.download

import android.content.Intent
import android.view.View
import app.adapter.StickerClickListener
import app.model.StickerPackItem
import com.selrevex.safe.view.MainActivity
import com.selrevex.safe.view.StickerContentActivity

class MainStickerClickListener(val activity: MainActivity) :
    StickerClickListener {
    override fun onStickerClick(itemView: View, stickerItem: StickerPackItem) {
        val intent = Intent(activity, StickerContentActivity::class.java)
        intent.putExtra("stickerItem", stickerItem)
        activity.startActivity(intent)
    }
}
