package app.sticker.download

import android.widget.ImageView
import com.selrevex.safe.R
import com.selrevex.safe.view.MainActivity

class TopIconHeightFixedTask(
    private val activity: MainActivity,
) {

    fun execute() {
        val lp2 = activity.findViewById<ImageView>(R.id.topIcon).layoutParams
        lp2.height = activity.scrollOffset - 50
        // The params are reassigned rather than only changed, so the view requests a new layout.
        activity.findViewById<ImageView>(R.id.topIcon).layoutParams = lp2
    }
}
