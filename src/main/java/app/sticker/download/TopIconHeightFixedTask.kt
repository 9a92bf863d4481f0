/*
 * Sets the top icon height to topIconHeight minus 50 pixels, for example 300 gives 250.
 * layoutParams is assigned back so the view applies the change.
 */
package app.sticker.download

import android.widget.ImageView
import com.selrevex.safe.R
import com.selrevex.safe.view.MainActivity

class TopIconHeightFixedTask(
    private val activity: MainActivity,
) {

    fun execute() {
        val layoutParams = activity.findViewById<ImageView>(R.id.topIcon).layoutParams
        layoutParams.height = activity.topIconHeight - 50
        activity.findViewById<ImageView>(R.id.topIcon).layoutParams = layoutParams
    }
}
