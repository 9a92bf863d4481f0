package b.d.j0

import android.net.Uri
import com.selrevex.safe.sticker.widget.StickerContentProvider

object a {
    /**
     * The provider's URI of a pack's file: content://<authority>/stickers_asset/<identifier>/<fileName>.
     */
    @JvmStatic
    fun E(identifier: String, fileName: String): Uri = Uri.Builder().scheme("content")
        .authority(StickerContentProvider.AUTHORITY)
        .appendPath("stickers_asset").appendPath(identifier).appendPath(fileName).build()
}
