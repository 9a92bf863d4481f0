/*
 * Makes a clicked view behave like the activity's back button.
 */
package app.sticker.download

import android.view.View
import com.selrevex.safe.view.StickerContentActivity

class BackClickListener(val activity: StickerContentActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.onBackPressed()
    }
}
