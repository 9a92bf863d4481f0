package app.sticker.download

import androidx.recyclerview.widget.GridLayoutManager
import com.selrevex.safe.view.MainActivity

class StickerSpanSizeLookup(val activity: MainActivity) : GridLayoutManager.SpanSizeLookup() {
    /**
     * Positions are adapter indexes, so the last item is itemCount - 1; returned spans must not
     * exceed the manager's span count.
     */
    override fun getSpanSize(position: Int): Int {
        // The item at position 4 spans both columns
        if (position == 4) {
            return 2
        }
        // The last item spans both columns while more stickers can be loaded
        if (position == (activity.stickerAdapter.itemCount - 1) && activity.stickerAdapter.showLoading) {
            return 2
        }
        return 1
    }
}
