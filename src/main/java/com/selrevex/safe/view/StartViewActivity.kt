/*
 * Shows a splash progress bar while ads load, then shows a cached loading ad if one is ready and
 * finishes into MainActivity. The coroutine in onCreate animates to 60000 in 1 s and then to
 * 100000 over 9.5 s as a fallback that ends startup on its own. Meanwhile it starts ad loads and
 * waits, then cancels that fallback, completes the bar in 0.5 s and decides between the ad and
 * closing. progressAnimator is shared by every animateProgress call, and the companion flags
 * persist across starts in the process.
 */
package com.selrevex.safe.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.ads.control.AdController
import app.ads.control.AdFlags
import app.ad.place.AdPlaceEnum
import app.analytics.AnalyticsLogger
import app.sticker.download.ActionCallbackAdapter
import com.selrevex.safe.R
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class StartViewActivity:AppCompatActivity() {
    /**
     * Holds the running animation so a later animateProgress call or the resumed block can cancel
     * it before its action fires.
     */
    var progressAnimator: ValueAnimator? = null
    companion object{
        /**
         * Checked before starting MainActivity so a second copy is not launched from here.
         */
        var isMainLaunched = false
        var isHotStart = false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        lifecycleScope.launch {
            // animateProgress does not suspend, so the ad loads below start at once while the bar
            // moves.
            animateProgress(60000, 1000L) {

                animateProgress(100000, 9500L) {
                    finishStartup()
                }
            }
            AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfLoading)
            if (AdFlags.enabled) AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfMain)
            AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfStickerBottom)
            AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfAddSticker)
            AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfVpnBottom)
            AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfVPNConnected)
            AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfDownloadDialog)
            // Wait at least 1.5 s and until the loading ad is loaded, but no longer than 10 s
            withTimeoutOrNull(10000) {
                // coroutineScope returns only when both children finish, so the wait is the longer
                // of 1.5 s and the ad load, cut off at 10 s.
                coroutineScope {
                    val timeKeep = launch {
                        delay(1500)
                    }

                    // A null job means only the 1.5 s delay is awaited.
                    val loadJob = AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfLoading)
                    loadJob?.join()
                }
            }
            lifecycleScope.launchWhenResumed {
                // Cancelling keeps the 9.5 s fallback from calling finishStartup a second time.
                progressAnimator?.cancel()
                animateProgress(100000, 500L) {
                    val close = { finishStartup() }
                    val place = AdPlaceEnum.AdPlaceEnumOfLoading
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        // When AdController.initialized is true, no ad is taken and startup closes
                        // directly.
                        val ad = if (AdController.initialized) null else AdController.takeCachedAd(place)
                        if (ad == null) {
                            close()
                        } else {
                            ad.source = if (isHotStart) "hot" else "cold"
                            // On success, close runs through the callback passed to show; on
                            // failure it runs right away.
                            if (ad.show(this@StartViewActivity, ActionCallbackAdapter { close() })) {
                                // Load the next loading ad once this one is shown
                                AdController.startLoadJob(place)
                            } else {
                                close()
                            }
                        }
                    } else {
                        close()
                    }
                }
            }
        }
        // Runs before any finishStartup call in this activity, so the first start of the process
        // logs "cold".
        if (isHotStart){
            AnalyticsLogger.firebaseAnalytics.logEvent("hot", null)
        }else{
            AnalyticsLogger.firebaseAnalytics.logEvent("cold", null)
        }
    }
    fun finishStartup(){
        // Later starts in this process log "hot" and show the ad with source "hot".
        if (!isHotStart) isHotStart = true
        // MainActivity starts only once this activity is resumed, while finish below is requested
        // at once.
        lifecycleScope.launchWhenResumed {
            if (!isMainLaunched){
                startActivity(Intent(this@StartViewActivity, MainActivity::class.java))
            }
        }
        if (!isFinishing && !isDestroyed){
            finish()
        }
    }
    fun animateProgress(progress: Int, duration: Long, action: () -> Unit) {
        // Target already reached, e.g. 100000 after the fallback finished: the action runs now
        // with no animation.
        if (findViewById<ProgressBar>(R.id.startProBar).progress >= progress) {
            action()
            return
        }
        progressAnimator?.cancel()

        progressAnimator = ValueAnimator.ofInt(findViewById<ProgressBar>(R.id.startProBar).progress, progress).apply {
            this.duration = duration
            addUpdateListener { animation ->
                findViewById<ProgressBar>(R.id.startProBar).progress = animation.animatedValue as Int
            }
            addListener(object : Animator.AnimatorListener {
                // ValueAnimator calls onAnimationEnd after onAnimationCancel, so this flag stops a
                // cancelled animation from running its action.
                var cancelled = false
                override fun onAnimationStart(animation: android.animation.Animator) {}
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (!cancelled) action()
                }
                override fun onAnimationCancel(animation: android.animation.Animator) { cancelled = true }
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })
            interpolator = LinearInterpolator()
            start()
        }
    }
    override fun onBackPressed() {
        // Back is ignored on the start screen
    }
}
