package app.adapter

import android.view.View
import app.model.StickerPackItem

/**
 * 贴纸点击监听器
 */
interface StickerClickListener {
    /**
     * 点击事件
     */
    fun onStickerClick(v: View, item: StickerPackItem)
}
