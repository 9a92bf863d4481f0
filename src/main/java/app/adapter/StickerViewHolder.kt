/*
 * Holder for pack and footer rows that finds the image and name views once; either is null if the
 * layout lacks that id.
 */
package app.adapter

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.selrevex.safe.R

open class StickerViewHolder(itemView: View) : StickerBaseViewHolder(itemView) {

    var image: SimpleDraweeView? = itemView.findViewById(R.id.stickerImg)
    var name: TextView? = itemView.findViewById(R.id.stickerName)

}
