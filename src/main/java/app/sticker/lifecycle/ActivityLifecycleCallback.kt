/*
 * Counts started activities to tell when the whole app leaves the foreground and returns. Only the
 * started and stopped callbacks do anything.
 */
package app.sticker.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.selrevex.safe.view.StartViewActivity

/**
 * Opens the start screen again (a hot start) when the app comes back from the background.
 */
class ActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {
    /**
     * The number of activities between onStart and onStop; 0 means no activity is visible.
     */
    private var startedCount = 0
    private var wentToBackground = false

    override fun onActivityStarted(activity: Activity) {
        // The post-increment tests the count before adding this activity, so only the first start
        // after a count of 0 qualifies. The flag keeps the first launch out, and StartViewActivity
        // is skipped when it is the one starting.
        if (startedCount++ == 0 && wentToBackground && activity !is StartViewActivity) {
            activity.startActivity(Intent(activity, StartViewActivity::class.java))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Set when the last visible activity stops; nothing here sets it back.
        if (--startedCount == 0) wentToBackground = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
