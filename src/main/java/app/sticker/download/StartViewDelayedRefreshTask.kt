/*
 * Waits 100 ms, then calls finishStartup; cancelling the calling coroutine skips the call.
 */
package app.sticker.download

import com.selrevex.safe.view.StartViewActivity
import kotlinx.coroutines.delay

class StartViewDelayedRefreshTask(
    private val activity: StartViewActivity,
) {

    suspend fun execute() {
        delay(100)
        activity.finishStartup()
    }
}
