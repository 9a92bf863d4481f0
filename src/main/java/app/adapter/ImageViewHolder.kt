/*
 * Row holder that keeps a direct reference to the given drawee image.
 */
package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView

class ImageViewHolder(itemView: View, img: SimpleDraweeView) : RecyclerView.ViewHolder(itemView) {
    val image = img
}
