/*
 * Shared holder base that lets the adapter return sticker and ad rows.
 */
package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class StickerBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
