/*
 * A function object that, when invoked, runs StartViewDelayedRefreshTask in the activity's
 * lifecycleScope, so the wait ends if the activity is destroyed.
 */
package app.sticker.download

import androidx.lifecycle.lifecycleScope
import com.selrevex.safe.view.StartViewActivity
import kotlinx.coroutines.launch

class StartViewLaunchDelayedAction(
    private val activity: StartViewActivity,
) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            StartViewDelayedRefreshTask(activity).execute()
        }
    }
}
