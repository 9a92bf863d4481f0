/*
 * Copies each animation frame's value onto StartViewActivity's startProBar progress bar. The
 * animator must produce Int values, or the cast fails.
 */
package app.sticker.download

import android.animation.ValueAnimator
import android.widget.ProgressBar
import com.selrevex.safe.R
import com.selrevex.safe.view.StartViewActivity

class StartProgressListener(val activity: StartViewActivity) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        activity.findViewById<ProgressBar>(R.id.startProBar)
            .setProgress(valueAnimator.animatedValue as Int)
    }
}
