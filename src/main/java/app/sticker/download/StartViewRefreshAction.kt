/*
 * A function object that calls finishStartup on the activity as soon as it is invoked.
 */
package app.sticker.download

import com.selrevex.safe.view.StartViewActivity

class StartViewRefreshAction(
    private val activity: StartViewActivity,
) : () -> Unit {
    override fun invoke() {
        activity.finishStartup()
    }
}
