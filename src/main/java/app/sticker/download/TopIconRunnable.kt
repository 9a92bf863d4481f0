/*
 * Reads the view's measured height, which is 0 until layout has run, so it only gives a usable
 * value when run after layout.
 */
package app.sticker.download

import android.widget.ImageView
import com.selrevex.safe.R
import com.selrevex.safe.view.MainActivity

/**
 * Stores the top icon's laid-out height, the height the top icon tasks shrink from.
 */
class TopIconRunnable(val activity: MainActivity) : Runnable {
    override fun run() {
        activity.topIconHeight = activity.findViewById<ImageView>(R.id.topIcon).height
    }
}
