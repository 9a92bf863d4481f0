package app.sticker.download

import android.widget.ImageView
import com.selrevex.safe.R
import com.selrevex.safe.view.MainActivity

class TopIconHeightRatioTask(
    private val activity: MainActivity,
) {

    fun execute() {
        val lp2 = activity.findViewById<ImageView>(R.id.topIcon).layoutParams
        // Division binds first, so only a third of lastLoadedPage is subtracted, e.g. 300 - 90 / 3
        // = 270.
        lp2.height = activity.scrollOffset - activity.lastLoadedPage / 3
        activity.findViewById<ImageView>(R.id.topIcon).layoutParams = lp2
    }
}
