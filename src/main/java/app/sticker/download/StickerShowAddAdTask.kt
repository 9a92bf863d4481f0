/*
 * Waits 200 ms, then defers showing the add-sticker ad until the activity is resumed, so it is not
 * shown while the screen is in the background.
 */
package app.sticker.download

import androidx.lifecycle.lifecycleScope
import com.selrevex.safe.view.StickerContentActivity
import kotlinx.coroutines.delay

class StickerShowAddAdTask(
    private val activity: StickerContentActivity,
) {

    suspend fun execute() {
        delay(200)
        activity.lifecycleScope.launchWhenResumed {
            StickerShowAddAdInnerTask(activity).execute()
        }
    }
}
